/*
 * Drives the client side of a stamina system that runs during a chase. Server syncs arrive through
 * accept, which stores the stamina value and the chase and exhaustion flags, and starts a seeded
 * slip animation when a new seed arrives. Each client tick eases the shared blend fields (run,
 * breath, alpha, shown, ghost) toward their targets, counts down the slip and chop timers, and
 * forces a prone pose while a fall is lying down. The render events only read those static fields,
 * using the partial tick for smoothness, to offset the camera and FOV, strip input during a fall,
 * redraw the first-person hands and paint the segmented HUD bar with its chop effect.
 */
package com.example.toddfang.client;

import com.example.toddfang.net.Net;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the desperate-run fatigue. Tracks the synced stamina value, ramps the visual
 * exertion in and out, applies camera/FOV/hand effects while running, and draws the HUD bar.
 */
@Mod.EventBusSubscriber(modid = "toddfang", value = Dist.CLIENT)
public final class ToddChaseClient {
    /** Synced stamina 0..1 (server truth). */
    private static float value = 1f;
    /** Smoothed visual stamina 0..1. */
    private static float shown = 1f;
    /** 0..1 — how visible the system is (fade in while Todd chases). */
    private static float alpha = 0f;
    /** 0..1 — running-visual amount (fades in while sprinting, out when winded). */
    private static float run = 0f;
    /** 0..1 — extra "winded" exertion (heavy breath/bob once stamina is empty). */
    private static float breath = 0f;
    /**
     * Set from each sync; also gates the chop in maybeChop, the sprint cut-off and the HUD fade
     * target.
     */
    private static boolean chased = false;   // Todd is chasing -> system drains
    private static boolean exhausted = false;

    /** Smooth 0..1 "running" blend, for any visual feedback that wants the lean sway. */
    public static float runBlend() { return run; }

    /**
     * Client-tick counter used as a continuous time base for breathing and HUD jitter; it stops
     * advancing while paused or out of a world.
     */
    private static long clock = 0;
    private static com.example.toddfang.chase.ChaseStamina.Variant variant = com.example.toddfang.chase.ChaseStamina.Variant.TOE;
    /**
     * stumble counts down the remaining slip ticks toward 0, and stumbleLen is the variant's full
     * length, so (stumbleLen - stumble) is the elapsed time; lastSeed stops one seed from
     * replaying.
     */
    private static int stumble = 0, stumbleLen = 1, lastSeed = 0;
    /**
     * All four come from a Random seeded with the sync's seed, so the same seed always yields the
     * same slip: amp in [0.7, 1.3), side of ±1, peak in [0.2, 0.4) and wobble as a random sine
     * phase.
     */
    private static float amp = 1f, side = 1f, peak = 0.3f, wobble = 0f; // derived per slip from the synced seed

    /**
     * Static-only holder; it is never instantiated.
     */
    private ToddChaseClient() {}

    /** Applies a stamina sync from the server; a new stumble seed starts a fresh slip. */
    public static void accept(Net.Stamina m) {
        // Must run before value is overwritten, because it compares the old value with the new
        // one, and it sees the chased flag from the previous sync.
        maybeChop(value, m.value());
        value = m.value();
        chased = m.chased();
        exhausted = m.exhausted();
        // A slip starts only when the server reports stumble ticks and a seed that differs from
        // lastSeed (initially 0); repeated syncs during one slip carry the same seed and so don't
        // restart it.
        if (m.stumbleTicks() > 0 && m.seed() != lastSeed) {
            lastSeed = m.seed();
            // Clamps the wire index into the enum's range, so an out-of-range index such as 99
            // selects the last variant rather than throwing.
            variant = com.example.toddfang.chase.ChaseStamina.Variant.values()[net.minecraft.util.Mth.clamp(m.variant(), 0, com.example.toddfang.chase.ChaseStamina.Variant.values().length - 1)];
            stumbleLen = variant.ticks;
            // Capped at the variant length so the progress fraction in stumbleAngles and flail
            // never starts below 0.
            stumble = Math.min(m.stumbleTicks(), stumbleLen);
            java.util.Random r = new java.util.Random(m.seed());
            amp = 0.7f + 0.6f * r.nextFloat();   // per-step intensity
            side = r.nextBoolean() ? 1f : -1f;   // which foot / drop side
            peak = 0.2f + 0.2f * r.nextFloat();  // impact arrival
            wobble = r.nextFloat() * 6.2831855f;
            ToddFear.jolt();
        }
    }

