/*
 * Runs Todd's small idle behaviours each tick: a delayed main-hand swap set up by hold, path wear
 * near camp, and randomly spaced gestures gated by mode and activity. eyeContact and crouchBack
 * are driven from outside. The first alternates Legs.look between a player and a point beside
 * them; the second answers a crouch with a delayed bob decided through Loop and Bond, and may
 * record friendly evidence. All timing is kept as deadlines compared against the entity's tick
 * counter.
 */
package com.example.toddfang.todd;

import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Idle gestures, path wear around camp, delayed item swaps, eye contact, and
 * answering a player's crouch with a bob.
 */
public final class Manner {

    private final Todd todd;
    /**
     * Countdown to the next idle gesture, decremented only on idle ticks.
     */
    private int nextGesture = 200;

    /**
     * Tick at which eyeContact next flips between looking at the player and looking aside.
     */
    private int gazeFlip;
    private int bobReadyAt;
    private boolean lookingAway;
    private Vec3 aside = Vec3.f_82478_;
    @Nullable private ItemStack pending;
    private int swapAt;
    /**
     * Game day of the last stretch and yawn, so each plays at most once a day; -1 means not yet.
     */
    private long stretchedDay = -1, yawnedDay = -1;
    // Path wear: how often each block underfoot has been walked, near camp only.
    private final Map<Long, Integer> steps = new HashMap<>();

    Manner(Todd todd) { this.todd = todd; }

    void tick() {
        // Equip the pending item once its delay is up.
        if (pending != null && todd.f_19797_ >= swapAt) {
            todd.m_8061_(EquipmentSlot.MAINHAND, pending);
            pending = null;
        }

        // Idle only when truly free and quiet — never while eating, sleeping, moving or digging.
        Mode m = todd.mode();
        // Sampled every 10 ticks in ROUTINE before the idle gate, because wearPath needs him
        // moving and the gate rejects movement.
        if (m == Mode.ROUTINE && todd.f_19797_ % 10 == 0) wearPath();
        boolean idle = m == Mode.ROUTINE || m == Mode.WATCH || m == Mode.INTERCEPT;
        if (!idle || todd.isWerewolf() || todd.m_5803_()
                || todd.isEating() || todd.legs.moving() || todd.mobility.digging()) { return; }


        // The countdown pauses while busy and resumes when idle again.
        if (--nextGesture > 0) return;
        nextGesture = 120 + todd.m_217043_().m_188503_(300);   // erratic, not a metronome
        // Once a day each: a stretch in the morning, a yawn in the evening.
        long t = todd.m_9236_().m_46468_() % 24000, day = todd.m_9236_().m_46468_() / 24000;
        if (t < 2000 && stretchedDay != day) { stretchedDay = day; todd.playAction(Todd.Action.STRETCH); return; }
        if (t > 11500 && t < 14000 && yawnedDay != day) { yawnedDay = day; todd.playAction(Todd.Action.YAWN); return; }

        // Look around after hearing something; otherwise shift weight or check the axe.
        todd.playAction(todd.senses.heard ? Todd.Action.LOOK_AROUND
            : todd.m_217043_().m_188501_() < 0.65f ? Todd.Action.SHIFT_WEIGHT : Todd.Action.CHECK_AXE);
    }

    /** Grass walked on often near camp wears into a path. */
    private void wearPath() {
        // Counts only steps taken while moving on the ground within 40 blocks of camp.
        if (todd.camp == null || !todd.legs.moving() || !todd.m_20096_()
                || !todd.m_20183_().m_123314_(todd.camp, 40)) return;
        BlockPos under = todd.m_20183_().m_7495_();
        Level level = todd.m_9236_();
        // Only grass with air above gives way underfoot.
        if (!level.m_8055_(under).m_60713_(Blocks.f_50440_)
                || !level.m_8055_(under.m_7494_()).m_60795_()) return;
        // The sixth counted sample on the same block converts it and forgets its count.
        if (steps.merge(under.m_121878_(), 1, Integer::sum) >= 6) {
            steps.remove(under.m_121878_());
            level.m_7731_(under, Blocks.f_152481_.m_49966_(), 3);
        }
        // Past 2000 tracked blocks every count resets, so wear in progress is lost.
        if (steps.size() > 2000) steps.clear();   // bounded memory
    }

