/*
 * Runs Todd's think-cycle against one chosen player. tick() picks a mark, ages that player's Bond
 * counters, advances intent and pacing and saves the bond; only in a calm mode does it then call
 * decide(). decide() walks a fixed priority ladder in which the first matching case starts a mode
 * and act through go() and returns, with encounter(), beat() and wolf() handling the pacing-driven
 * cases. bigKillUntil and talkCooldownUntil are deadlines compared against Todd's tick count; they
 * are set by bigKillWitnessed() and talked() and read by decide() and mayTalkOnClick().
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.act.Act;
import com.example.toddfang.todd.act.AmbushAct;
import com.example.toddfang.todd.act.ApproachAct;
import com.example.toddfang.todd.act.ArsonAct;
import com.example.toddfang.todd.act.CompanionAct;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.InterceptAct;
import com.example.toddfang.todd.act.ShadowAct;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.Claims;
import com.example.toddfang.world.Grace;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.Tracks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * The brain. Each think-cycle it picks a mark, updates the bond with that
 * player and decides what Todd does next.
 *
 * <p>Decisions in one line: Authority close -> flee; player far (and he
 * can't see me) -> relocate; werewolf -> wolf clock; BANDAGED -> always
 * lethal; caught following -> approach; after a big kill -> ambush;
 * fighting a threat -> COMPANION; encounter due -> scheme; beat due ->
 * signal; otherwise shadow when an encounter is close.
 */
public final class Brain {

    private final Todd todd;
    /**
     * Tick deadline for the after-victory ambush; zero until a big kill is witnessed.
     */
    private int bigKillUntil;
    /**
     * Tick deadline before which clicking him cannot open a conversation.
     */
    private int talkCooldownUntil;
    /** Caught him "following": next cycle he approaches to check and to react. */
    boolean caughtFollowing;
    /**
     * Text of the latest choice. go() overwrites it, and so do the branches that choose to do
     * nothing.
     */
    public String lastDecision = "-";
    /** His reason for what he's doing. */
    public String motive = "living his life";
    /** A deferred opinion, spoken once he sees the player nearby. */
    @Nullable
    public String pendingOpinion;
    /** The act decide() chose; it starts once the bond is saved, so what it saves is kept. */
    @Nullable
    private Runnable chosen;

    Brain(Todd todd) {
        this.todd = todd;
    }

    /** One think-cycle: pick a mark, update state, decide scheme/beat. */
    void tick() {
        // Each call advances the bond counters and the pacing by 20, treating one call as 20 game
        // ticks.
        ServerLevel level = (ServerLevel) todd.m_9236_();
        ServerPlayer player = pickMark(level);
        if (player == null) return;
        Bond bond = Bond.of(player);
        // Whole days since world start. Example: a day time of 50000 gives day 2.
        long day = level.m_46468_() / 24000L;

        Chronicle chronicle = Chronicle.get();
        int pressure = chronicle == null ? 0 : chronicle.pressure(day);

        // Decay and the intent update both use 2/120 as the step for one cycle.
        bond.theory.decay(2.0 / 120.0);
        if (bond.met) bond.knownTicks += 20;
        if (bond.knowsCooldown > 0) bond.knowsCooldown--;
        if (bond.opinionCooldown > 0) bond.opinionCooldown--;

        // now and then read the player's tracks
        if (todd.f_19797_ % 40 == 0 && bond.met) Tracks.read(todd, player);

        Intent.Phase was = bond.intent.phase();
        bond.intent.update(bond.theory, 2.0 / 120.0, bond.talks, bond.knownMinutes(), pressure);
        // Only the transition into LETHAL hastens the pacing, so the plan stream is consulted once
        // per change rather than every cycle.
        if (was != Intent.Phase.LETHAL && bond.intent.phase() == Intent.Phase.LETHAL) {
            bond.pacing.hasten(Loop.plan(level, 3));
        }
        // The first cycle starts the pacing from the friendly random stream.
        if (!bond.pacing.started()) bond.pacing.arrived(Loop.friendly(level, 1));
        bond.pacing.tick(20);
        bond.episodes.tick(20);

        Mode mode = todd.mode();
        // Saved before any decision, so the counters persist even when decide() is skipped below.
        bond.save(player);
        Claims.tick(todd, player);

        // A deferred opinion waits until he sees the player within 24 blocks, then fires once.
        if (pendingOpinion != null && todd.senses.toddSees && todd.senses.dist < 24) {
            Opinion.fire(todd, player, pendingOpinion);
            pendingOpinion = null;
        }
        // Decisions are skipped outside calm modes, while the current mode is 60 or younger and
        // during a scene, so an active act is not replaced.
        if (!mode.calm() || todd.director.modeAge() <= 60 || Scenes.playing(player)) return;
        // decide AFTER the update above, on the freshly saved bond
        Bond fresh = Bond.of(player);
        decide(level, player, fresh);
        fresh.save(player);
        if (chosen != null) { Runnable r = chosen; chosen = null; r.run(); }
    }

