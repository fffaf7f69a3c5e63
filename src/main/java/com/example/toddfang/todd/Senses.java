/*
 * Turns one Todd's view of his current mark into flags that the rest of his behaviour reads. tick
 * runs every five ticks and works in order: distance and a smoothed velocity, a step of the graded
 * Sight core, hearing, the mark's gear and surroundings, then holder notices, Bond evidence and
 * the home. crouchWatch runs on its own and mirrors crouch spam. Hostile hearing and heardBlock
 * overwrite lastSeenAt with a fuzzed point. All counters and cooldowns drop by 5 per tick call, so
 * they count game ticks only while tick keeps that cadence.
 */
package com.example.toddfang.todd;

import com.example.toddfang.mind.Sight;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Claims;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Senses: what Todd perceives of his mark. Sight goes through the graded
 * {@link Sight} core (cone, line of sight, light, sneaking); a separate hearing
 * model points a hostile Todd at a fuzzed position of the noise. It also reads
 * the mark's gear and state, counts witnesses, feeds the learner with evidence
 * and notices the authority holders once each.
 */
public final class Senses {

    private final Todd todd;

    // ---- what a tick of watching produced ----
    public double dist = 999;          // gap in blocks from the mark
    public boolean toddSees;           // in line of sight and identified by Sight
    public boolean seenByMark;         // the mark sees Todd *now*
    public boolean markSprinting;
    public boolean markSneaking;
    public boolean markArmed;          // main hand OR off hand
    public boolean markAiming;         // drawing a bow, crossbow or trident while facing Todd
    public boolean markWeak;           // low health, or little armor and hurt
    public boolean markStrong;         // mostly diamond/netherite armor
    public boolean markInside;         // under a roof, low sky light
    public boolean witnesses;          // players, golems, villagers around
    public boolean night;
    public boolean underground;        // no sky above and well below sea level
    /**
     * Smoothed in tick as half the old value plus a tenth of the five-tick step, so a steady step
     * settles at a fifth of it: a 2-block step per pass converges to 0.4, the per-tick motion.
     */
    public Vec3 markVelocity = Vec3.f_82478_;
    /**
     * Holds either the mark's real position or, when a hostile Todd only heard it, a fuzzed guess
     * near it.
     */
    public Vec3 lastSeenAt = Vec3.f_82478_;
    public Vec3 lastSeenVel = Vec3.f_82478_;

    /** the graded vision core of this tick (see {@link Sight#identified()}). */
    public final Sight sight = new Sight();
    /** something is there but not identified yet. */
    public boolean noticing;

    /** where and when Todd last caught a clear enough glimpse of the mark. */
    public Vec3 glimpse = Vec3.f_82478_;
    /**
     * Starts at -100 so it lies before any real tick count until the first glimpse.
     */
    public int glimpseTick = -100;

    /** heard the mark even without seeing it */
    public boolean heard;
    public Vec3 heardAt = Vec3.f_82478_;
    public int heardTick = -1;
    /** hearing sensitivity multiplier */
    public static double HEARING = 1.0;
    /** the position of a loud noise the mark made, if any. Separate from the
     *  {@link #heard} ring. */
    @Nullable
    public Vec3 bigNoise;

    /** ticks left of having recently seen a building. */
    public int sawBuilding;

    /** whether the mark has been met, cached per tick. */
    public boolean markMet;

    /** how long he hasn't seen the mark */
    public int ticksUnseen;

    /**
     * Null until the first tick with a mark; it is kept while the mark is absent, so a mark that
     * comes back near its old spot resumes the old velocity.
     */
    private Vec3 prevPos;

    // ---- arc / recurrence cooldowns ----
    private final Map<String, Integer> cooldowns = new HashMap<>();
    /**
     * staring and aiming grow by 5 per pass and reset to 0 when their condition fails;
     * holderNotice is one counter shared by every holder in view.
     */
    private int staring, aiming, holderNotice;
    /** holders already noticed: barked at once, then not again. */
    private final Set<UUID> holders = new HashSet<>();
    /** "following me" tracking: distance at the previous check and the running score. */
    private double followDistPrev = -1;
    private int followScore;

