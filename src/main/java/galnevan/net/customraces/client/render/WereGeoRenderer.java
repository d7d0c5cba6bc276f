/*
 * Draws a player as an animated werewolf model through one shared GeckoLib renderer. renderWere is
 * the entry point. It rejects missing or ignored model paths, reuses a per-player animatable,
 * resolves the animation name, points the model at the requested files and checks that the baked
 * model has bones. It then calls defaultRender inside its own pose push. From there GeckoLib calls
 * back into preRender, actuallyRender and renderRecursively. The currentPlayer and
 * currentAnimatable fields carry the player being drawn into getRenderType and getRenderColor, so
 * renderWere must set them before defaultRender runs; afterwards they keep the last values set.
 */
package galnevan.net.customraces.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import galnevan.net.customraces.data.ModelHitboxHelper;
import galnevan.net.customraces.data.RaceData;
import galnevan.net.customraces.data.RaceRegistry;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer;

/**
 * Renderer GeckoLib para o visual werewolf.
 */
public class WereGeoRenderer implements GeoRenderer<WereAnimatable> {

    /**
     * A single instance serves every caller, so the model context, the animatable cache and the
     * current-player fields are all shared between renders.
     */
    private static final WereGeoRenderer INSTANCE = new WereGeoRenderer();

    /**
     * One model is reused for all races; updateContext retargets it on each renderWere call, so it
     * resolves files for the most recent request.
     */
    private final WereGeoModel model = new WereGeoModel();
    private final GeoRenderLayersContainer<WereAnimatable> renderLayers = new GeoRenderLayersContainer<>(this);
    /**
     * Keyed weakly by player, so each player keeps the same animatable, and with it its animation
     * state, from frame to frame, and the entry goes once the player is gone.
     */
    private final Map<AbstractClientPlayer, WereAnimatable> animatables = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Set by renderWere just before defaultRender; getAnimatable returns it.
     */
    private WereAnimatable currentAnimatable;
    /**
     * Read by getRenderType and getRenderColor; when null, neither makes any player checks, so the
     * opaque render type and full white are used.
     */
    private AbstractClientPlayer currentPlayer;
    /**
     * Holds the pose matrix as it stood on entering preRender, before the flip and shift below.
     */
    protected Matrix4f renderTranslations;

    public static WereGeoRenderer get() {
        return INSTANCE;
    }

    @Override
    public GeoModel<WereAnimatable> getGeoModel() {
        return model;
    }

    public WereAnimatable getAnimatable() {
        return currentAnimatable;
    }

    /**
     * Uses the UUID hash widened to long, so a cached animatable keeps the same id every frame and
     * its animation data lookup stays stable; null gives 0.
     */
    public long getInstanceId(WereAnimatable animatable) {
        return animatable != null ? animatable.getUuid().hashCode() : 0L;
    }

    /**
     * Falls back to the default texture both when the model returns null and when it throws.
     */
    public ResourceLocation getTextureLocation(WereAnimatable animatable) {
        try {
            ResourceLocation loc = model.getTextureResource(animatable);
            return loc != null ? loc : GeckoAssetResolver.DEFAULT_TEXTURE_LOCATION;
        } catch (Throwable t) {
            return GeckoAssetResolver.DEFAULT_TEXTURE_LOCATION;
        }
    }

