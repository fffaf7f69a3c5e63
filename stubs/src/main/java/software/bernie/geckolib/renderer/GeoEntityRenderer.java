// Stand-in for GeckoLib's GeoEntityRenderer: plain; steps the controllers and walks the bones each frame, draws nothing.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T> {
    protected final DefaultedEntityGeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    private final ItemRenderer itemRenderer;
    protected T animatable;
    protected float scale = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, DefaultedEntityGeoModel<T> model) {
        super(context);
        this.model = model;
        this.itemRenderer = context.m_174025_();
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        this.scale = scale;
        return this;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public T getAnimatable() { return animatable; }

    public ItemRenderer itemRenderer() { return itemRenderer; }

    @Override
    public ResourceLocation m_5478_(T entity) { return model.getTextureResource(entity); }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // The body yaw is not applied to the pose, whereas GeckoLib turns the model to face the
        // entity before drawing.
        animatable = entity;
        // one animation step of every controller, as GeckoLib does per frame
        for (AnimationController<T> c : entity.getAnimatableInstanceCache().<T>getManagerForId(entity.m_19879_())
                .getAnimationControllers().values()) c.process();
        BakedGeoModel baked = model.getBakedModel(entity);
        RenderType type = new RenderType("entity_cutout_no_cull", m_5478_(entity));
        VertexConsumer buffer = buffers.m_6299_(type);
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        // No overlay is always passed, so the hurt and death tint that GeckoLib packs for living
        // entities is not shown.
        actuallyRender(pose, entity, baked, type, buffers, buffer, false, partialTick, light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        for (GeoRenderLayer<T> layer : renderLayers)
            layer.render(pose, entity, baked, type, buffers, buffer, partialTick, light, OverlayTexture.f_118083_);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoBone bone : model.topLevelBones())
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
    }

    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // Bone position offsets and scale, which GeckoLib also applies here, are left out, so the
        // pose only turns about the pivot.
        RenderUtils.translateToPivotPoint(poseStack, bone);
        RenderUtils.rotateMatrixAroundBone(poseStack, bone);
        RenderUtils.translateAwayFromPivotPoint(poseStack, bone);
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        if (!isReRender)
            for (GeoRenderLayer<T> layer : renderLayers)
                layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** The bone's cubes: nothing is drawn. */
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
                                  int packedOverlay, float red, float green, float blue, float alpha) {}

    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                         RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
                         float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight,
                packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