    /** The whole-body exertion: the run motion keyed to the stamina drain (so it grows as you
     *  tire), plus heavy breath when winded. ~0 when fresh and standing. */
    public static float exertion() {
        // Worked example: running fully (run 1) at half stamina (shown 0.5) gives 0.25 + 0.6 × 0.5
        // = 0.55, and being fully winded (breath 1) adds 0.7, so the result clamps to 1.
        return Math.min(1f, run * (0.25f + 0.6f * (1f - shown)) + breath * 0.7f);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, at the END phase, after the game has updated the player.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer p = mc.player;
        if (p == null || mc.level == null) {
            // World left: drop client exertion state so nothing stale carries into the next one.
            exhausted = false;
            chased = false;
            breath = 0f;
            run = 0f;
            alpha = 0f;
            shown = 1f;
            value = 1f;
            stumble = 0;
            // down is cleared too, so the next world doesn't start out believing the prone pose is
            // already applied.
            down = false;
            return;
        }

        // While the game is paused the effects freeze.
        if (mc.isPaused()) return;

        // Advances only while in a world and unpaused, so the camera and HUD oscillations freeze
        // in place during a pause.
        clock++;
        if (stumble > 0) stumble--;

        // When spent while chased, sprinting is switched off.
        if (chased && exhausted && p.isSprinting()) {
            // Forces sprint off each tick while spent, because the player can start sprinting
            // again between ticks.
            p.setSprinting(false);
        }

        // The desperate run: chased (or forced), not spent, sprinting (or airborne mid-run) and
        // pushing forward. `forced` (debug) activates it without a chase.
        boolean airborne = !p.onGround() && !p.isInWater() && run > 0.5f;
        boolean running = (chased || forced) && !exhausted
                && (p.isSprinting() || airborne)
                && p.input.hasForwardImpulse();
        // approach moves by a fixed step and clamps, so from 0 run reaches 1 on the 13th tick (12
        // × 0.08 = 0.96, then it clamps).
        run = approach(run, running ? 1f : 0f, 0.08f);               // fade in/out (~12 ticks)
        breath = approach(breath, (chased && exhausted) ? 1f : 0f, 0.04f); // slower fade
        // Fades in at 0.08 per tick (about 13 ticks) but out at 0.03 (about 34 ticks), so the bar
        // lingers after the chase ends.
        alpha = approach(alpha, chased ? 1f : 0f, chased ? 0.08f : 0.03f);

        // Smoothly track the synced value so the drain reads continuously.
        shown += (value - shown) * 0.35f;
        // Ghost and chop run after the 35% smoothing, so during a chop tickChop's held or snapped
        // value replaces the smoothed one for the frames that follow.
        tickGhost();
        // While chased, notify the tutorial as if the inventory had been opened.
        if (chased) mc.getTutorial().onOpenInventory();
        tickChop();

        // During the lying phase of a fall, force the prone (swimming) pose.
        int fe = fallElapsed();
        // fe is -1 unless a fall is playing; which elapsed ticks count as lying is decided by
        // ChaseStamina.lying.
        boolean lying = fe >= 0 && com.example.toddfang.chase.ChaseStamina.lying(fe);
        // Compared against down so the forced pose is only set or cleared on the tick the lying
        // state changes, not every tick.
        if (lying && !down) {
            p.setForcedPose(net.minecraft.world.entity.Pose.SWIMMING);
            ToddFear.jolt();  // the slump lands
            ToddFear.jolt();
        } else if (!lying && down) {
            p.setForcedPose(null);
        }
        down = lying;
    }

    /**
     * Remembers whether the prone pose was applied last tick; onClientTick uses it for edge
     * detection.
     */
    private static boolean down = false;

    private static float approach(float v, float to, float rate) {
        // Steps v toward the target by at most rate and never overshoots, e.g. approach(0.95, 1,
        // 0.08) gives 1, not 1.03.
        return v < to ? Math.min(to, v + rate) : Math.max(to, v - rate);
    }

    // Stride phase (radians) from the player's walk distance, interpolated between ticks.
    private static float stride(float partial) {
        net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        // Interpolates walk distance between ticks and multiplies by π, so sin(stride) completes
        // one cycle every 2 units of walk distance.
        return p == null ? 0f : net.minecraft.util.Mth.lerp(partial, p.walkDistO, p.walkDist) * 3.1415927f;
    }

