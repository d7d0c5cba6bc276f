// Stand-in for GeckoLib's GeoRenderer: draws each visible bone's cubes as their eight corners,
// through the pose, into the buffer with the render colour; no quads, UVs or normals.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;

public interface GeoRenderer<T extends GeoAnimatable> {

    GeoModel<T> getGeoModel();

    ResourceLocation getTextureLocation(T animatable);

    Color getRenderColor(T animatable, float partialTick, int packedLight);

    RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick);

    void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                   VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                   float red, float green, float blue, float alpha);

    void fireCompileRenderLayersEvent();

    boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                               float partialTick, int packedLight);

    void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                             float partialTick, int packedLight);

    void updateAnimatedTextureFrame(T animatable);

    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
                               VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
        poseStack.m_85836_();
        Color color = getRenderColor(animatable, partialTick, packedLight);
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) {
            renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        }
        if (buffer == null) {
            buffer = bufferSource.m_6299_(renderType);
        }
        // Overlay is 0 here, while GeckoLib passes OverlayTexture.NO_OVERLAY.
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, 0,
                color.getRedFloat(), color.getGreenFloat(), color.getBlueFloat(), color.getAlphaFloat());
        if (firePreRenderEvent(poseStack, model, bufferSource, partialTick, packedLight)) {
            actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, 0, color.getRedFloat(), color.getGreenFloat(), color.getBlueFloat(), color.getAlphaFloat());
            firePostRenderEvent(poseStack, model, bufferSource, partialTick, packedLight);
        }
        poseStack.m_85849_();
    }

    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                                MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                float partialTick, int packedLight, int packedOverlay,
                                float red, float green, float blue, float alpha) {
        updateAnimatedTextureFrame(animatable);
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay,
                                   float red, float green, float blue, float alpha) {
        Vec3 pivot = bone.getPivot();
        poseStack.m_85836_();
        // Only the pivot and rotation shape the pose here; GeckoLib also applies the bone's
        // position offset and scale.
        poseStack.m_85837_(pivot.f_82479_ / 16, pivot.f_82480_ / 16, pivot.f_82481_ / 16);
        poseStack.m_252781_(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.m_85837_(-pivot.f_82479_ / 16, -pivot.f_82480_ / 16, -pivot.f_82481_ / 16);
        if (!bone.isHidden()) {
            renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    default void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
                                   int packedOverlay, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (GeoCube cube : bone.getCubes()) {
            for (int corner = 0; corner < 8; corner++) {
                Vector4f vertex = pose.transform(new Vector4f(
                        (float) (cube.origin().f_82479_ + (corner & 1) * cube.size().f_82479_) / 16,
                        (float) (cube.origin().f_82480_ + (corner >> 1 & 1) * cube.size().f_82480_) / 16,
                        (float) (cube.origin().f_82481_ + (corner >> 2 & 1) * cube.size().f_82481_) / 16, 1));
                // Every corner gets UV 0,0 and normal 0,1,0, whereas GeckoLib sends each quad's
                // own UVs and face normal.
                buffer.m_5954_(vertex.x, vertex.y, vertex.z, red, green, blue, alpha, 0, 0,
                        packedOverlay, packedLight, 0, 1, 0);
            }
        }
    }
}