    /**
     * Keeps the current mark while that player is in this level and within 320 blocks, without
     * re-scoring anyone.
     */
    private ServerPlayer pickMark(ServerLevel level) {
        ServerPlayer last = todd.mark();
        if (last != null && last.m_9236_() == level && last.m_20270_(todd) < 320.0f) return last;
        ServerPlayer best = null;
        double bestScore = Double.MAX_VALUE;
        for (ServerPlayer p : level.m_6907_()) {
            // Spectators never qualify, and creative players qualify only when tagged todd_test.
            if (p.m_5833_() || (p.m_7500_() && !p.m_19880_().contains("todd_test"))) continue;
            double d = p.m_20270_(todd);
            if (d > 320.0) continue;
            // Lower score wins. Example: an RBD holder 100 blocks away scores -100 and beats a
            // plain player at 30. A known Authority at 10 scores 1010 and is chosen only if no one
            // else is in range.
            double score = d - (Authority.holdsRbd(p) ? 200 : 0) + (Authority.avoids(todd, p) ? 1000 : 0);
            if (score < bestScore) { bestScore = score; best = p; }
        }
        if (best != null && best != last) {
            ToddFangMod.LOGGER.info("[Todd] il suo giocatore ora e' {}", best.m_7755_().getString());
        }
        todd.setMark(best);
        return best;
    }

    /**
     * Checks run strictly in order and the first match returns, so an earlier case always
     * overrides every later one.
     */
    private void decide(ServerLevel level, ServerPlayer player, Bond bond) {
        Senses s = todd.senses;

        // 1) the Authority: retreat, do not touch
        if (Authority.avoids(todd, player)) {
            // Between 24 blocks and any farther distance he does nothing at all, yet still
            // returns, so no other case runs while this player is avoided.
            if (s.dist < 24.0) go(Mode.FLEE, new FleeAct(todd, player), "an Authority too close");
            return;
        }

        // 2) player far and not looking at him: relocate near the player
        if (s.dist > 160.0 && !s.seenByMark) {
            // He is woken first, then moved.
            if (todd.m_5803_()) todd.m_5796_();
            Arrival.relocateNear(todd, player);
            return;
        }

        // 3) werewolf: the wolf's own clock
        if (todd.isWerewolf()) { wolf(level, player, bond, Loop.plan(level, 2)); return; }

        // 4) BANDAGED: always lethal now
        Intent.Phase phase = todd.isBandaged() ? Intent.Phase.LETHAL : bond.intent.phase();
        // FRIEND draws from the friendly stream and the other phases from the plan stream. This
        // rng later feeds encountered() and the scheme choice.
        Rng rng = phase == Intent.Phase.FRIEND ? Loop.friendly(level, 2) : Loop.plan(level, 2);

        // 5) asleep and not lethal: stays asleep
        if (todd.m_5803_() && phase != Intent.Phase.LETHAL) {
            lastDecision = "sleeping";
            return;
        }

        // 6) caught following: he turns and comes up to you
        if (caughtFollowing) {
            // The flag is cleared whenever it is read, even when LETHAL or beyond 40 blocks, so
            // one sighting yields at most one check.
            caughtFollowing = false;
            if (phase != Intent.Phase.LETHAL && s.dist < 40.0) {
                go(Mode.APPROACH, new ApproachAct(todd, player, "caught"),
                        "you're following him: he turns around");
                return;
            }
        }

        // Grace blocks the lethal cases 7, 8 and the lethal scheme, but it does not block probes
        // or signals.
        boolean grace = Grace.active(player);
        // 7) AFTER VICTORY: shortly after a big kill, close and unwitnessed
        if (phase == Intent.Phase.LETHAL && !grace && todd.f_19797_ < bigKillUntil
                && !s.witnesses && s.dist < 12.0) {
            go(Mode.AMBUSH, new AmbushAct(todd, player, Scheme.AFTER_VICTORY), "after the victory");
            bond.pacing.encountered(rng);
            return;
        }

        // 8) COMPANION: player hurt and fighting a threat
        if (phase == Intent.Phase.LETHAL && !grace && !s.witnesses && s.dist < 20.0
                && player.m_21223_() < player.m_21233_() * 0.6f
                && CompanionAct.threat(todd, player) != null) {
            go(Mode.COMPANION, new CompanionAct(todd, player, true),
                    "you're fighting something: he comes to help, so to speak");
            return;
        }

        // 9) encounter due: scheme
        if (bond.pacing.encounterDue()) {
            encounter(level, player, bond, phase, grace, rng);
            return;
        }

        // 10) signal due
        if (bond.pacing.beatDue()) {
            beat(level, player, bond, phase, rng);
            return;
        }

        // 11) no encounter in sight -> shadow only when one is close and he
        //     isn't keeping away
        boolean away = bond.episodes.keepsAway(phase == Intent.Phase.LETHAL);
        // Shadowing starts only when he is not already shadowing. The else branch ends an existing
        // shadow once the encounter is no longer soon or he is keeping away.
        if (phase != Intent.Phase.FRIEND && bond.pacing.encounterSoon() && !away
                && s.dist < 96.0 && todd.mode() != Mode.SHADOW) {
            go(Mode.SHADOW, new ShadowAct(todd, player), "encounter close, keeping an eye on you");
        } else if (todd.mode() == Mode.SHADOW && (!bond.pacing.encounterSoon() || away)) {
            // back to his life
            todd.director.go(Mode.ROUTINE, "back to his life");
        }
    }

