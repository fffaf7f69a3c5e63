/*
 * Builds a procedural running pose for players by splitting every limb into an upper part and a
 * jointed lower part. blend eases a per-entity 0..1 run amount once per tick from sprint and
 * ground state. The render-event handler reads it, pushes a pose with the bounce and forward lean
 * from RunPose, and hides the model's own limbs. RunLimbsLayer then draws the baked clones within
 * that pose. The Post handler pops the pose only for entities the Pre handler pushed, so pushes
 * and pops stay paired.
 */
package com.example.toddfang.client;

import com.example.toddfang.chase.ChaseRun;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.rezero.authcore.client.FiguraCompat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Procedural run pose: while a player runs, the body gets a bounce and a
 *  forward lean, and the vanilla limbs are hidden so RunLimbsLayer can draw
 *  jointed clones posed from RunPose. */
@Mod.EventBusSubscriber(modid = "toddfang", value = Dist.CLIENT)
public final class RunLimbs {
    private RunLimbs() {}

    /** Baked clone parts: each upper limb with its "fore" child, plus the
     *  second-layer (W) copies. */
    record Limbs(ModelPart rArm, ModelPart rFore, ModelPart lArm, ModelPart lFore,
                 ModelPart rArmW, ModelPart rForeW, ModelPart lArmW, ModelPart lForeW,
                 ModelPart rLeg, ModelPart rShin, ModelPart lLeg, ModelPart lShin,
                 ModelPart rLegW, ModelPart rShinW, ModelPart lLegW, ModelPart lShinW) {}

    /**
     * The two skin models are built lazily and then reused by every player and every frame.
     */
    private static Limbs classic;
    private static Limbs slim;

    static Limbs limbs(boolean isSlim) {
        if (isSlim) {
            // The first call for each model bakes it; later calls return the cached parts.
            return slim != null ? slim : (slim = bake(true));
        }
        return classic != null ? classic : (classic = bake(false));
    }

    /** Bakes the clone limbs once per skin model on the vanilla 64x64 skin UVs.
     *  Layer 1 uses cube size 0; layer 2 inflates by 0.25. */
    private static Limbs bake(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // name, uv, right side, (slim), inflation
        arm(root, "rArm", 40, 16, true,  slim, 0f);
        arm(root, "lArm", 32, 48, false, slim, 0f);
        arm(root, "rArmW", 40, 32, true,  slim, 0.25f);
        arm(root, "lArmW", 48, 48, false, slim, 0.25f);
        // Legs follow the same split: an upper cube spanning 0..7, then a shin pivoted at 6 that
        // spans 6..12.
        leg(root, "rLeg", 0, 16, true,  0f);
        leg(root, "lLeg", 16, 48, false, 0f);
        leg(root, "rLegW", 0, 32, true,  0.25f);
        leg(root, "lLegW", 0, 48, false, 0.25f);
        ModelPart baked = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
        // Leg children are also named fore, and they fill the record's shin slots.
        return new Limbs(
                baked.m_171324_("rArm"), baked.m_171324_("rArm").m_171324_("fore"),
                baked.m_171324_("lArm"), baked.m_171324_("lArm").m_171324_("fore"),
                baked.m_171324_("rArmW"), baked.m_171324_("rArmW").m_171324_("fore"),
                baked.m_171324_("lArmW"), baked.m_171324_("lArmW").m_171324_("fore"),
                baked.m_171324_("rLeg"), baked.m_171324_("rLeg").m_171324_("fore"),
                baked.m_171324_("lLeg"), baked.m_171324_("lLeg").m_171324_("fore"),
                baked.m_171324_("rLegW"), baked.m_171324_("rLegW").m_171324_("fore"),
                baked.m_171324_("lLegW"), baked.m_171324_("lLegW").m_171324_("fore"));
    }

