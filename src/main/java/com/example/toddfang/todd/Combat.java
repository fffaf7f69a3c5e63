/*
 * Plans and lands Todd's melee strokes, applies his blows, and turns body injuries into a speed
 * penalty. swingAt declares a stroke and records its move, victim id, landing tick and cooldown
 * tick; tick() lands the stroke once that tick arrives and then calls into Todd's attack, which
 * reaches hit() while the landing flag is set. The flag tells hit() whether the wind-up animation
 * already played. sweepBoth and executeFromBehind are scripted kills that skip the wind-up. The
 * injury bits are cached and read both by stroke choice and by the speed penalty in tickInjuries.
 */
package com.example.toddfang.todd;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.talk.Talk;
import com.rezero.authcore.voxel.common.VoxelBodies;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Todd's fighting: reach, committed strokes, the sweep, the execution from
 * behind, and the slowdown from injuries.
 *
 * <p>A swing is a committed stroke: it is declared now and lands after its
 * wind-up, and a foe who slipped out of reach by then is simply missed.</p>
 */
public final class Combat {

    private final Todd todd;

    /** The one thing the fighter has decided to kill right now, or null. */
    @Nullable private LivingEntity target;

    // one committed stroke pending, held as the move and who it is aimed at, so a
    // stroke in the air lands even if the target has already changed
    private Strike pending;
    /**
     * The previous declared stroke, passed to Strike.choose so the next choice can depend on it.
     */
    private Strike last;
    /**
     * Tick on which the pending stroke lands; -1 means no stroke is in the air, which ready() and
     * tick() both test.
     */
    private int landAt = -1;
    /**
     * Earliest tick at which a new stroke may be declared; it is set past landAt, so the cooldown
     * starts only after the landing.
     */
    private int readyAt;
    /**
     * The victim is kept by id and looked up again at landing, so a victim that is gone or dead by
     * then is dropped rather than hit.
     */
    private UUID pendingTarget;
    /** True only while tick() is landing a stroke; suppresses the extra chop animation in hit. */
    private boolean landing;

    Combat(Todd todd) {
        this.todd = todd;
    }

    @Nullable
    public LivingEntity target() {
        return target;
    }

    /**
     * Passes the same value on to Todd so both stay in step; null clears both.
     */
    public void setTarget(@Nullable LivingEntity t) {
        this.target = t;
        todd.m_6710_(t);
    }

    /**
     * Both conditions are needed: no stroke may be in the air, and the cooldown after the last
     * landing must have run out.
     */
    public boolean ready() {
        return landAt < 0 && todd.f_19797_ >= readyAt;
    }

    /** Half of both widths plus the weapon's reach; the werewolf reaches a little further. */
    public double reach(LivingEntity victim) {
        // Example: two bodies 0.6 wide give 0.3 + 0.3 + 2.0 = 2.6 for the human, or 2.8 for the
        // wolf.
        return todd.m_20205_() * 0.5 + victim.m_20205_() * 0.5 + (todd.isWerewolf() ? 2.2 : 2.0);
    }

    /**
     * Commits a stroke. Returns true when a swing was actually declared. Only
     * possible when ready and within reach; the stroke lands after its wind-up,
     * and a cooldown follows before the next one.
     */
    public boolean swingAt(LivingEntity victim) {
        // Declaring allows 0.6 beyond reach, so in the example above a victim 3.1 away can still
        // be swung at.
        if (!ready() || todd.m_20270_(victim) > reach(victim) + 0.6) return false;
        int lead;
        if (todd.isWerewolf()) {
            // the wolf picks a move and plays its animation; each move has its own wind-up
            String move = wolfMove(victim);
            todd.triggerWolfAnim(move);
            pending = Strike.SLASH;
            // Wind-up in ticks per move; the bite is fastest, the smash slowest, and any other
            // move takes 8.
            lead = switch (move) { case "bite" -> 6; case "claw" -> 5; case "smash" -> 9; default -> 8; };
            lastWolfMove = move;
        } else {
            pending = Strike.choose(todd, victim, last, injuryBits());
            if (pending == null) return false;      // no strike available
            todd.playAction(pending.action);
            lead = pending.windup;
        }
        last = pending;
        pendingTarget = victim.m_20148_();
        // Example: declared on tick 100 with a 6-tick bite, the stroke lands on tick 106 and the
        // wolf is ready again on tick 116; the human instead adds 14 ticks plus a random extra.
        landAt = todd.f_19797_ + lead;
        readyAt = landAt + (todd.isWerewolf() ? 10 : 14 + todd.m_217043_().m_188503_(8));
        return true;
    }

    /** The wolf's move: a random roll, leaning to the bite when the prey is weak or swimming. */
    private String wolfMove(LivingEntity victim) {
        float r = todd.m_217043_().m_188501_();
        boolean weak = victim.m_21223_() < victim.m_21233_() * 0.45f
                || victim.m_20089_() == Pose.SWIMMING;
        // weak prey is bitten more often; otherwise bite, claw, attack or smash
        if (weak && r < 0.55f) return "bite";
        // For healthy prey the split is 28% bite, 28% claw, 28% attack and 16% smash.
        if (r < 0.28f) return "bite";
        if (r < 0.56f) return "claw";
        if (r < 0.84f) return "attack";
        return "smash";
    }

