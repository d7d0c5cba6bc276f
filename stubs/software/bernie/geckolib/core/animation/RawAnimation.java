// Stand-in for GeckoLib's RawAnimation: the name of the animation to loop.
package software.bernie.geckolib.core.animation;

public final class RawAnimation {

    private String name;

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /**
     * Replaces the name, whereas GeckoLib appends a stage.
     */
    public RawAnimation thenLoop(String animationName) {
        this.name = animationName;
        return this;
    }

    public String name() {
        return name;
    }
}