    // A smooth 0→1→0 pulse at fraction t with the peak (impact) arriving at pk.
    private static float bump(float t, float pk) {
        // Returns 0 outside the open interval (0, 1), so a slip that has finished or not yet begun
        // adds no offset.
        if (t <= 0 || t >= 1) return 0;
        // Rises on a quarter sine to 1 at pk and falls on a quarter cosine to 0 at 1; with pk =
        // 0.3, t = 0.15 gives sin(π/4) ≈ 0.71 and t = 0.65 gives cos(π/4) ≈ 0.71.
        return t < pk ? net.minecraft.util.Mth.sin(t / pk * 1.5707964f)
                      : net.minecraft.util.Mth.cos((t - pk) / (1f - pk) * 1.5707964f);
    }

    /** Camera angles [pitch, roll, yaw] of the current slip this frame. */
    private static float[] stumbleAngles(float partial) {
        if (stumble <= 0) return new float[]{0, 0, 0};
        // Progress from 0 to 1 through the slip, smoothed with the partial tick; for example
        // stumbleLen 20, stumble 15 and partial 0.5 give t = 1 − 14.5/20 = 0.275.
        float t = net.minecraft.util.Mth.clamp(1f - (stumble - partial) / stumbleLen, 0f, 1f);
        float b = bump(t, peak);                                    // the single hard impact
        // A fast oscillation whose size decays linearly to zero by the end of the slip, and whose
        // phase comes from the seeded wobble.
        float shake = net.minecraft.util.Mth.sin(t * 38f + wobble) * (1f - t) * 1.2f;
        float pitch, roll, yaw;
        // A fall uses its own keyframed curve in elapsed ticks instead of the single-bump shapes
        // below.
        if (variant == com.example.toddfang.chase.ChaseStamina.Variant.FALL) return fallAngles(t * stumbleLen);
        switch (variant) {
            case TOE -> { pitch = 11f * b; roll = 3f * side * b + shake; yaw = 0; }
            case MISSTEP -> { pitch = 5f * b; roll = 9f * side * b + shake; yaw = -4f * side * b; }
            case ANKLE -> { float a = bump(t, peak * 0.6f); pitch = 4f * a; roll = 13f * side * a + shake; yaw = 2f * side * a; }
            case KNEE -> {                    // plant, give way, catch
                float a = bump(t, 0.5f), c = bump(t, 0.85f);
                pitch = 8f * a - 3f * c; roll = 4f * side * a + shake * 0.5f; yaw = 3f * side * net.minecraft.util.Mth.sin(t * 3.1415927f);
            }
            default -> { pitch = 18f * b - 5f * bump(t, 0.8f); roll = 7f * side * b + shake; yaw = 0; }
        }
        // Seeded intensity scales every variant except FALL, whose angles are returned unscaled.
        return new float[]{pitch * amp, roll * amp, yaw * amp};
    }

    /** A full face-plant and slow recovery. */
    private static float[] fallAngles(float e) {
        final int impact = 6;                   // ticks from slip to planting face-first
        // The last 12 ticks of the fall are the straighten-up phase, so up marks where that phase
        // begins.
        final int up = com.example.toddfang.chase.ChaseStamina.Variant.FALL.ticks - 12;
        float pitch, roll, yaw = 0;
        if (e < impact) {                       // going down: pitch over onto the face, fast
            // Squared ease so the pitch accelerates into the impact; at e = 3 k is 0.25 and pitch
            // is 10.5 degrees.
            float k = e / impact; k *= k;
            pitch = 42f * k; roll = 16f * side * k; yaw = 6f * side * k;
        } else if (e < impact + 4) {            // planted: brief bounce on the impact
            float k = (e - impact) / 4f;
            pitch = 42f + net.minecraft.util.Mth.sin(e * 9f + wobble) * 6f * (1f - k);
            roll = 16f * side * (1f - k * 0.25f); yaw = 6f * side;
        } else if (e < up) {                    // getting up, heaving
            // Normalised progress through the getting-up phase, from 0 just after the bounce to 1
            // at up.
            float k = (e - impact - 4f) / (up - impact - 4);
            float ease = k * k * (3f - 2f * k); // smoothstep the climb
            pitch = net.minecraft.util.Mth.lerp(ease, 38f, 14f) + net.minecraft.util.Mth.sin(e * 0.35f) * 1.5f; // hunched-forward heaving
            roll = side * net.minecraft.util.Mth.lerp(k, 12f, 4f); yaw = 6f * side * (1f - k);
        } else {                                // standing again
            // Clamped, so any ticks beyond up + 12 hold the final upright pose.
            float k = net.minecraft.util.Mth.clamp((e - up) / 12f, 0f, 1f);
            float ease = k * k * (3f - 2f * k); // smoothstep back upright
            pitch = net.minecraft.util.Mth.lerp(ease, 14f, 0f); roll = side * net.minecraft.util.Mth.lerp(ease, 4f, 0f);
        }
        return new float[]{pitch, roll, yaw};
    }

