/*
 * Forwards each Todd render to one of two GeckoLib renderers. Both are built once from the same
 * context and kept for the lifetime of this renderer. The choice is remade on every frame from the
 * entity's veiled, werewolf and transforming state.
 */
package com.example.toddfang.client;

import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Switches between the human and werewolf renders of Todd; a transforming Todd
 *  renders as the werewolf, and a veiled Todd is not drawn. */
public class ToddRenderer extends EntityRenderer<Todd> {
    private final ToddHumanRenderer human;
    private final WerewolfRenderer werewolf;

    public ToddRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.human = new ToddHumanRenderer(ctx);
        this.werewolf = new WerewolfRenderer(ctx);
    }

    @Override
    public void m_7392_(Todd entity, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        if (entity.veiled()) return;
        // m_5478_ below tests only isWerewolf, so during a transformation it returns the human
        // texture while the werewolf model is drawn.
        if (entity.isWerewolf() || entity.isTransforming()) {
            this.werewolf.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
        } else {
            this.human.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
        }
    }

    @Override
    public ResourceLocation m_5478_(Todd entity) {
        return entity.isWerewolf() ? this.werewolf.m_5478_(entity) : this.human.m_5478_(entity);
    }

    /** no name tag */
    @Override
    protected boolean m_6512_(Todd entity) {
        return false;
    }
}