    Senses(Todd todd) { this.todd = todd; }

    /** Todd already noticed this player as an authority holder. */
    public boolean knowsHolder(UUID id) { return holders.contains(id); }

    // ---- crouching ----
    // The last three crouch onsets; three within 40 ticks from a non-hostile Todd
    // get mirrored with manner.crouchBack.
    private final int[] crouches = new int[3];
    /**
     * Counts every crouch onset ever; the ring slot is crouchAt % 3.
     */
    private int crouchAt;
    private boolean wasCrouching;

    void crouchWatch() {
        net.minecraft.server.level.ServerPlayer p = todd.mark();
        if (p == null) return;
        boolean now = p.m_6144_();
        if (now && !wasCrouching) {
            // Stores the onset tick, then advances, so crouchAt % 3 now points at the oldest of
            // the last three onsets.
            crouches[crouchAt++ % 3] = todd.f_19797_;
            // Onsets at ticks 100, 120 and 135 give 135 - 100 = 35, within 40, so it counts as
            // spam; fewer than three onsets never do.
            boolean spam = crouchAt >= 3 && todd.f_19797_ - crouches[crouchAt % 3] <= 40
                        && !todd.mode().hostile;
            if (spam && !todd.isWerewolf() && dist < 24 && todd.m_142582_(p))
                todd.manner.crouchBack(p);
        }
        // Only a false-to-true change is an onset, so holding the crouch counts once.
        wasCrouching = now;
    }

    /** Whether the last crouch onset was within the past 40 ticks. */
    private boolean crouchSpamming() {
        // (crouchAt - 1) % 3 is the newest onset; this test is strict (< 40), unlike the <= 40 in
        // crouchWatch.
        return crouchAt > 0 && todd.f_19797_ - crouches[(crouchAt - 1) % 3] < 40;
    }

