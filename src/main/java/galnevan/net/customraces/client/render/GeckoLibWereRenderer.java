/*
 * Hooks RenderPlayerEvent.Pre. For a client player in the transformed set whose race has
 * enableWereRace, it rotates the pose stack and asks the shared WereGeoRenderer to draw the model,
 * texture and animation locations from GeckoAssetResolver. It cancels the event only when that
 * draw reports success, so vanilla rendering runs otherwise. The other two methods pick an
 * animation name from the player's state and map it onto a key the cached animation data actually
 * has.
 */
package galnevan.net.customraces.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import galnevan.net.customraces.data.RaceData;
import galnevan.net.customraces.data.RaceRegistry;
import galnevan.net.customraces.event.WereRaceTransformHandler;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * The player render hook: a transformed player of a were race is drawn as the race's were model
 * instead of the vanilla player.
 */
public class GeckoLibWereRenderer {

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || !WereRaceTransformHandler.isTransformed(player.m_20148_())) {
            return;
        }
        RaceData race = RaceRegistry.getPlayerRace(player.m_20148_());
        // A player with no race, or whose race has no were form, keeps vanilla rendering even
        // while transformed.
        if (race == null || !race.enableWereRace) return;

        // As the vanilla player renderer does: turn to the body yaw, and give the head's yaw
        // relative to the body, wrapped to -180..180 degrees.
        float netHeadYaw = player.f_20885_ - player.f_20883_;
        // Wraps into [-180, 180). For 200: floor(380/360) = 1, giving -160. For -190:
        // floor(-10/360) = -1, giving 170.
        netHeadYaw -= 360.0F * (float) Math.floor((netHeadYaw + 180.0F) / 360.0F);
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Rotates about Y by 180 minus f_20883_ degrees, converted to radians as Quaternionf
        // expects.
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - player.f_20883_)));
        boolean drawn = WereGeoRenderer.get().renderWere(poseStack, event.getMultiBufferSource(), event.getPackedLight(),
                player, race, GeckoAssetResolver.modelLocation(race), GeckoAssetResolver.textureLocation(race),
                GeckoAssetResolver.animationLocation(race), netHeadYaw, player.m_146909_());
        // Runs whether or not the model was drawn, matching the m_85836_ call made before the
        // rotation.
        poseStack.m_85849_();
        // Cancelling only on success keeps the vanilla player visible when the model or its files
        // could not be used.
        if (drawn) {
            event.setCanceled(true);
        }
    }

    /**
     * Checked in order: m_20142_ beats m_6047_, which beats movement; a null player gives idle.
     * Movement counts when f_82479_ or f_82481_ is nonzero, and the race argument is not
     * consulted.
     */
    public static String resolveActiveAnimation(AbstractClientPlayer player, RaceData race) {
        if (player == null) return "animation.were.idle";
        if (player.m_20142_()) return "animation.were.run";
        if (player.m_6047_()) return "animation.were.crouch";
        if (player.m_20184_().f_82479_ != 0 || player.m_20184_().f_82481_ != 0) return "animation.were.walk";
        return "animation.were.idle";
    }

    /**
     * The key of the animations cached for animLoc (the model's location when that is null) that
     * is activeAnim or ends in its last segment, e.g. "animation.wolf.run" for
     * "animation.were.run"; activeAnim itself when nothing is cached or matches.
     */
    public static String findMatchingAnimationKey(ResourceLocation modelLoc, ResourceLocation animLoc, String activeAnim) {
        // The animation location is tried first; the model location is used only when it is null.
        ResourceLocation location = animLoc != null ? animLoc : modelLoc;
        BakedAnimations baked = location != null ? GeckoLibCache.getBakedAnimations().get(location) : null;
        // When nothing is baked for the location, or the exact key exists, activeAnim is returned
        // unchanged.
        if (baked == null || baked.animations() == null || baked.animations().containsKey(activeAnim)) return activeAnim;
        // The part after the last dot: "animation.were.run" gives "run"; with no dot, lastIndexOf
        // gives -1 and the whole name is used.
        String segment = activeAnim.substring(activeAnim.lastIndexOf('.') + 1);
        // Returns the first key in keySet iteration order whose last segment matches, so with
        // several matches the result depends on that order.
        for (String key : baked.animations().keySet()) {
            if (key.substring(key.lastIndexOf('.') + 1).equals(segment)) return key;
        }
        return activeAnim;
    }
}
