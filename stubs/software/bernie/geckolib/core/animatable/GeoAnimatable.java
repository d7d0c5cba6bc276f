// Stand-in for GeckoLib's GeoAnimatable: an object that GeckoLib animates.
package software.bernie.geckolib.core.animatable;

import java.util.UUID;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/**
 * Has only these four methods, none of GeckoLib's default ones.
 */
public interface GeoAnimatable {

    UUID getUuid();

    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    double getTick(Object object);
}