    /** once every 5 ticks: everything here is coarse. */
    void tick() {
        // Values may go below zero; ready treats anything not above 0 as ready, and keys are never
        // removed.
        cooldowns.replaceAll((k, left) -> left - 5);
        if (sawBuilding > 0) sawBuilding -= 5;
        net.minecraft.server.level.ServerPlayer p = todd.mark();
        // With no mark, every sight flag is cleared so stale perception can't carry over;
        // velocity, prevPos and the cooldowns keep their values.
        if (p == null) { dist = 999; noticing = false; seenByMark = false; toddSees = false; sight.reset(); return; }
        ServerLevel level = (ServerLevel) todd.m_9236_();
        dist = todd.m_20270_(p);

        // velocity: smoothed step between watches, reset on big jumps
        Vec3 pos = p.m_20182_();
        // A step measured under 9 is blended into the velocity; anything larger counts as a
        // teleport-like jump and zeroes it.
        if (prevPos != null && pos.m_82557_(prevPos) < 9) {
            markVelocity = markVelocity.m_82490_(0.5).m_82549_(pos.m_82546_(prevPos).m_82490_(0.1));
        } else markVelocity = Vec3.f_82478_;
        prevPos = pos;

        // sight: range from the light and sneaking, then line of sight
        double range = sightRange(level, p);
        // clear is the plain line of sight up to 64 blocks; los also needs dist under the
        // light-based range, e.g. a range of 22 hides a mark at 30 even with a clear line.
        boolean clear = dist < 64 && todd.m_142582_(p);           // line of sight within 64 blocks
        boolean los = dist < range && clear;
        // hearing: sprinting is loud, walking less, sneaking barely
        double earshot = (p.m_6144_() ? 3 : (p.m_20142_() ? 24 : (markVelocity.m_165924_() > 0.02 ? 12 : 0)))
                * HEARING;
        // Earshot is 3 sneaking, 24 sprinting, 12 walking and 0 standing, scaled by HEARING; with
        // no clear line a sprint drops to 14.4.
        if (!clear) earshot *= 0.6;                                // walls muffle the sound
        // heard is recomputed every pass, so it holds only while the mark keeps making noise in
        // range.
        heard = dist < earshot;
        // motion feeds the posture axis
        double moving = p.m_20142_() ? 1.0 : Math.min(1.0, markVelocity.m_165924_() / 0.28);
        // moving is 1.0 when sprinting, else speed / 0.28 capped at 1, e.g. 0.14 gives 0.5.
        sight.step(los, angleTo(p), dist, range, moving, todd.mode().hostile, 0.25);
        // identified alone is not enough: a lost line of sight clears toddSees even if Sight is
        // still certain.
        toddSees = los && sight.identified();
        noticing = !toddSees && sight.noticing();
        // a glimpse needs some certainty, not just line of sight
        if (los && sight.certainty() >= 0.20) { glimpse = pos; glimpseTick = todd.f_19797_; }
        if (toddSees) { lastSeenAt = pos; lastSeenVel = markVelocity; ticksUnseen = 0; }
        else {
            // Counts up by 5 per pass, so after 20 unseen passes it reads 100.
            ticksUnseen += 5;
            // a hostile Todd turns toward the sound, with an error
            if (heard && todd.mode().hostile) {
                // Capping at 40 keeps a heard mark from looking long lost, e.g. 200 becomes 40,
                // while lastSeenAt moves to the fuzzed point.
                lastSeenAt = fuzz(pos); heardAt = lastSeenAt; heardTick = todd.f_19797_;
                ticksUnseen = Math.min(ticksUnseen, 40);
            }
        }
        // Needs dist under 96 and Todd not veiled before the seenBy test with 25 runs.
        seenByMark = dist < 96 && !todd.veiled() && todd.seenBy(p, 25);

        // the mark's state and gear
        markSprinting = p.m_20142_();
        markSneaking = p.m_6144_();
        net.minecraft.world.item.ItemStack main = p.m_21205_();
        // Either hand counts, so a sword held in the off hand still sets markArmed.
        markArmed = isWeapon(main) || isWeapon(p.m_21206_());
        // Requires using one of the three ranged items and the narrower seenBy test with 6.0, so
        // drawing a bow while looking away is not aiming.
        markAiming = p.m_6117_()
                && (p.m_21211_().m_41720_() instanceof net.minecraft.world.item.BowItem
                    || p.m_21211_().m_41720_() instanceof net.minecraft.world.item.CrossbowItem
                    || p.m_21211_().m_41720_() instanceof net.minecraft.world.item.TridentItem)
                // only when the mark is facing Todd
                && todd.seenBy(p, 6.0);
        // With max health 20: under 8 is weak; under 12 also counts when the armor value is below
        // 4.
        markWeak = p.m_21223_() < p.m_21233_() * 0.4f
                || (p.m_21230_() < 4 && p.m_21223_() < p.m_21233_() * 0.6f);
        markStrong = strongGear(p);
        night = level.m_46462_();
        underground = !level.m_45527_(p.m_20183_()) && p.m_20186_() < level.m_5736_() - 8;
        // Excludes the underground case, so underground and markInside are never both true.
        markInside = !level.m_45527_(p.m_20183_().m_7494_()) && level.m_45517_(LightLayer.SKY, p.m_20183_()) < 8 && !underground;
        witnesses = hasWitnesses(level, p);

        markMet = Bond.of(p).met;

        // Runs every pass that has a mark, whether or not Todd sees it.
        noticeHolders(level);

        // ---- learning function: arcs + recurrence ----
        if (toddSees || seenByMark) evidence(p);
        else staring = aiming = 0;

        // ---- Bond: where the mark sleeps = the real home ----
        if (toddSees && dist < 48) learnHome(p);
    }