    /**
     * Only wolf swings update this; hit() reads it to size the bleed.
     */
    private String lastWolfMove = "";

    /** Walks the goal into reach and decides whether there is a reason to swing. */
    public void engage(LivingEntity foe) {
        setTarget(foe);
        double d = todd.m_20270_(foe);
        // Runs while out of reach and stands still once inside it, so Todd does not push into the
        // foe.
        if (d > reach(foe)) todd.legs.follow(foe, Legs.Pace.RUN, 1.2);
        else todd.legs.stop();
        todd.legs.look(foe);
        // Engage asks for a swing only within reach + 0.3, tighter than the + 0.6 that swingAt
        // itself allows.
        if (d <= reach(foe) + 0.3) swingAt(foe);
    }

    /**
     * One sweeping cut that kills the foe outright, followed by the execution of
     * the player from behind.
     */
    public void sweepBoth(ServerPlayer player, LivingEntity foe) {
        todd.playAction(Todd.Action.SWEEP);
        todd.m_9236_().m_5594_(null, todd.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2f, 0.8f);
        // more damage than the foe has health left
        foe.m_6469_(todd.m_269291_().m_269333_(todd), foe.m_21223_() + 1.0f);
        executeFromBehind(player);
    }

    void tick() {
        tickInjuries();
        // Nothing happens until the landing tick arrives.
        if (landAt < 0 || todd.f_19797_ < landAt) return;
        Strike s = pending;
        // Cleared before the checks below, so a stroke that is dropped is not tried again on the
        // next tick.
        landAt = -1;
        if (s == null || !(todd.m_9236_() instanceof ServerLevel level)) return;
        Entity e = level.m_8791_(pendingTarget);
        if (!(e instanceof LivingEntity victim) || !victim.m_6084_()) return;
        // the foe stepped out of reach during the wind-up: the stroke whiffs
        if (todd.m_20270_(victim) > reach(victim) + 0.8) {
            level.m_5594_(null, todd.m_20183_(), SoundEvents.f_12318_, SoundSource.HOSTILE, 0.8f, 0.9f);
            return;
        }
        // declare the move's own path, then let the engine land it; the
        // declaration is cleared on either exit so it can only ever cover this stroke
        Vec3 face = new Vec3(victim.m_20185_() - todd.m_20185_(), 0, victim.m_20189_() - todd.m_20189_());
        // When the two stand at the same horizontal spot, the facing comes from Todd's yaw instead
        // of normalising a zero vector.
        face = face.m_82556_() < 1.0e-6 ? Vec3.m_82498_(0, todd.m_146908_()) : face.m_82541_();
        Vec3 dir = s.worldDirection(face);
        Vec3 aim = s.aimPoint(victim, face);
        // The declared path is a 2.4-long segment centred on the aim point and running along the
        // move's direction.
        VoxelBridge.declareStrike(todd, aim.m_82546_(dir.m_82490_(1.2)), aim.m_82549_(dir.m_82490_(1.2)));
        // Set for the duration of the attack call only; the finally block resets it even if the
        // attack throws.
        landing = true;
        try { todd.m_7327_(victim); }
        finally { landing = false; VoxelBridge.clearStrike(todd); }
    }

    /**
     * Handles Todd hurting an entity. Players in creative or spectator mode and
     * players Todd avoids are left alone. Returns false when the blow did not land.
     */
    boolean hit(Entity entity) {
        if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        if (entity instanceof ServerPlayer sp && Authority.avoids(todd, sp)) return false;
        // a hit not landed through tick() had no wind-up animation, so chop now
        if (!landing && !todd.isWerewolf()) todd.playAction(Todd.Action.CHOP);
        // A raised shield is knocked down: 5 s of cooldown, the block is released
        // and the shield-break event is sent. The blow still goes through.
        if (entity instanceof ServerPlayer sp && sp.m_6117_()
                && sp.m_21211_().m_150930_(Items.f_42740_)) {
            sp.m_36335_().m_41524_(Items.f_42740_, 100);
            sp.m_5810_();
            todd.m_9236_().m_7605_(sp, (byte) 30);
        }
        boolean cut = todd.superHurtTarget(entity);
        // A failed hit returns before the sound, the bleed and the bark.
        if (!cut) return false;
        todd.m_9236_().m_5594_(null, todd.m_20183_(),
                todd.isWerewolf() ? SoundEvents.f_12357_ : SoundEvents.f_12317_,
                SoundSource.HOSTILE, 1.0f, todd.isWerewolf() ? 0.7f : 0.9f);
        // pending is never cleared after landing, so this sees the stroke that was last declared;
        // wolf strokes are always SLASH.
        if (entity instanceof ServerPlayer h && (pending == null || pending.edged)) {
            // edged strokes bleed; the wolf bleeds harder, and a bite hardest and longest
            boolean biting = todd.isWerewolf() && "bite".equals(lastWolfMove);
            // Bite: 240 ticks at amplifier 2; other wolf moves: 160 ticks at amplifier 1; the
            // human: 160 ticks at amplifier 0.
            h.m_7292_(new MobEffectInstance(ToddItems.BLEED.get(),
                    20 * (biting ? 12 : 8), biting ? 2 : (todd.isWerewolf() ? 1 : 0), false, true, true));
        }
        // an occasional bark
        if (entity instanceof ServerPlayer t && todd.m_217043_().m_188501_() < 0.2f)
            Talk.bark(todd, t, "hit");
        return true;
    }