    /**
     * Handles a due encounter. Postponing moves it by 1200, a lethal scheme picks a killing act,
     * and otherwise a probe picks knock, intercept or approach.
     */
    private void encounter(ServerLevel level, ServerPlayer player, Bond bond, Intent.Phase phase,
                           boolean grace, Rng rng) {
        Senses s = todd.senses;

        // keeping away from the player: postpone
        if (bond.episodes.keepsAway(phase == Intent.Phase.LETHAL)) {
            bond.pacing.postpone(1200);
            lastDecision = "encounter delayed: keeping away from you";
            return;
        }

        // player asleep (unless lethal) or underground before they've met: postpone
        if ((player.m_5803_() && phase != Intent.Phase.LETHAL)
                || (s.underground && phase == Intent.Phase.FRIEND && !bond.met)) {
            bond.pacing.postpone(1200);
            lastDecision = "encounter delayed (asleep / underground)";
            return;
        }

        if (phase == Intent.Phase.LETHAL && !grace) {
            Scheme.Situation sit = new Scheme.Situation();
            // Bandaging raises the intent floor to 0.9: an intent of 0.4 becomes 0.9, while 0.95
            // stays 0.95.
            sit.intent = todd.isBandaged() ? Math.max(0.9, bond.intent.value()) : bond.intent.value();
            sit.theory = bond.theory;
            sit.witnesses = s.witnesses;
            sit.playerWeak = s.markWeak;
            sit.playerStrong = s.markStrong;
            sit.seesTodd = s.seenByMark;
            sit.knowsHome = bond.home != null;
            // Far from home means not within 48 blocks of the known home; with no home it is
            // false.
            sit.playerFarFromHome = bond.home != null && !player.m_20183_().m_123314_(bond.home, 48);
            sit.night = s.night;
            sit.recentBigKill = todd.f_19797_ < bigKillUntil;
            sit.sleepKnifeUsed = bond.sleepKnifeUsed;
            sit.knives = todd.knives.count();
            sit.distance = s.dist;
            // An intercept is computed only while the player does not see him. The same spot sets
            // routeAhead and is handed to ROUTE_AMBUSH.
            BlockPos ahead = s.seenByMark ? null : Foresight.intercept(todd, player);
            sit.routeAhead = ahead != null;
            sit.homeSeen = bond.home != null && bond.flag("home_seen");
            sit.playerNearHome = bond.home != null
                    && player.m_20183_().m_123314_(bond.home, 24);
            // Arson becomes possible 4 days after the recorded arsonDay. Example: arsonDay 10 and
            // day 14 gives ready.
            sit.arsonReady = bond.home != null
                    && level.m_46468_() / 24000L - bond.arsonDay >= 4;

            Scheme scheme = Scheme.choose(sit, rng);
            lastDecision = "scheme " + scheme + " (intent " + Math.round(sit.intent * 100) + ")";
            motive = "wants you dead: "
                    + (bond.theory.lastGrave() == null ? "no longer trusts you" : "for " + bond.theory.lastGrave());
            switch (scheme) {
                case WAIT -> {
                    // WAIT returns before encountered(), so the encounter is delayed by 1800
                    // instead of being consumed.
                    bond.pacing.postpone(1800); // wait for the moment
                    if (todd.mode() != Mode.SHADOW && s.dist < 96.0) {
                        go(Mode.SHADOW, new ShadowAct(todd, player),
                                "waiting for the moment (" + reasonToWait(s) + ")");
                    }
                    return;
                }
                case BACKSTAB, AFTER_VICTORY -> go(Mode.AMBUSH,
                        new AmbushAct(todd, player, scheme), "wants to kill you: from behind");
                case SLEEP_KNIFE -> {
                    bond.sleepKnifeUsed = true;
                    go(Mode.AMBUSH, new AmbushAct(todd, player, scheme), "wants to kill you: the sedative");
                }
                case HOME_AMBUSH -> go(Mode.VISIT,
                        new VisitAct(todd, player, VisitAct.Kind.WAIT_INSIDE),
                        "wants to kill you: waits in your home");
                case OPEN_HUNT -> go(Mode.HUNT, new HuntAct(todd, player, "open"), "wants to kill you: the hunt");
                case ROUTE_AMBUSH -> go(Mode.AMBUSH, new AmbushAct(todd, player, scheme, ahead),
                        "wants to kill you: waits on your road");
                case SLEEP_ATTACK -> go(Mode.AMBUSH, new SleepAct(todd, player),
                        "wants to kill you: waits for you to sleep");
                case ARSON -> go(Mode.VISIT, new ArsonAct(todd, player, bond.home),
                        "wants you without a home: sets it on fire");
                default -> {
                }
            }
            // Every other scheme, including any case with no act in the switch, counts as a held
            // encounter.
            bond.pacing.encountered(rng);
            return;
        }

        // a probe (not lethal, or under grace): knock at the house, wait on the
        // road ahead or come to you
        motive = !bond.met ? "doesn't know you: wants to find out who you are"
                : phase == Intent.Phase.WARY ? "doesn't trust you (" + bond.theory.dominant() + "): wants to test you"
                : "he likes you: a little chat";
        // Knocking is preferred half of the time when the player is inside and within 16 blocks of
        // the known home.
        boolean knockPreferred = bond.home != null && s.markInside
                && player.m_20183_().m_123314_(bond.home, 16) && rng.chance(0.5);
        // An intercept is tried only after they have met and a chance roll passes. A null spot
        // from Foresight falls back to a plain approach.
        BlockPos intercept = !knockPreferred && bond.met && rng.chance(Foresight.interceptChance)
                ? Foresight.intercept(todd, player) : null;
        if (knockPreferred) {
            go(Mode.VISIT, new VisitAct(todd, player, VisitAct.Kind.KNOCK_AND_TALK),
                    "encounter: knocks at your home");
        } else if (intercept != null) {
            go(Mode.INTERCEPT, new InterceptAct(todd, player, intercept),
                    "encounter: waits further along your road");
        } else {
            go(Mode.APPROACH, new ApproachAct(todd, player), "encounter: comes to talk (" + phase + ")");
        }
        bond.pacing.encountered(rng);
    }