    /**
     * Light under 5 gives 22, under 9 gives 44, else 64; the sneak test scales by 0.6, and the
     * invisibility test caps at 8.
     */
    private double sightRange(ServerLevel level, net.minecraft.server.level.ServerPlayer p) {
        int light = level.m_46803_(p.m_20183_());
        double r = light < 5 ? 22 : light < 9 ? 44 : 64;          // less light, shorter sight
        if (p.m_6144_()) r *= 0.6;
        // an invisible mark is only seen up close
        if (p.m_20145_()) r = Math.min(r, 8.0);
        // Example: light 3 and sneaking gives 22 * 0.6 = 13.2.
        return r;
    }

    // ---- hearing ----

    /** A loud noise the mark made at {@code at}: stored in {@link #bigNoise}. */
    public void bigNoise(Vec3 at) { bigNoise = at; }

    /** A block sound heard at {@code at}: a hostile Todd turns toward it, fuzzed. */
    public void heardBlock(Vec3 at) {
        // Unlike tick hearing, this has no distance test: any block sound passed in moves
        // lastSeenAt for a hostile Todd.
        if (todd.mode().hostile) {
            lastSeenAt = fuzz(at); heardAt = lastSeenAt; heardTick = todd.f_19797_;
            ticksUnseen = Math.min(ticksUnseen, 40);
        }
    }

    /** The mark was spotted: lock sight on it if it's close or in line of sight. */
    public void spotted(net.minecraft.server.level.ServerPlayer p) {
        // Only the current mark counts; other players are ignored.
        if (p != todd.mark()) return;
        // Beyond 16 blocks a lock also needs line of sight; within 16 it needs neither.
        if (todd.m_20270_(p) > 16.0f && !todd.m_142582_(p)) return;
        // Locking the Sight core forces identification and sets lastSeenAt to the exact position,
        // not a fuzzed one.
        sight.lock();
        lastSeenAt = p.m_20182_();
        ticksUnseen = 0;
    }

    /**
     * The error is 0.15 times the square root of the measured gap, capped at 3: a gap of 100 gives
     * 1.5 blocks, and at 400 or more the cap applies.
     */
    private Vec3 fuzz(Vec3 at) {
        double err = Math.min(3.0, todd.m_20238_(at) > 0
                ? Math.sqrt(todd.m_20238_(at)) * 0.15 : 0.0);   // farther = vaguer
        // Uniform angle and a radius uniform in [0, err) shift only x and z, keeping the height.
        double a = todd.m_217043_().m_188500_() * Math.PI * 2;
        double r = todd.m_217043_().m_188500_() * err;
        return at.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
    }

    /** Angle in degrees between Todd's look and the mark's eyes. */
    private double angleTo(net.minecraft.world.entity.player.Player p) {
        // The dot product is clamped to [-1, 1] because rounding can push it past 1 and acos would
        // return NaN.
        Vec3 look = todd.m_20252_(1.0f).m_82541_();
        Vec3 to = p.m_146892_().m_82546_(todd.m_146892_());
        // When the two eye points coincide there is no direction, so 0 degrees is returned instead
        // of normalizing a zero vector.
        if (to.m_82556_() < 1e-6) return 0;
        return Math.toDegrees(Math.acos(
                Math.max(-1, Math.min(1, look.m_82526_(to.m_82541_())))));
    }

    /**
     * Any other non-spectator player within 28 counts; otherwise an iron golem within an 18-block
     * box, or a villager within 16 that is awake and has line of sight.
     */
    private boolean hasWitnesses(ServerLevel level, net.minecraft.server.level.ServerPlayer p) {
        for (net.minecraft.server.level.ServerPlayer o : level.m_6907_())
            if (o != p && !o.m_5833_() && o.m_20270_(p) < 28) return true;
        // an iron golem nearby, or an awake villager that can see the mark
        return !level.m_45976_(net.minecraft.world.entity.animal.IronGolem.class,
                p.m_20191_().m_82400_(18)).isEmpty()
              || !level.m_6443_(net.minecraft.world.entity.npc.Villager.class,
                p.m_20191_().m_82400_(16), v -> !v.m_5803_() && v.m_142582_(p)).isEmpty();
    }