    // Ticks since the fall began, or -1 when no fall is playing.
    private static int fallElapsed() { return variant == com.example.toddfang.chase.ChaseStamina.Variant.FALL && stumble > 0 ? stumbleLen - stumble : -1; }

    // Debug flag: while true, sprinting triggers the desperate run even when Todd isn't chasing.
    private static boolean forced = false;

    @SubscribeEvent
    public static void onClientCommands(net.minecraftforge.client.event.RegisterClientCommandsEvent e) {
        // Client-side, so the toggle works with cheats off.
        e.getDispatcher().register(net.minecraft.commands.Commands.literal("toddrun").executes(c -> {
            // Toggles client-only state and affects nothing on the server.
            forced = !forced;
            c.getSource().sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§6[run]§f the desperate run without Todd: " + (forced ? "ON (triggers when you sprint)" : "off")));
            // Returning 1 reports success to the command dispatcher.
            return 1;
        }));
    }

    @SubscribeEvent
    public static void onInput(net.minecraftforge.client.event.MovementInputUpdateEvent e) {
        // During the fall, movement and jump input are stripped.
        if (fallElapsed() < 0) return;
        // Cleared here so the input is empty before the player's movement reads it.
        e.getInput().forwardImpulse = 0; e.getInput().leftImpulse = 0;
        e.getInput().jumping = false;
        // The key flags are cleared along with the impulses, so anything reading the direction
        // keys from this input also sees nothing held.
        e.getInput().up = e.getInput().down = e.getInput().left = e.getInput().right = false;
    }

    /** Camera sway while running, heaving while winded, and stumble spikes on top. */
    @SubscribeEvent
    public static void onCamera(net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles e) {
        // Skips the whole hook when none of the three effects is active, leaving the vanilla
        // camera untouched.
        if (run < 0.01f && breath < 0.01f && stumble <= 0) return;
        if (!com.example.toddfang.ToddConfig.desperateRun.get()) return; // camera effects off
        if (com.rezero.authcore.cinema.client.CinemaClient.active()) return; // the cutscene owns the camera
        float partial = (float) e.getPartialTick();
        float s = stride(partial);              // synced to the run's footfalls
        float t = (clock + partial) / 20f;      // continuous breath clock
        // Sway follows the stride phase; the breath adds a slow heave.
        float roll  = net.minecraft.util.Mth.sin(s) * 3.2f * run + net.minecraft.util.Mth.sin(t * 0.9f) * 1.4f * breath;
        // |cos| makes the vertical bob peak twice per stride cycle, once per footfall, ranging
        // from −1.1 to +1.1 degrees at full run.
        float pitch = (net.minecraft.util.Mth.abs(net.minecraft.util.Mth.cos(s)) * 2.2f - 1.1f) * run
                + net.minecraft.util.Mth.sin(t * 2.1f) * 1.8f * breath + 3.0f * breath; // head-heaving breath
        float yaw   = net.minecraft.util.Mth.sin(s) * 0.9f * run;
        float[] st = stumbleAngles(partial);    // discrete slip spikes ride on top
        // The offsets are added to the angles already computed, so other camera modifiers are
        // preserved.
        e.setPitch(e.getPitch() + pitch + st[0]);
        e.setRoll(e.getRoll() + roll + st[1]);
        e.setYaw(e.getYaw() + yaw + st[2]);
    }

    /** FOV widens while running and narrows while winded. */
    @SubscribeEvent
    public static void onFov(net.minecraftforge.client.event.ComputeFovModifierEvent e) {
        if (!com.example.toddfang.ToddConfig.desperateRun.get()) return; // FOV effect off
        // Running widens; being winded squeezes the FOV back in.
        float k = (1f + 0.07f * run) * (1f - 0.05f * breath);
        // Leaves the modifier untouched when the factor is effectively 1, so idle frames don't
        // rewrite the event.
        if (Math.abs(k - 1f) > 1e-4f) e.setNewFovModifier(e.getNewFovModifier() * k);
    }