    private static void arm(PartDefinition root, String name, int u, int v,
                            boolean right, boolean slim, float grow) {
        // Slim arms are 3 pixels wide instead of 4; only the right arm's start shifts, from -3 to
        // -2, so both right-arm kinds end at x 1.
        float w = slim ? 3 : 4;
        float x0 = right ? (slim ? -2 : -3) : -1;
        CubeDeformation d = new CubeDeformation(grow);
        PartDefinition top = root.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, v)
                        .m_171488_(x0, -2, -2, w, 7, 4, d),
                PartPose.m_171419_(right ? -5 : 5, slim ? 2.5f : 2f, 0));
        // The lower cube samples 6 rows further down the texture and hangs from a pivot 4 pixels
        // below the shoulder.
        top.m_171599_("fore",
                CubeListBuilder.m_171558_().m_171514_(u, v + 6)
                        .m_171488_(x0, 0, -2, w, 6, 4, d),
                PartPose.m_171419_(0, 4, 0));
    }

    private static void leg(PartDefinition root, String name, int u, int v,
                            boolean right, float grow) {
        CubeDeformation d = new CubeDeformation(grow);
        PartDefinition top = root.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, v)
                        .m_171488_(-2, 0, -2, 4, 7, 4, d),
                PartPose.m_171419_(right ? -1.9f : 1.9f, 12, 0));
        // The shin hangs 6 pixels below the hip pivot and samples the texture 6 rows lower.
        top.m_171599_("fore",
                CubeListBuilder.m_171558_().m_171514_(u, v + 6)
                        .m_171488_(-2, 0, -2, 4, 6, 4, d),
                PartPose.m_171419_(0, 6, 0));
    }

    /** Renders one jointed arm (upper arm with its forearm child) under the
     *  current pose, plus the sleeve layer if shown. The forearm is rotated by
     *  -flex; the upper arm stays at rest. */
    static void renderArm(PoseStack pose, MultiBufferSource buffers, int light,
                          AbstractClientPlayer p, boolean right, float flex) {
        Limbs l = limbs("slim".equals(p.m_108564_()));
        ModelPart top = right ? l.rArm() : l.lArm();
        ModelPart fore = right ? l.rFore() : l.lFore();
        ModelPart topW = right ? l.rArmW() : l.lArmW();
        ModelPart foreW = right ? l.rForeW() : l.lForeW();
        // The parts are shared and cached, so rotations left over from an earlier render must be
        // cleared before drawing.
        topW.f_104203_ = 0f;
        top.f_104203_ = 0f;
        // The forearm is a child of the upper arm, so it follows it; the same bend is set on the
        // outer-layer forearm.
        fore.f_104203_ = foreW.f_104203_ = -flex;
        ResourceLocation skin = p.m_108560_();
        top.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(skin)),
                light, OverlayTexture.f_118083_);
        if (p.m_36170_(right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE)) {
            topW.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(skin)),
                    light, OverlayTexture.f_118083_);
        }
    }

    // ---- blend: how "run" the limbs are, eased so gait starts/stops settle -----

    /** Per-entity eased blend {value, last tick}. The local player follows
     *  ToddChaseClient's run blend; others count as running while sprinting with
     *  the chase speed modifier. Either way only on the ground, not swimming,
     *  gliding, riding or sleeping. */
    private static final Map<Integer, float[]> BLEND = new HashMap<>();

    static float blend(AbstractClientPlayer p) {
        boolean target;
        // The local player takes its state from ToddChaseClient; everyone else is judged from the
        // ChaseRun speed modifier and sprinting.
        if (p == Minecraft.m_91087_().f_91074_) {
            target = ToddChaseClient.runBlend() > 0.5f;
        } else {
            AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
            target = speed != null && speed.m_22111_(ChaseRun.SPEED_ID) != null
                    && p.m_20142_();
        }
        // Even a running target drops to false under any of these states, so the blend eases back
        // to 0.
        target &= p.m_20096_() && !p.m_6069_() && !p.m_21255_()
                && !p.m_20159_() && !p.m_5803_();
        // Ease once per tick, never per frame.
        float[] s = BLEND.computeIfAbsent(p.m_19879_(), k -> new float[]{0f, -1f});
        // s[1] stores the last tick eased; it starts at -1 so the first call always eases. From 0
        // toward 1 the value goes 0.25, 0.4375, 0.578.
        if (s[1] != p.f_19797_) {
            s[0] += ((target ? 1f : 0f) - s[0]) * 0.25f;
            // Once the value is under 0.004 it snaps to exactly 0, so the below-0.02 checks in the
            // render paths soon see an idle player.
            if (Math.abs(s[0]) < 0.004f) {
                s[0] = 0f;
            }
            s[1] = p.f_19797_;
        }
        return s[0];
    }

    /** Arms are redrawn only when Figura doesn't hide them, no chest armor is
     *  worn and both hands are empty. */
    static boolean armsFree(AbstractClientPlayer p) {
        return !FiguraCompat.hidesArms(p)
                && p.m_6844_(EquipmentSlot.CHEST).m_41619_()
                && p.m_21205_().m_41619_()
                && p.m_21206_().m_41619_();
    }

    static boolean legsFree(AbstractClientPlayer p) {
        return !FiguraCompat.hidesLegs(p)
                && p.m_6844_(EquipmentSlot.LEGS).m_41619_()
                && p.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    /** Running animation time in radians from the smooth tick count; one full
     *  cycle every 9 ticks. */
    static float phase(AbstractClientPlayer p, float partial) {
        // 0.69813174 is 2π/9, so 4.5 ticks give π and one full cycle takes 9 ticks.
        return (p.f_19797_ + partial) * 0.69813174f;
    }

    // ---- render hooks ------------------------------------------------------

    private static final Map<Integer, Boolean> PUSHED = new HashMap<>();

    /** Runs last and sees cancelled events but acts only on uncancelled ones:
     *  pushes a pose for the bounce and lean and hides the vanilla limbs that
     *  RunLimbsLayer redraws. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPre(RenderLivingEvent.Pre<?, ?> e) {
        if (e.isCanceled()
                || !(e.getEntity() instanceof AbstractClientPlayer p)
                || !(e.getRenderer().m_7200_() instanceof PlayerModel<?> m)) {
            return;
        }
        float b = blend(p);
        // Below 0.02 nothing is pushed and PUSHED has no entry, so onPost does not pop.
        if (b < 0.02f) {
            return;
        }
        PoseStack pose = e.getPoseStack();
        float partial = e.getPartialTick();
        // The body yaw is interpolated between the previous and current values for this frame.
        float yaw = Mth.m_14189_(partial, p.f_20884_, p.f_20883_);
        float ph = phase(p, partial);
        // Every push must be matched by exactly one pop in onPost; the PUSHED entry for this
        // entity id records that one is owed.
        pose.m_85836_();
        PUSHED.put(p.m_19879_(), true);

        // Torso bounce, in pixels.
        float cyc = ph / (float) (Math.PI * 2);
        // The bounce peaks at 0.8 pixel on cycle keys 2 and 6, which is 0.05 block at full blend.
        pose.m_252880_(0f, RunPose.get(RunPose.BOUNCE_Y, cyc) / 16f * b, 0f);
        // Forward lean about the body's yaw: yaw away, lean, yaw back.
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // The lean channel holds 13 degrees throughout, scaled by the blend; turning by the yaw
        // first makes the tilt follow the body's facing rather than the world axes.
        pose.m_252781_(Axis.f_252529_.m_252977_(RunPose.get(RunPose.LEAN_X, cyc) * b));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));

        // Parts are hidden only when the layer will redraw them, since RunLimbsLayer uses the same
        // armsFree and legsFree tests.
        if (armsFree(p)) {
            ModelPart rightArm = m.f_102811_, leftArm = m.f_102812_;
            ModelPart leftSleeve = m.f_103375_;
            m.f_103374_.f_104207_ = false;
            leftSleeve.f_104207_ = false;
            leftArm.f_104207_ = false;
            rightArm.f_104207_ = false;
        }
        if (legsFree(p)) {
            ModelPart rightLeg = m.f_102813_, leftLeg = m.f_102814_;
            ModelPart leftPants = m.f_103377_;
            m.f_103376_.f_104207_ = false;
            leftPants.f_104207_ = false;
            leftLeg.f_104207_ = false;
            rightLeg.f_104207_ = false;
        }
    }

    /** Pops the pose only when onPre pushed one for this entity. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPost(RenderLivingEvent.Post<?, ?> e) {
        if (e.getEntity() instanceof AbstractClientPlayer p
                && PUSHED.remove(p.m_19879_()) != null) {
            // PUSHED.remove both tests and clears the entry, so a second Post for the same entity
            // does not pop again.
            e.getPoseStack().m_85849_();
        }
    }
}