    /**
     * An authority holder within reach and in sight gets barked at ONCE.
     * Cecilus gets his own bark.
     */
    private void noticeHolders(ServerLevel level) {
        // Each holder in range and sight adds 5 to the shared counter, so two holders in view
        // reach 30 twice as fast.
        for (net.minecraft.server.level.ServerPlayer o : level.m_6907_()) {
            if (holders.contains(o.m_20148_())) continue;
            if (o.m_20270_(todd) > 40 || !todd.m_142582_(o) || !Authority.holds(o)) continue;
            // count ticks of watching: the check runs every 5
            if ((holderNotice += 5) < 30) continue;
            // Once added a holder is skipped for good; the set never shrinks.
            holders.add(o.m_20148_());
            holderNotice = 0;
            Talk.bark(todd, o, Authority.cecilus(o) ? "cecilus.seen" : "authority");
        }
    }

    // ---- the heart: arcs (delta) ----

    /** one-shot evidence: fires and goes into cooldown so it isn't spammed. */
    boolean ready(String key, int every) {
        // The first call for a key fires at once, then blocks it for every ticks; e.g. stare with
        // 800 fires at most once per 160 passes.
        if (cooldowns.getOrDefault(key, 0) > 0) return false;
        cooldowns.put(key, every);
        return true;
    }

    /**
     * Only called when Todd sees the mark or the mark sees Todd.
     */
    private void evidence(net.minecraft.server.level.ServerPlayer p) {
        Mode mode = todd.mode();
        boolean social = mode == Mode.APPROACH || mode == Mode.TALK || mode == Mode.ROUTINE
                || mode == Mode.WATCH || mode == Mode.VISIT;

        // STARE: sustained watching at 10-60 blocks (not during conversation)
        staring = seenByMark && dist > 10 && dist < 60 && mode != Mode.TALK ? staring + 5 : 0;
        // 60 means twelve straight passes of being watched from 10 to 60 blocks.
        if (staring >= 60 && ready("stare", 800))
            Bond.observe(p, Theory.Evidence.STARING);

        // sneaking close, unless it's just repeated crouching
        if (markSneaking && toddSees && dist < 14 && mode != Mode.TALK
                && !crouchSpamming() && ready("sneak", 600))
            Bond.observe(p, Theory.Evidence.SNEAKING_NEAR);

        // armed up close while Todd is approaching or talking
        if (markArmed && dist < 6 && (mode == Mode.TALK || mode == Mode.APPROACH)
                && ready("weapon", 900))
            Bond.observe(p, Theory.Evidence.WEAPON_OUT_NEAR);

        // aiming at him with a bow/crossbow/trident
        aiming = markAiming && dist < 40 ? aiming + 5 : 0;
        // 10 means two consecutive passes of aiming within 40 blocks.
        if (aiming >= 10 && ready("aim", 600))
            Bond.observe(p, Theory.Evidence.AIMED_AT_ME);

        // geared up, in a social mode
        if (markStrong && social)
            if (ready("gear", 12000)) Bond.observe(p, Theory.Evidence.STRONG_GEAR);

        // looking weak, in a social mode
        if (markWeak && social)
            if (ready("weak", 3600)) Bond.observe(p, Theory.Evidence.LOOKS_WEAK);

        // being FOLLOWED persistently while Todd walks his routine or leaves
        if ((mode == Mode.ROUTINE || mode == Mode.LEAVE) && todd.legs.moving() && dist > 8 && dist < 40) {
            // keeping pace: the gap doesn't grow and the mark is moving
            if (followDistPrev > 0 && dist < followDistPrev + 1.5
                    && markVelocity.m_165924_() > 0.02)
                followScore += 5;
            else followScore = Math.max(0, followScore - 10);
            // Gaining 5 per pass needs 80 paced passes from zero; each lost pass costs 10, and
            // leaving the mode costs 5.
            if (followScore >= 400 && ready("follow", 1200)) {
                followScore = 0;
                Bond.observe(p, Theory.Evidence.FOLLOWING_ME);
                todd.brain.caughtFollowing = true;
                // following contradicts a claim that the mark would leave
                Claims.contradicted(p, Claims.Claim.WILL_LEAVE);
            }
        } else followScore = Math.max(0, followScore - 5);
        // Updated on every evidence call, so the pace test compares with the last pass that saw
        // the mark.
        followDistPrev = dist;
    }