    private static String reasonToWait(Senses s) {
        return s.witnesses ? "there's a witness" : s.markStrong ? "you're too strong in the open" : "not the moment";
    }

    /**
     * While werewolf, the pacing drives a hunt for an encounter and a howl for a beat; otherwise
     * he circles within 96 blocks.
     */
    private void wolf(ServerLevel level, ServerPlayer player, Bond bond, Rng rng) {
        Senses s = todd.senses;
        // under grace the wolf does nothing
        if (Grace.active(player)) return;
        if (bond.pacing.encounterDue()) {
            go(Mode.HUNT, new HuntAct(todd, player, "wolf"), "the wolf hunts");
            bond.pacing.encountered(rng);
        } else if (bond.pacing.beatDue()) {
            bond.pacing.beaten(rng);
            todd.triggerWolfAnim("howl");
            // The howl is played at volume 3 and pitch 0.55 from his position.
            level.m_5594_(null, todd.m_20183_(), SoundEvents.f_12620_, SoundSource.HOSTILE, 3.0f, 0.55f);
            lastDecision = "signal: the wolf howls";
        } else if (todd.mode() != Mode.SHADOW && s.dist < 96.0) {
            go(Mode.SHADOW, new ShadowAct(todd, player), "the wolf circles you");
        }
    }

