/*
 * Draws each running player's jointed clone limbs, after the vanilla limbs have been hidden. It
 * reads the same blend and phase as RunLimbs, samples one angle per joint from RunPose, and scales
 * every angle by the blend so the pose grows in from rest. Each clone is placed at its vanilla
 * part's pivot, then drawn with its outer layer when that model part is shown. Drawing happens
 * inside the pose RunLimbs pushed, so the clones share the torso's bounce and lean.
 */
package com.example.toddfang.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

/** Draws the jointed run-pose limbs baked by {@link RunLimbs} at the vanilla
 *  limbs' pivots, posed from {@link RunPose} and scaled by the run blend. */
public class RunLimbsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public RunLimbsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                        AbstractClientPlayer p, float limbSwing, float limbSwingAmount,
                        float partial, float ageInTicks, float netHeadYaw, float headPitch) {
        float b = RunLimbs.blend(p);
        // This threshold matches the one in RunLimbs.onPre, so limbs are drawn exactly when the
        // vanilla ones were hidden.
        if (b < 0.02f || p.m_20145_()) { // invisible players get no limbs
            return;
        }
        PlayerModel<AbstractClientPlayer> m = m_117386_();
        RunLimbs.Limbs l = RunLimbs.limbs("slim".equals(p.m_108564_()));
        ResourceLocation skin = p.m_108560_();
        // c is the cycle fraction; for example, tick 4.5 gives 0.5.
        float c = RunLimbs.phase(p, partial) / (float) (Math.PI * 2);

        // The same armsFree and legsFree tests as the hide step keep the hidden parts and the
        // redrawn parts in step.
        if (RunLimbs.armsFree(p)) {
            arm(pose, buffers, light, p, skin, l.rArm(), l.rFore(), l.rArmW(), l.rForeW(), m.f_102811_,
                    RunPose.rad(RunPose.ARM_R_X, c) * b, RunPose.rad(RunPose.ARM_R_Z, c) * b,
                    RunPose.rad(RunPose.FORE_R_X, c) * b, PlayerModelPart.RIGHT_SLEEVE);
            arm(pose, buffers, light, p, skin, l.lArm(), l.lFore(), l.lArmW(), l.lForeW(), m.f_102812_,
                    RunPose.rad(RunPose.ARM_L_X, c) * b, RunPose.rad(RunPose.ARM_L_Z, c) * b,
                    RunPose.rad(RunPose.FORE_L_X, c) * b, PlayerModelPart.LEFT_SLEEVE);
        }
        if (RunLimbs.legsFree(p)) {
            leg(pose, buffers, light, p, skin, l.rLeg(), l.rShin(), l.rLegW(), l.rShinW(), m.f_102813_,
                    RunPose.rad(RunPose.LEG_R_X, c) * b, RunPose.rad(RunPose.SHIN_R_X, c) * b,
                    PlayerModelPart.RIGHT_PANTS_LEG);
            leg(pose, buffers, light, p, skin, l.lLeg(), l.lShin(), l.lLegW(), l.lShinW(), m.f_102814_,
                    RunPose.rad(RunPose.LEG_L_X, c) * b, RunPose.rad(RunPose.SHIN_L_X, c) * b,
                    PlayerModelPart.LEFT_PANTS_LEG);
        }
    }

    /** Places a clone arm at the vanilla arm's pivot, poses it and renders it,
     *  plus the sleeve layer if shown. */
    private static void arm(PoseStack pose, MultiBufferSource buffers, int light,
                            AbstractClientPlayer p, ResourceLocation skin,
                            ModelPart top, ModelPart fore, ModelPart topW, ModelPart foreW,
                            ModelPart vanilla, float xRot, float zRot, float forearm,
                            PlayerModelPart sleeve) {
        place(top, vanilla, xRot, zRot);
        place(topW, vanilla, xRot, zRot);
        // The forearm angle is absolute rather than added to anything; at full blend on key 0 it
        // is about -88.8 degrees, a near right-angle elbow.
        foreW.f_104203_ = forearm;
        fore.f_104203_ = forearm;
        // The lower part is a child of top and is drawn with it; the outer copy is drawn only when
        // this sleeve is shown.
        top.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(skin)), light, OverlayTexture.f_118083_);
        if (p.m_36170_(sleeve)) {
            topW.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(skin)), light, OverlayTexture.f_118083_);
        }
    }

    private static void leg(PoseStack pose, MultiBufferSource buffers, int light,
                            AbstractClientPlayer p, ResourceLocation skin,
                            ModelPart top, ModelPart shin, ModelPart topW, ModelPart shinW,
                            ModelPart vanilla, float hip, float knee, PlayerModelPart pants) {
        // Legs swing only about x, so z rotation is forced to 0.
        place(top, vanilla, hip, 0f);
        place(topW, vanilla, hip, 0f);
        shinW.f_104203_ = knee;
        shin.f_104203_ = knee;
        top.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(skin)), light, OverlayTexture.f_118083_);
        if (p.m_36170_(pants)) {
            topW.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(skin)), light, OverlayTexture.f_118083_);
        }
    }

    /** Copies the vanilla part's pivot and sets the given rotation. */
    private static void place(ModelPart mine, ModelPart vanilla, float xRot, float zRot) {
        // Only the pivot comes from the vanilla part; its rotation is discarded and y rotation is
        // always reset to 0.
        mine.f_104200_ = vanilla.f_104200_;
        mine.f_104201_ = vanilla.f_104201_;
        mine.f_104202_ = vanilla.f_104202_;
        mine.f_104203_ = xRot;
        mine.f_104204_ = 0f;
        mine.f_104205_ = zRot;
    }
}