    // ---- running animation of the first-person hands -----------------------------------
    // Driven purely by the local player state, so it works with any held item.

    /** Bob and tilt the held item, or pump the bare arms, while the desperate run is up (or
     *  easing back down). */
    @SubscribeEvent
    public static void onHand(net.minecraftforge.client.event.RenderHandEvent e) {
        // From the fall's impact on, the hands are hidden.
        if (fallElapsed() >= 6) { e.setCanceled(true); return; }
        // Everything below runs for the main-hand event only; the off arm is drawn from here when
        // needed.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        if (run < 0.01f && breath < 0.01f && stumble <= 0) return;   // idle: vanilla renders
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer player = mc.player;
        if (player == null) return;

        float partial = e.getPartialTick();
        float s = stride(partial);                      // phase of the stride
        float t = (clock + partial) / 20f;              // continuous breath clock
        float fl = flail(partial);                      // the stumble's brief arm flail
        PoseStack pose = e.getPoseStack();

        // With an item, only the pose is offset and the event is left uncancelled, so vanilla
        // still draws the item with these transforms applied.
        if (!e.getItemStack().isEmpty()) {
            // Holding an item: side-sway and bob with the stride, a sag and tremble when winded,
            // and a lift plus a tilt during a stumble.
            pose.translate(
                    net.minecraft.util.Mth.sin(s) * 0.05f * run,
                    -net.minecraft.util.Mth.abs(net.minecraft.util.Mth.cos(s)) * 0.08f * run
                            - 0.060f * breath
                            + net.minecraft.util.Mth.sin(t * 2.1f) * 0.020f * breath            // tremble
                            + 0.12f * fl,
                    0f);
            pose.mulPose(Axis.ZP.rotationDegrees(net.minecraft.util.Mth.sin(s) * 4.0f * run + 12f * fl * side));
            return;
        }

        // Empty main hand: draw the arms ourselves — the main arm, and the off arm too when the
        // off hand is empty.
        e.setCanceled(true);
        net.minecraft.world.entity.HumanoidArm main = player.getMainArm();
        pumpArm(pose, e.getMultiBufferSource(), e.getPackedLight(), player,
                main, s, t, fl);
        // An off-hand item means vanilla's own off-hand event will draw that hand, so the off arm
        // is pumped only when the off hand is empty.
        if (player.getOffhandItem().isEmpty())
            pumpArm(pose, e.getMultiBufferSource(), e.getPackedLight(), player,
                    main.getOpposite(), s, t, fl);
    }

    // Brief arm flail around the stumble's impact.
    private static float flail(float partial) {
        if (stumble <= 0) return 0f;
        // Uses the same progress fraction as stumbleAngles but a fixed early peak at 0.25, scaled
        // by the seeded amp.
        return bump(net.minecraft.util.Mth.clamp(1f - (stumble - partial) / stumbleLen, 0f, 1f), 0.25f) * amp;
    }

    /** Draw one empty arm pumping with the run. */
    private static void pumpArm(PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buffers,
                                int light, net.minecraft.client.player.AbstractClientPlayer p,
                                net.minecraft.world.entity.HumanoidArm arm, float stride, float t, float flail) {
        // 1) the pump: swung forward/back with the stride, lowered when winded.
        boolean right = arm == net.minecraft.world.entity.HumanoidArm.RIGHT;
        // Mirrors every sideways translation and rotation, so one set of numbers serves both arms.
        float f = right ? 1f : -1f;
        // The left arm swings half a stride out of phase with the right.
        float swing = net.minecraft.util.Mth.sin(stride + (right ? 0f : 3.1415927f));
        // Only the forward half of the swing raises the arm.
        float up = (-0.42f + 0.36f * Math.max(0f, swing)) * run
                + (-0.5f + 0.03f * net.minecraft.util.Mth.sin(t * 2.1f)) * breath   // lowered, winded
                + 0.30f * flail;                                                      // raised at the slip
        // Every transform below stays inside this push/pop pair, so the shared pose stack is
        // unchanged when the second arm is drawn.
        pose.pushPose();
        pose.translate(f * (0.12f * run + 0.14f * flail), up, -0.12f * swing * run);
        pose.mulPose(Axis.XP.rotationDegrees(-22f * swing * run - 25f * flail));
        pose.mulPose(Axis.ZP.rotationDegrees(f * 30f * flail));

        // 2) place the arm model in first-person view.
        pose.translate(f * 0.64f, -0.6f, -0.72f);
        pose.mulPose(Axis.YP.rotationDegrees(f * 45.0f));

        // A fixed chain of placement transforms that positions the arm model in first-person view;
        // only the mirroring factor f varies per arm.
        pose.translate(f * -1f, 3.6f, 3.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(f * 120.0f));
        pose.mulPose(Axis.XP.rotationDegrees(200.0f));
        pose.mulPose(Axis.YP.rotationDegrees(f * -135.0f));
        pose.translate(f * 5.6f, 0.0f, 0.0f);
        // elbow flex: bent hard while running, relaxed during the flail
        float flex = Math.max(0.25f, run * (1.55f + 0.35f * swing)
                + breath * 0.45f - 0.90f * flail);
        RunLimbs.renderArm(pose, buffers, light, p, right, flex);
        pose.popPose();
    }

