// Stand-in for GeckoLib's BlockAndItemGeoLayer: plain; asks each bone for a stack and hands it to the item renderer.
package software.bernie.geckolib.renderer.layer;

import java.util.function.BiFunction;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.RenderUtils;

public class BlockAndItemGeoLayer<T extends Entity & GeoEntity> extends GeoRenderLayer<T> {
    protected final BiFunction<GeoBone, T, ItemStack> stackForBone;

    /** Blocks on bones are not drawn here, so blockForBone is not kept. */
    public BlockAndItemGeoLayer(GeoEntityRenderer<T> renderer, BiFunction<GeoBone, T, ItemStack> stackForBone,
                                BiFunction<GeoBone, T, BlockState> blockForBone) {
        super(renderer);
        this.stackForBone = stackForBone;
    }

    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return ItemDisplayContext.NONE;
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        ItemStack stack = stackForBone.apply(bone, animatable);
        if (stack == null) return;
        poseStack.m_85836_();
        // Only the pivot move is made, whereas GeckoLib also turns the pose by the bone's rotation
        // before drawing the stack.
        RenderUtils.translateToPivotPoint(poseStack, bone);
        renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
        poseStack.m_85849_();
    }

    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
                                      MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        // This uses the entity-free overload for every animatable, whereas GeckoLib passes living
        // ones to the item renderer.
        getRenderer().itemRenderer().m_269128_(stack, getTransformTypeForStack(bone, stack, animatable), packedLight,
                packedOverlay, poseStack, bufferSource, animatable.m_9236_(), animatable.m_19879_());
    }
}