    /** Kills the player with a chop from behind. */
    public void executeFromBehind(ServerPlayer player) {
        todd.playAction(Todd.Action.CHOP);   // the finishing stroke at the neck
        todd.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.2f, 0.7f);
        ((ServerLevel) todd.m_9236_()).m_8767_(ParticleTypes.f_123798_,
            player.m_20185_(), player.m_20188_(), player.m_20189_(), 6, .2, .2, .2, 0.1);
        // the strike is declared as a downward cut through the player's head
        Vec3 face = player.m_20182_().m_82546_(todd.m_20182_())
            .m_82542_(1, 0, 1).m_82541_();
        Vec3 aim = player.m_146892_();
        // The cut runs from 0.6 above the eyes and 0.6 on Todd's side down to 0.4 below them and
        // 0.6 past them.
        VoxelBridge.declareStrike(todd, aim.m_82520_(0, 0.6, 0).m_82546_(face.m_82490_(0.6)),
            aim.m_82549_(face.m_82490_(0.6)).m_82520_(0, -0.4, 0));
        try {
            // no absorption, no invulnerability frames; if he still lives, a second blow finishes him
            player.m_7911_(0);
            player.f_19802_ = 0;
            // At least 200, or ten times the player's maximum health when that is larger; 20
            // maximum health gives 200.
            player.m_6469_(todd.m_269291_().m_269333_(todd), Math.max(200, player.m_21233_() * 10));
            // The second blow uses a different damage source and the largest float, for a player
            // who survived the first.
            if (player.m_6084_())
                player.m_6469_(todd.m_269291_().m_287172_(), Float.MAX_VALUE);
        } finally { VoxelBridge.clearStrike(todd); }
    }

    // ----- injuries -------------------------------------------------------------

    /** Injury bits of Todd's voxel body, re-read at most every 5 ticks. */
    private int injuryBits, injuryCheck = -100;

    public int injuryBits() {
        // Refreshes when 5 ticks have passed or when the tick counter has gone back below the last
        // check; the -100 start makes the first call always read.
        if (todd.f_19797_ - injuryCheck >= 5 || todd.f_19797_ < injuryCheck) {
            injuryCheck = todd.f_19797_;
            injuryBits = VoxelBodies.injuries(todd);
        }
        return injuryBits;
    }

    /** Bits 0-1 disable the axe hand, bits 2-3 the knife hand. */
    public boolean axeHandDown() { return (injuryBits() & 0b0011) != 0; }
    public boolean knifeHandDown() { return (injuryBits() & 0b1100) != 0; }

    /**
     * A fixed id lets the same modifier be found and removed before it is rewritten.
     */
    private static final UUID INJURY_SPEED = UUID.fromString("3b0f6f6e-62d1-4a2c-9a52-7c0e4e1c9d11");
    /**
     * -1 never equals a bit set read from the body, so the first pass always writes the modifier.
     */
    private int appliedInjuries = -1;

    /** Turns the injury bits into a movement-speed penalty, rewritten every
        10 ticks when the bits have changed. */
    private void tickInjuries() {
        // Runs on ticks that are multiples of 10 only.
        if ((todd.f_19797_ % 10) != 0) return;
        int bits = injuryBits();
        if (bits == appliedInjuries) return;
        appliedInjuries = bits;
        double factor = 1.0;
        // Bits 4 and 6 cost 0.25 each, bits 5 and 7 cost 0.50 each; bits 4 and 5 together leave
        // 0.25, so speed is multiplied by 0.25.
        if ((bits & 0b0001_0000) != 0) factor -= 0.25;
        if ((bits & 0b0100_0000) != 0) factor -= 0.25;
        if ((bits & 0b0010_0000) != 0) factor -= 0.50;
        if ((bits & 0b1000_0000) != 0) factor -= 0.50;
        AttributeInstance a = todd.m_21051_(Attributes.f_22279_);
        if (a == null) return;
        // The old modifier is always removed first, so at most one is applied and healed bits
        // restore full speed.
        a.m_22120_(INJURY_SPEED);
        if (factor < 1.0)
            a.m_22118_(new AttributeModifier(
                    INJURY_SPEED, "todd injuries", Math.max(0.08, factor) - 1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
