// Stand-in for GeckoLib's AnimationController: runs its handler each frame and, while the handler
// goes on, plays the Animation that the model gives for its raw animation's name; no keyframes
// are interpolated.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentRawAnimation;
    private Animation currentAnimation;

    /**
     * transitionTickTime is ignored here, unlike GeckoLib, which uses it as the number of ticks to
     * blend into a new animation.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> setAnimation(RawAnimation rawAnimation) {
        // Compares by identity, and RawAnimation here has no equals, so an equal but separate
        // RawAnimation restarts; GeckoLib compares with equals.
        if (rawAnimation != currentRawAnimation) {
            currentRawAnimation = rawAnimation;
            currentAnimation = null;
        }
        return this;
    }

    public Animation getCurrentAnimation() {
        return currentAnimation;
    }

    public void process(GeoModel<T> model, AnimationState<T> state) {
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP || currentRawAnimation == null) {
            currentAnimation = null;
        } else if (currentAnimation == null) {
            currentAnimation = model.getAnimation(animatable, currentRawAnimation.name());
        }
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