    /** Empty the hand, then hold {@code s} a few ticks later. Same item: nothing to do. */
    public void hold(ItemStack s) {
        // Compares against a queued item when there is one, so repeated calls for the same item
        // don't restart the delay.
        ItemStack cur = pending != null ? pending : todd.m_21205_();
        if (ItemStack.m_41656_(s, cur)) return;
        todd.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // If s.m_41619_() is true nothing is queued and the hand stays empty; otherwise tick
        // equips s six ticks later.
        pending = s.m_41619_() ? null : s;
        swapAt = todd.f_19797_ + 6;
    }

    /** Alternate meeting a player's gaze with glancing aside. Suspicion ties the
     *  eyes to them; trust gives them a moment off. */
    public void eyeContact(Player p) {
        if (todd.f_19797_ >= gazeFlip) {
            // Suspicion is divided by 100; non-server players count as no doubt.
            double doubt = p instanceof ServerPlayer sp ? Bond.of(sp).theory.suspicion() / 100.0 : 0;
            // Looks away only after a spell of looking at them and only with doubt under 0.7, so
            // at 0.7 or more every flip keeps the eyes on them.
            boolean turnAway = !lookingAway && doubt < 0.7;
            lookingAway = turnAway;
            if (turnAway) {
                // to is the flat offset toward the player; aside is 2.5 blocks along it, then 1.2
                // blocks sideways along the perpendicular (-z, x).
                Vec3 to = p.m_20182_().m_82546_(todd.m_20182_()).m_82542_(1, 0, 1);
                double side = todd.m_217043_().m_188499_() ? 1.2 : -1.2;      // left or right, by coin flip
                aside = todd.m_20182_().m_82549_(to.m_82541_().m_82490_(2.5))
                        .m_82520_(-to.m_82541_().f_82481_ * side, 0, to.m_82541_().f_82479_ * side);
                gazeFlip = todd.f_19797_ + 15 + todd.m_217043_().m_188503_(25);  // brief — he'd not keep looking
            } else gazeFlip = todd.f_19797_ + 50 + todd.m_217043_().m_188503_(70) + (int) (120 * doubt);
        }
        // Must be called every tick, because Legs clears look requests after each aim.
        if (lookingAway) todd.legs.look(aside); else todd.legs.look(p);
    }

    /** A player crouched at him: maybe bob back, and now and then note it as friendly. */
    void crouchBack(ServerPlayer p) {
        // The 80-tick cooldown starts whether or not a bob follows.
        if (todd.f_19797_ < bobReadyAt) return;
        bobReadyAt = todd.f_19797_ + 80;
        Bond b = Bond.of(p);
        ServerLevel level = (ServerLevel) todd.m_9236_();
        boolean answers = Loop.script(level, Loop.key("crouch"), b.nextSaid("crouch"))
                .chance(answerChance(b.intent.phase(), b.episodes.raw()));
        // The bond is saved right after nextSaid and the roll.
        b.save(p);
        if (answers)
            todd.delayed(12, () -> { if (!todd.mode().hostile) todd.playAction(Todd.Action.CROUCH_BOB); });
        // Friendly evidence is recorded at most once per 1200-tick window, whether or not he
        // bobbed.
        if (todd.senses.ready("crouch", 1200)) Bond.observe(p, Theory.Evidence.FRIENDLY_CROUCH);
    }

    /** Chance Todd answers a crouch with the bob, by phase: friends most, the wary
     *  sometimes, a lethal threat rarely; never while raw. */
    public static double answerChance(Intent.Phase phase, boolean raw) {
        // Raw returns 0 before the phase is considered.
        if (raw) return 0;
        return switch (phase) { case FRIEND -> 0.65; case WARY -> 0.35; case LETHAL -> 0.2; };
    }
}
