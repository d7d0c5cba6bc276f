// Stand-in for GeckoLib's BakedAnimations: an animation file's animations by name.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.core.animation.Animation;

public record BakedAnimations(Map<String, Animation> animations) {
}
