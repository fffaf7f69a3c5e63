/*
 * Draws Todd's werewolf form with GeckoLib from the toddfang werewolf model, scaled by SCALE, with
 * an automatic glowmask layer. The item layer always returns the cached axe for the item_r bone
 * and nothing for other bones or blocks, whatever Todd actually holds. The axe is placed by
 * cancelling the bone's rotation, moving it to the grip, standing it upright and scaling it.
 */
package com.example.toddfang.client;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class WerewolfRenderer extends GeoEntityRenderer<Todd> {
    private static final float SCALE = 0.905F;
    private static final float GRIP_X = -0.1F;
    private static final float GRIP_Y = 3.11F;
    private static final float GRIP_Z = 3.13F;
    private static final float AXE_SCALE = 1.3F;

    public WerewolfRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<Todd>(new ResourceLocation("toddfang", "werewolf"), "look"));
        // Shrinks the whole model to 0.905 of its size.
        this.withScale(SCALE);
        this.f_114477_ = 0.8F;
        // glowmask layer
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // the werewolf always holds the axe in its right hand
        this.addRenderLayer(new BlockAndItemGeoLayer<Todd>(this, (bone, todd) -> "item_r".equals(bone.getName()) ? axe() : null, (b, t) -> null) {
            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, Todd todd) {
                // The right-hand transform is always used, since item_r is the only bone ever
                // given a stack.
                return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, Todd todd,
                                              MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
                // Cancels the bone's rotation about X, Y and Z in turn, as the human renderer's
                // item layer does, before the grip offset.
                poseStack.m_252781_(Axis.f_252529_.m_252961_(-bone.getRotX()));
                poseStack.m_252781_(Axis.f_252436_.m_252961_(-bone.getRotY()));
                poseStack.m_252781_(Axis.f_252403_.m_252961_(-bone.getRotZ()));
                // For example, 3.11 / 16 = 0.194375 and 3.13 / 16 = 0.195625 in block units.
                poseStack.m_252880_(GRIP_X / 16F, GRIP_Y / 16F, GRIP_Z / 16F); // grip position / 16

                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F)); // stand the axe upright
                // The scale comes after the upright turn and is equal on all axes, so it enlarges
                // the axe by 1.3 without distorting it.
                poseStack.m_85841_(AXE_SCALE, AXE_SCALE, AXE_SCALE);
                super.renderStackForBone(poseStack, bone, stack, todd, bufferSource, partialTick, packedLight, packedOverlay);
            }
        });
    }

    private static ItemStack axe;
    /**
     * Built on first use and kept in a static field, so every instance shares one stack, and
     * TODD_AXE.get() does not run at class load.
     */
    private static ItemStack axe() {
        if (axe == null) {
            axe = new ItemStack(ToddItems.TODD_AXE.get());
        }
        return axe;
    }
}
