// Stand-in for GeckoLib's Color: an ARGB colour.
package software.bernie.geckolib.core.object;

/**
 * Keeps only ofRGBA and the float getters of GeckoLib's Color.
 */
public record Color(int argbInt) {

    public static Color ofRGBA(int red, int green, int blue, int alpha) {
        return new Color((alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255);
    }

    public float getRedFloat() {
        return (argbInt >> 16 & 255) / 255F;
    }

    public float getGreenFloat() {
        return (argbInt >> 8 & 255) / 255F;
    }

    public float getBlueFloat() {
        return (argbInt & 255) / 255F;
    }

    public float getAlphaFloat() {
        return (argbInt >>> 24) / 255F;
    }
}