    private void beat(ServerLevel level, ServerPlayer player, Bond bond, Intent.Phase phase, Rng rng) {
        Senses s = todd.senses;
        // The beat is consumed before any check, so a skipped or empty signal still uses it up.
        bond.pacing.beaten(rng);
        if (bond.episodes.keepsAway(phase == Intent.Phase.LETHAL)) {
            lastDecision = "signal skipped: keeping away from you";
            return;
        }
        // Until they have met, a signal from beyond 40 blocks is always the distant watch.
        if (!bond.met && s.dist > 40) {
            go(Mode.WATCH, new WatchAct(todd), "signal: shows himself from afar");
            return;
        }
        // kind picks among four signals. Any kind whose conditions fail, including kind 3 without
        // an intercept, drops to the footsteps when not FRIEND and the player is outdoors.
        int kind = rng.nextInt(4);
        BlockPos ahead = kind == 3 && bond.met ? Foresight.intercept(todd, player) : null;
        if (ahead != null) {
            // foresight: you see him already where you are heading
            go(Mode.WATCH, new WatchAct(todd, ahead), "signal: you see him already where you're heading");
        } else if (kind == 0 && s.dist > 28 && s.dist < 140) {
            go(Mode.WATCH, new WatchAct(todd), "signal: watching you from afar");
        } else if (kind == 1 && phase != Intent.Phase.FRIEND && s.night && bond.home != null
                && s.markInside && player.m_20183_().m_123314_(bond.home, 16)) {
            go(Mode.VISIT, new VisitAct(todd, player, VisitAct.Kind.KNOCK_ONLY), "signal: knocks at night and leaves");
        } else if (phase != Intent.Phase.FRIEND && !s.markInside) {
            footstepsBehind(level, player);
            lastDecision = "signal: footsteps behind you";
        } else {
            lastDecision = "signal: nothing (no good spot)";
        }
    }

    /** Three footstep sounds on the ground a few blocks behind the player. */
    public void footstepsBehind(ServerLevel level, ServerPlayer player) {
        // The view vector is flipped and flattened, then scaled to 9. Example: looking north (0,
        // 0, -1) puts the spot 9 blocks south.
        Vec3 look = player.m_20252_(1.0f);
        Vec3 back = look.m_82542_(-1, 0, -1).m_82541_().m_82490_(9.0);
        Vec3 spot = player.m_20182_().m_82549_(back);
        BlockPos ground = null;
        BlockPos start = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ + 1, spot.f_82481_);
        // The downward probe runs only when the block above the spot has no collision. It takes
        // the first solid block 1 to 4 below as the ground.
        if (level.m_8055_(start).m_60812_(level, start).m_83281_()) {
            for (int dy = 1; dy <= 4 && ground == null; dy++) {
                BlockPos probe = start.m_6625_(dy);
                if (!level.m_8055_(probe).m_60812_(level, probe).m_83281_()) ground = probe;
            }
        }
        // Without a ground found, the block under the player decides the step sound. The sound
        // itself is always played at the spot.
        if (ground == null) ground = player.m_20097_();
        SoundEvent step = level.m_8055_(ground)
                .getSoundType(level, ground, todd).m_56776_();
        for (int i = 0; i < 3; i++) {
            // Delays of 0, 7 and 14 space the three steps evenly.
            int delay = i * 7;
            todd.delayed(delay, () -> level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, step,
                    SoundSource.HOSTILE, 0.7f, 0.8f));
        }
    }

    /**
     * Every act starts through here, so lastDecision always matches the reason passed to the
     * director. The act takes over after decide() has saved its bond, so a bond the act saves
     * while starting is not written over.
     */
    private void go(Mode m, Act act, String why) {
        lastDecision = why;
        chosen = () -> todd.director.go(m, act, why);
    }

    /** Big kill witnessed: opens a short window for the after-victory ambush. */
    public void bigKillWitnessed() {
        // Opens a 160-tick window, checked in decide() and in the scheme's recentBigKill.
        bigKillUntil = todd.f_19797_ + 160;
    }

    /**
     * Refuses talk for werewolf, hostile or busy modes and during the cooldown. For a raw episode
     * it barks a refusal and blocks clicks for 400; otherwise talk is allowed unless LETHAL.
     */
    public boolean mayTalkOnClick(ServerPlayer player) {
        Mode mode = todd.mode();
        // no talk as a werewolf, while hostile or while busy with another mode
        if (todd.isWerewolf() || mode.hostile || mode == Mode.TALK || mode == Mode.SCENE
                || mode == Mode.FLEE || mode == Mode.COMPANION) return false;
        if (todd.f_19797_ < talkCooldownUntil) return false;
        Bond bond = Bond.of(player);
        if (bond.episodes.raw()) {
            talkCooldownUntil = todd.f_19797_ + 400;
            Talk.bark(todd, player, "away.notnow");
            return false;
        }
        return bond.intent.phase() != Intent.Phase.LETHAL;
    }

    /**
     * After a conversation, clicks are blocked for 600, longer than the 400 after a refusal.
     */
    public void talked() {
        talkCooldownUntil = todd.f_19797_ + 600;
    }
}
