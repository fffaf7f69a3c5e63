/*
 * Draws a thrown knife entity as the knife item stack, turned to its interpolated yaw and pitch,
 * spinning only while it is not stuck. The stack is made on the first render and reused after
 * that.
 */
package com.example.toddfang.client;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.KnifeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders a thrown {@link com.example.toddfang.todd.KnifeEntity} as the knife item. */
public class ToddKnifeRenderer extends EntityRenderer<KnifeEntity> {
    private final ItemRenderer items;
    /**
     * Null until the first m_7392_ call, then kept for this renderer's lifetime.
     */
    private ItemStack stack;

    public ToddKnifeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.m_174025_();
    }

    @Override
    public void m_7392_(KnifeEntity knife, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        if (this.stack == null) this.stack = new ItemStack(ToddItems.TODD_KNIFE.get());
        pose.m_85836_();
        // follow yaw and pitch, and spin while in flight (a stuck knife does not spin)
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partial, knife.f_19859_, knife.m_146908_()) - 90F));
        // Pitch is blended between f_19860_ and m_146909_ by the partial tick, so the motion stays
        // smooth between ticks.
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partial, knife.f_19860_, knife.m_146909_())));
        if (!knife.stuck()) {
            // The spin is 50 degrees per tick of f_19797_ plus the partial tick; for example, tick
            // 3 at partial 0.5 gives -175 degrees.
            pose.m_252781_(Axis.f_252403_.m_252977_(-(knife.f_19797_ + partial) * 50.0F));
        }
        // Applied last, so this fixed turn acts in the item's own frame, inside the spin and the
        // orientation.
        pose.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
        this.items.m_269128_(this.stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                pose, buffers, knife.m_9236_(), knife.m_19879_());
        // Popped before super, so the parent renders with the untouched pose.
        pose.m_85849_();
        super.m_7392_(knife, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(KnifeEntity knife) {
        // Returns the block atlas rather than a knife texture, since the drawing goes through the
        // item renderer.
        return TextureAtlas.f_118259_;
    }
}