    /**
     * Starts at full; it only rises instantly and only falls slowly.
     */
    private static float ghost = 1f;  // "recent damage" marker: trails behind a fresh drop, crawls back
    private static int ghostHold = 0; // ticks the marker sits before descending

    private static void tickGhost() {
        // When stamina recovers, the ghost snaps up with it and its hold timer resets.
        if (shown >= ghost) { ghost = shown; ghostHold = 0; }     // healing/idle: ghost follows
        else if (ghost - shown > 0.004f) {                        // recent drain: hold, then crawl down
            // Waits 10 ticks and then moves 0.012 per tick; a drop from 0.8 to 0.5 stays visible
            // for 10 ticks, then takes 25 ticks to close.
            if (++ghostHold > 10) ghost = Math.max(shown, ghost - 0.012f);
        }
    }

    // Todd's axe sprite, swung down onto the bar on each stamina drop while chased.
    private static final net.minecraft.resources.ResourceLocation AXE =
            new net.minecraft.resources.ResourceLocation("toddfang", "textures/item/todd_axe.png");
    private static final int CHOP_IMPACT = 5;   // frame the blow lands and the bar drops
    private static final int CHOP_LEN = 18;     // frames of the whole chop
    /**
     * Frame counter of the chop sequence, advanced once per client tick by tickChop.
     */
    private static int chopT = -1;              // <0 idle, else sequence frame
    private static float chopFrom, chopTo;      // stamina fractions before/after the drop

    // A drop while he's chasing IS the chop — no event needed on the wire.
    private static void maybeChop(float before, float after) {
        // Only drops larger than 0.03 count, so the small steady drain while running doesn't
        // trigger a chop; from 0.50 to 0.46 would.
        if (chased && before - after > 0.03f) { chopFrom = before; chopTo = after; chopT = 0; }
    }

