/*
 * Holds the animation state a GeckoLib renderer reads for a were form. Callers set currentAnimName
 * and the head angles, and the single registered controller turns the name into a looping
 * animation. The predicate rebuilds the animation only when the name changes, so the controller is
 * not restarted every frame.
 */
package galnevan.net.customraces.client.render;

import java.util.UUID;

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WereAnimatable implements GeoAnimatable {

    private final UUID uuid;
    private final AnimatableInstanceCache cache;
    public String currentAnimName = "animation.were.idle";
    /**
     * Degrees; WereGeoModel converts these to radians for the head bone.
     */
    public float netHeadYaw = 0.0F;
    public float headPitch = 0.0F;

    private String lastAnimName = null;
    private RawAnimation currentRawAnim = null;

    public WereAnimatable(UUID uuid) {
        // A null id is swapped for a random one, so getUuid never returns null.
        this.uuid = uuid != null ? uuid : UUID.randomUUID();
        this.cache = GeckoLibUtil.createInstanceCache(this);
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 4 is the controller's transition time, in ticks, between animations.
        controllers.add(new AnimationController<>(this, "controller", 4, this::animPredicate));
    }

    private PlayState animPredicate(AnimationState<WereAnimatable> state) {
        if (currentAnimName == null || currentAnimName.isEmpty()) {
            lastAnimName = null;
            currentRawAnim = null;
            return PlayState.STOP;
        }
        // A null currentRawAnim covers the first call and the reset after STOP, so the same name
        // starts again after a stop.
        if (currentRawAnim == null || !currentAnimName.equals(lastAnimName)) {
            lastAnimName = currentAnimName;
            currentRawAnim = RawAnimation.begin().thenLoop(currentAnimName);
            state.getController().setAnimation(currentRawAnim);
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object obj) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91073_ != null && mc.f_91074_ != null) {
                return (double) mc.f_91074_.f_19797_ + mc.m_91296_();
            }
        } catch (Throwable ignored) {
        }
        // With no world or player, milliseconds become 50 ms ticks, e.g. 1000 ms gives 20.0.
        return System.currentTimeMillis() / 50.0;
    }
}
