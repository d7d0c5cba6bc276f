// Stand-in for GeckoLib's Animation: its name, length in seconds and whether it loops; no keyframes.
package software.bernie.geckolib.core.animation;

public record Animation(String name, double length, boolean loop) {
}