    private static void tickChop() {
        if (chopT < 0) return;
        // Pins the bar at the old value until the axe lands, overriding the smoothing in
        // onClientTick.
        if (chopT < CHOP_IMPACT) shown = chopFrom;    // hold the old value until impact
        else if (chopT == CHOP_IMPACT) shown = chopTo; // snap to the server's value
        // After frame 18 it returns to idle, and the normal smoothing takes over again.
        if (++chopT > CHOP_LEN) chopT = -1;
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post e) {
        // Nothing is drawn once the fade-out has nearly finished.
        if (alpha < 0.01f) return;
        // Hidden in a cutscene, and honours the client-side toggle.
        if (com.rezero.authcore.cinema.client.CinemaClient.active()) return;
        if (!com.example.toddfang.ToddConfig.staminaBar.get()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;

        GuiGraphics g = e.getGuiGraphics();
        float pt = e.getPartialTick();
        int w = g.guiWidth(), h = g.guiHeight();

        // Centred, up to 62% of the screen width, just above the hotbar (higher when armour shows).
        int len = Math.min(440, Math.round(w * 0.62f));
        int x0 = (w - len) / 2;
        // Raised by 10 pixels when the armour row is shown above the hotbar.
        int y  = h - 49 - (mc.player.getArmorValue() > 0 ? 10 : 0);
        int H  = 5;                                            // bar thickness

        float a = alpha;
        // ToddFear.beat() supplies the pulse value that modulates the frame flash, the fill colour
        // and the end caps.
        float beat = ToddFear.beat();

        // Exertion shake: a two-sine jitter on both axes, stronger the harder you work.
        float amp = 0.35f + 1.1f * exertion() + (stumble > 0 ? 1.3f : 0f) + (exhausted ? 0.6f : 0f);
        float tt = clock + pt;
        // The sine weights add up to 1, so |jx| never exceeds amp and |jy| never exceeds 0.6 ×
        // amp.
        float jx = amp * (net.minecraft.util.Mth.sin(tt * 2.9f) * 0.6f + net.minecraft.util.Mth.sin(tt * 7.3f + 1.3f) * 0.4f);
        float jy = amp * .6f * (net.minecraft.util.Mth.sin(tt * 3.7f + .7f) * 0.6f + net.minecraft.util.Mth.sin(tt * 9.1f) * 0.4f);
        // Everything up to the matching pop, chop included, shares the same jitter offset.
        g.pose().pushPose();
        g.pose().translate(jx, jy, 0f);

        // Frame: dark outer + a dark red inner ring, flashing when spent.
        g.fill(x0 - 2, y - 2, x0 + len + 2, y + H + 2, argb(0, 0.86f * a));
        g.fill(x0 - 1, y - 1, x0 + len + 1, y + H + 1,
                argb(exhausted ? lerp(0x3A0510, 0xE0203A, beat) : 0x3A0510, a));
        // Empty trough.
        g.fill(x0, y, x0 + len, y + H, argb(0x0B0708, 0.92f * a));

        float f = net.minecraft.util.Mth.clamp(shown, 0f, 1f);
        float gh = net.minecraft.util.Mth.clamp(ghost, 0f, 1f);
        // Fill and ghost edges are rounded to whole pixels from the clamped 0–1 fractions.
        int fill = Math.round(f * len);
        int ghostEnd = Math.round(gh * len);

        // Fill colour: darkens toward blood red as stamina falls; pulses hot while spent.
        int col = exhausted ? lerp(0xC8143C, 0xFF3A50, 0.4f + 0.4f * beat)
                : lerp(0x6E0A1E, 0xC8143C, f);
        // Under 30% the bar throbs with the heartbeat before the exhaustion flash.
        if (!exhausted && f < 0.30f) col = lerp(col, 0xFF3A50, 0.55f * beat);
        // Every colour channel is moved 30% toward white.
        int light = lerp(col, 0xFFFFFF, 0.3f); // top highlight of each cell

        // The bar in separate cells: each filled cell gets a lit top edge and a dark bottom edge;
        // the pale ghost shows recently lost stamina behind the fill.
        int N = 10;
        for (int i = 0; i < N; i++) {
            // Cell i spans from its rounded boundary + 1 to the next boundary − 1, leaving a
            // 2-pixel gap between cells; with len 298, cell 0 covers x0 + 1 to x0 + 29.
            int sx = x0 + Math.round(i * len / (float) N) + 1;
            int ex = x0 + Math.round((i + 1) * len / (float) N) - 1;
            // The fill is clipped to each cell, so a partially filled cell draws only up to the
            // live edge.
            int fe = Math.min(ex, x0 + fill);
            if (fe > sx) { g.fill(sx, y, fe, y + H, argb(col, a)); g.fill(sx, y, fe, y + 1, argb(light, a));
                g.fill(sx, y + H - 1, fe, y + H, argb(0x6E0A1E, a)); }
            // The ghost is drawn only between the fill edge and the ghost edge, within this cell.
            int gs = Math.max(sx, x0 + fill), ge = Math.min(ex, x0 + ghostEnd);
            if (ge > gs) g.fill(gs, y, ge, y + H, argb(0xE8C8B0, 0.78f * a)); // damage ghost
        }
        // A bright 1px line marks the live edge.
        if (fill > 0 && fill < len) g.fill(x0 + fill - 1, y, x0 + fill, y + H, argb(lerp(col, 0xFFFFFF, 0.45f), a));

        // Chunky little end caps, pulsing with fear.
        for (int side = -1; side <= 1; side += 2) {
            int cx = side < 0 ? x0 - 3 : x0 + len + 2;
            // Each step outward is one column shorter by a pixel at the top and at the bottom,
            // giving a stepped cap.
            for (int k = 0; k < 4; k++) { int x = cx + (side < 0 ? -k : k);
                // Only the second column is tinted and pulsing; the others are dark.
                int c = k == 1 ? 0xC8143C : 0; float ka = k == 1 ? a * (0.7f + 0.3f * beat) : 0.9f * a;
                g.fill(x, y - 2 + k, x + 1, y + H + 2 - k, argb(c, ka)); }
        }

        // Drawn inside the jittered pose so the axe shakes together with the bar.
        if (chopT >= 0) drawChop(g, x0, y, len, a, pt);

        g.pose().popPose();
    }

    // The chop: the axe swings down onto the new edge; at impact the lost piece of the bar falls
    // away with a few sparks, the bitten spot flashes, and the axe fades out.
    private static void drawChop(GuiGraphics g, int x0, int y, int len, float a, float pt) {
        float t = chopT + pt;
        // Pixel positions of the old and new fill edges, unrounded.
        float fromX = x0 + chopFrom * len, toX = x0 + chopTo * len;
        if (t >= CHOP_IMPACT) {
            float ft = t - CHOP_IMPACT;
            float fade = Math.max(0f, 1f - ft / 13f);
            // the cut-off chunk falls and spins away
            float fall = 0.2f * ft * ft;
            g.pose().pushPose();
            g.pose().translate((fromX + toX) / 2f, y + 2.5f + fall, 0f);
            g.pose().mulPose(Axis.ZP.rotationDegrees(ft * 5f));
            // Half the width of the lost piece, at least 1 pixel; a drop from 0.5 to 0.4 on a
            // 300-pixel bar gives 15.
            int half = Math.max(1, Math.round((fromX - toX) / 2f));
            g.fill(-half, -2, half, 3, argb(0xC8143C, a * fade));
            g.pose().popPose();
            // chip sparks: 5 pixels arcing off the new edge under gravity
            for (int i = 0; i < 5; i++) {
                float sx = toX + (1.2f + i * 0.5f) * ft;
                // Rises linearly and falls with a quadratic term; each spark gets a different
                // spread and lift from its index.
                float sy = y - (1.6f - i * 0.35f) * ft + 0.25f * ft * ft;
                g.fill(Math.round(sx), Math.round(sy), Math.round(sx) + 1, Math.round(sy) + 1,
                        argb(i % 2 == 0 ? 0xFF3A50 : 0xC8143C, a * fade));
            }
        }
        // the swing: eased, accelerating into the impact
        float swing = Math.min(1f, t / CHOP_IMPACT);
        // The squared ease makes the swing accelerate; at t = 2.5 swing is 0.5, giving 0.25 of the
        // way from −55 to 55, which is −27.5 degrees.
        float angle = net.minecraft.util.Mth.lerp(swing * swing, -55f, 55f);
        // the axe fades in quickly before the impact and fades out after it
        float axeA = t < CHOP_IMPACT ? Math.min(1f, t / 2f) : Math.max(0f, 1f - (t - CHOP_IMPACT) / 7f);
        // a short bright flash where it bit
        if (t >= CHOP_IMPACT && t < CHOP_IMPACT + 3) {
            float fl = 1f - (t - CHOP_IMPACT) / 3f;
            g.fill(Math.round(toX) - 2, y - 3, Math.round(toX) + 2, y + 5 + 3,
                    argb(0xFFE0E0, a * fl));
        }
        // pin the handle so the blade comes down at the new edge
        g.pose().pushPose();
        // The translate places the rotation pivot 21 pixels left of the new edge and 3 pixels
        // above the bar, so the rotation swings the blade onto the edge.
        g.pose().translate(toX - 21f, y - 3f, 0f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        RenderSystem.enableBlend();
        // The tint stays active until it is reset below.
        RenderSystem.setShaderColor(1f, 1f, 1f, axeA * a);   // fade via shader alpha
        // Draws the full 32×32 texture scaled into a 20×20 square above the pivot.
        g.blit(AXE, 0, -20, 20, 20, 0, 0, 32, 32, 32, 32);
        // Restores the shader colour, so later GUI draws aren't faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.pose().popPose();
    }

    private static int lerp(int a, int b, float t) {
        t = net.minecraft.util.Mth.clamp(t, 0f, 1f);
        // Each 8-bit channel is blended separately and truncated; halfway between 0 and 255 in a
        // channel gives 127.
        int r = (int) net.minecraft.util.Mth.lerp(t, (a >> 16) & 255, (b >> 16) & 255);
        int gg = (int) net.minecraft.util.Mth.lerp(t, (a >> 8) & 255, (b >> 8) & 255);
        int bb = (int) net.minecraft.util.Mth.lerp(t, a & 255, b & 255);
        return (r << 16) | (gg << 8) | bb;
    }

    private static int argb(int rgb, float alpha) {
        // The alpha is clamped to 0–255, so alpha 0.5 gives 127 and values above 1 saturate at
        // 255; only the low 24 bits of the colour are kept.
        return (net.minecraft.util.Mth.clamp((int) (alpha * 255), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }
}
