// Stand-in for GeckoLib's AutoGlowingGeoLayer: plain; a full-bright second pass of the model (no glowmask texture is made).
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AutoGlowingGeoLayer<T extends Entity & GeoEntity> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoEntityRenderer<T> renderer) { super(renderer); }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // This reuses the model's render type and buffer, whereas GeckoLib draws this pass with an
        // emissive type on the glowmask.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, renderType, buffer, partialTick,
                15728640, packedOverlay, 1, 1, 1, 1);
    }
}