    /** Learns the mark's home from its spawn bed when the mark is seen near it. */
    private void learnHome(net.minecraft.server.level.ServerPlayer p) {
        net.minecraft.core.BlockPos bed = p.m_8961_();
        // The bed only counts in the level the mark stands in.
        if (bed == null || p.m_8963_() != p.m_9236_().m_46472_()) return;
        if (!p.m_20183_().m_123314_(bed, 8)) return;     // the mark must be at the bed
        Bond bond = Bond.of(p);
        // A known home within 4 of the bed is the same home: only the home_seen flag is set, and
        // saved once.
        if (bond.home != null && bond.home.m_123314_(bed, 4)) {
            if (!bond.flag("home_seen")) { bond.setFlag("home_seen", true); bond.save(p); }
            return;
        }
        // A bed more than 4 from the stored home replaces it.
        bond.home = bed;
        // a new home after the mark said it was only passing: caught lying
        bond.setFlag("home_seen", true);
        // said_passing is read and cleared before saving, so one claim can be caught only once.
        boolean lied = bond.flag("said_passing");
        bond.setFlag("said_passing", false);
        bond.save(p);
        if (lied) Bond.observe(p, Theory.Evidence.CAUGHT_LYING);
    }

    // ---- predicted position ----

    /** Predicts where the mark will be in {@code ticks}, horizontally. */
    public Vec3 predict(net.minecraft.server.level.ServerPlayer p, int ticks) {
        Vec3 v = markVelocity;
        // Velocities above the threshold are rescaled to length 0.6; over 20 ticks the prediction
        // moves at most 12 blocks.
        if (v.m_82556_() > 0.36) v = v.m_82541_().m_82490_(0.6); // cap the speed
        return p.m_20182_().m_82520_(v.f_82479_ * ticks, 0, v.f_82481_ * ticks);
    }

    /** weapons: sword, axe, bow, crossbow or trident. */
    public static boolean isWeapon(net.minecraft.world.item.ItemStack s) {
        // Only the item's class matters, so any subclass of these items also counts.
        return s.m_41720_() instanceof net.minecraft.world.item.SwordItem
                || s.m_41720_() instanceof net.minecraft.world.item.AxeItem
                || s.m_41720_() instanceof net.minecraft.world.item.BowItem
                || s.m_41720_() instanceof net.minecraft.world.item.CrossbowItem
                || s.m_41720_() instanceof net.minecraft.world.item.TridentItem;
    }

    private static boolean strongGear(net.minecraft.world.entity.player.Player p) {
        int strong = 0;
        for (net.minecraft.world.entity.EquipmentSlot s : new net.minecraft.world.entity.EquipmentSlot[]{
                net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
            if (p.m_6844_(s).m_41720_() instanceof net.minecraft.world.item.ArmorItem a
                    && (a.m_40401_() == net.minecraft.world.item.ArmorMaterials.DIAMOND
                        || a.m_40401_() == net.minecraft.world.item.ArmorMaterials.NETHERITE)) strong++;
        }
        // At least three of the four armor slots must be diamond or netherite; mixed material
        // still counts.
        return strong >= 3;
    }
}