    @Override
    public RenderType getRenderType(WereAnimatable animatable, ResourceLocation texture,
                                     MultiBufferSource bufferSource, float partialTick) {
        // With no current player this is false, and the second render type is chosen.
        boolean isInvisible = currentPlayer != null &&
                (currentPlayer.m_20145_() || currentPlayer.m_5833_());
        return isInvisible ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture);
    }

    public Color getRenderColor(WereAnimatable animatable, float partialTick, int packedLight) {
        if (currentPlayer != null) {
            // Checked first, so the red tint wins even when the translucent case below would also
            // match.
            if (currentPlayer.f_20916_ > 0 || currentPlayer.f_20919_ > 0) {
                return Color.ofRGBA(255, 120, 120, 255);
            }
            // Alpha 40 of 255 leaves the model mostly see-through.
            if (currentPlayer.m_20145_() || currentPlayer.m_5833_()) {
                return Color.ofRGBA(255, 255, 255, 40);
            }
        }
        return Color.ofRGBA(255, 255, 255, 255);
    }

    @Override
    public void preRender(PoseStack poseStack, WereAnimatable animatable, BakedGeoModel model,
                           MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                           float partialTick, int packedLight, int packedOverlay,
                           float red, float green, float blue, float alpha) {
        // The copy is taken before the scale and translate below change the stack.
        renderTranslations = new Matrix4f(poseStack.m_85850_().m_252922_());
        // Scaling by -1 on X and Y and then shifting by -1.501 maps a model point (x, y, z) to
        // (-x, 1.501 - y, z); for example, model y 0 lands at 1.501 and y 1.501 lands at 0.
        poseStack.m_85841_(-1, -1, 1);
        poseStack.m_85837_(0, -1.501, 0);
    }

    @Override
    public void fireCompileRenderLayersEvent() {
        // Renderer custom: não precisa do evento especial de registro da GeckoLib.
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                      float partialTick, int packedLight) {
        // Always true, so this hook never stops a render.
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                    float partialTick, int packedLight) {
        // Nenhum evento extra.
    }

    @Override
    public void updateAnimatedTextureFrame(WereAnimatable animatable) {
        // Não usa a infraestrutura de animated texture da GeckoLib.
    }

    @Override
    public void actuallyRender(PoseStack poseStack, WereAnimatable animatable, BakedGeoModel model,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                               boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        // Processa as animações do modelo antes de renderizar o mesh.
        if (!isReRender && animatable != null) {
            try {
                AnimationState<WereAnimatable> animState =
                    new AnimationState<>(
                        animatable, 0.0F, 0.0F, partialTick, false);

                long instanceId = getInstanceId(animatable);
                GeoModel<WereAnimatable> currentModel = this.getGeoModel();

                // The tick is stored before addAdditionalStateData and handleAnimations so that
                // both see it.
                animState.setData(DataTickets.TICK, animatable.getTick(animatable));
                
                currentModel.addAdditionalStateData(animatable, instanceId, animState::setData);
                currentModel.handleAnimations(animatable, instanceId, animState);
            } catch (Throwable ignored) {
                // Se a animação falhar, mantém pelo menos o mesh visível.
            }
        }

        // Runs even after the animation step threw, because the catch above swallows the error.
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource,
                                         buffer, isReRender, partialTick, packedLight, packedOverlay,
                                         red, green, blue, alpha);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, WereAnimatable animatable, GeoBone bone,
                                   RenderType renderType, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, boolean isReRender, float partialTick,
                                   int packedLight, int packedOverlay,
                                   float red, float green, float blue, float alpha) {
        if (bone != null) {
            // Returning here also skips every child of the bone, since descent into children
            // happens only in the super call; a null bone goes straight to super.
            if (bone.isHidden() || ModelHitboxHelper.isHitboxName(bone.getName()) || Boolean.TRUE.equals(bone.shouldNeverRender())) {
                return;
            }
        }
        GeoRenderer.super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
                                            buffer, isReRender, partialTick, packedLight, packedOverlay,
                                            red, green, blue, alpha);
    }

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                  int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        GeoRenderer.super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public boolean renderWere(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                               AbstractClientPlayer player, RaceData race,
                               ResourceLocation modelLoc, ResourceLocation textureLoc,
                               ResourceLocation animLoc, float netHeadYaw, float headPitch) {
        
        // Each early false means nothing was drawn, so the caller can tell a skipped render from a
        // drawn one.
        if (modelLoc == null) return false;
        if (RaceRegistry.isIgnoredConfigName(modelLoc.toString())) return false;
        if (race != null && RaceRegistry.isIgnoredConfigName(race.wereModelPath)) return false;

        try {
            // Without a player, each call uses a new animatable with a random UUID, not cached and
            // with no carried-over state.
            WereAnimatable animatable = player != null
                    ? animatables.computeIfAbsent(player, p -> new WereAnimatable(p.m_20148_()))
                    : new WereAnimatable(UUID.randomUUID());
            
            this.currentAnimatable = animatable;
            this.currentPlayer = player;
            // The head angles are written onto the animatable before rendering, so the model can
            // read this frame's values.
            animatable.netHeadYaw = netHeadYaw;
            animatable.headPitch = headPitch;
            
            // Resolve a animação ativa e atualiza o nome da animação do 'animatable' antes de renderizar
            String activeAnim = GeckoLibWereRenderer.resolveActiveAnimation(player, race);
            // Matches the active animation name against the keys available for this model and
            // animation file; the result becomes the animatable's current name.
            String resolvedAnim = GeckoLibWereRenderer.findMatchingAnimationKey(modelLoc, animLoc, activeAnim);
            animatable.currentAnimName = resolvedAnim;
            
            // IMPORTANTE: Atualizar o contexto no model ANTES de pedir o BakedGeoModel
            // Isso garante que a path interna do modelo aponte para o modelLoc correto
            this.model.updateContext(race, modelLoc, textureLoc, animLoc);
            
            // Requested only after updateContext, so the bake uses the locations just set; a model
            // with no top-level bones returns false without drawing.
            BakedGeoModel baked = this.model.getBakedModel(modelLoc);
            if (baked == null || baked.topLevelBones() == null || baked.topLevelBones().isEmpty()) {
                return false;
            }

            // Stays 0 if the client instance is null or the lookup throws.
            float partialTick = 0f;
            try {
                Minecraft mc = Minecraft.m_91087_();
                if (mc != null) partialTick = mc.m_91296_();
            } catch (Throwable ignored) {
            }

            try {
                // The pop in finally runs even when defaultRender throws, so any transforms
                // applied inside, including preRender's flip, never leak into the caller's stack.
                poseStack.m_85836_();
                // Passing a null render type and buffer lets defaultRender fill them in, which is
                // where getRenderType is consulted.
                this.defaultRender(poseStack, animatable, buffer, null, null, 0f, partialTick, packedLight);
                return true;
            } catch (Throwable ignored) {
                return false;
            } finally {
                poseStack.m_85849_();
            }
        } catch (Throwable t) {
            return false;
        }
    }
}
