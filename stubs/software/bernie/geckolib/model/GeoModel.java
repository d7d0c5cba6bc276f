// Stand-in for GeckoLib's GeoModel: model, texture and animation locations, the cached baked model
// bound to the animation processor, and the controllers run each frame.
package software.bernie.geckolib.model;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.loading.object.BakedAnimations;

public abstract class GeoModel<T extends GeoAnimatable> {

    private final AnimationProcessor processor = new AnimationProcessor();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The cached model, or null; a model new to this GeoModel is bound to the animation processor. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // A location with no cached model gives null here, unlike GeckoLib, which throws.
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model != null && model != currentModel) {
            processor.setActiveModel(model);
            currentModel = model;
        }
        return model;
    }

    public AnimationProcessor getAnimationProcessor() {
        return processor;
    }

    public Animation getAnimation(T animatable, String name) {
        BakedAnimations animations = GeckoLibCache.getBakedAnimations().get(getAnimationResource(animatable));
        return animations == null ? null : animations.animations().get(name);
    }

    public void addAdditionalStateData(T animatable, long instanceId, BiConsumer<DataTicket<?>, Object> dataConsumer) {
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(this, animationState);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
