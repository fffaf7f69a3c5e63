/*
 * Runs one attempt on a player, choosing a routine from the scheme on every tick. Most branches
 * return null while still waiting or moving. They return a Mode through `done` on a kill, a
 * timeout or a discovery. When the player notices too much, they may hand control to a HuntAct
 * through `todd.director.go`. ROUTE_AMBUSH first waits at a hiding spot near `road` and then
 * switches to the backstab approach. Because `hidden` is true for all schemes but AFTER_VICTORY,
 * the veil can cover the approach.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** L'uccisione. scheme = come ci prova:
 *      - SLEEP_KNIFE: lancia il coltello da sonno da media distanza, senza farsi vedere.
 *      - AFTER_VICTORY: dopo la vittoria aspetta che la preda gli volti le spalle.
 *      - ROUTE_AMBUSH: aspetta nascosto lungo la strada della preda, poi la pugnala alle spalle.
 *      - gli altri: avvicinamento furtivo e pugnalata alle spalle. */
public final class AmbushAct extends Act {

    private final ServerPlayer p;
    private final Scheme scheme;
    /**
     * Set only after `throwSleep` succeeds, so a failed throw is tried again on later ticks.
     */
    private boolean thrown;
    /**
     * Counts only ticks on which a spot behind the player exists. It paces the side steps in
     * `afterVictory`.
     */
    private int sideStep;

    /** Punto dove la preda passa: se c'è, Todd la aspetta nascosto lì vicino. */
    @Nullable
    private final BlockPos road;
    @Nullable
    private BlockPos lair;
    /**
     * Once true, it never goes back to false, so a route ambush never returns to waiting.
     */
    private boolean sprung;

    public AmbushAct(Todd todd, ServerPlayer p, Scheme scheme) {
        this(todd, p, scheme, null);
    }

    public AmbushAct(Todd todd, ServerPlayer p, Scheme scheme,
            @Nullable BlockPos road) {
        super(todd);
        this.p = p;
        this.scheme = scheme;
        this.road = road;
    }

    @Override
    public void start() {
        todd.setArmed(false);
        if (scheme == Scheme.AFTER_VICTORY) {
            Talk.bark(todd, p, "after.victory");
        }
    }

    @Override
    protected Mode step() {
        // Checked before any scheme runs, so every branch may assume a live player in Todd's
        // level.
        if (!p.m_6084_() || p.m_9236_() != todd.m_9236_()) return done(Mode.LEAVE, "gone");
        // `age` is shared by all phases, so time spent waiting on the road also counts toward this
        // 3000-tick cap.
        if (age > 3000) return done(Mode.ROUTINE, "the chance never came");
        return switch (scheme) {
            case SLEEP_KNIFE -> sleepKnife();
            case AFTER_VICTORY -> afterVictory();
            // Without a road the route scheme goes straight to `backstab`.
            case ROUTE_AMBUSH -> (!sprung && road != null) ? lieInWait() : backstab();
            default -> backstab();
        };
    }

    private Mode backstab() {
        double distance = todd.m_20270_(p);
        boolean behind = Spots.behind(p, todd.m_20182_(), 75.0);

        // Scoperto da vicino: caccia aperta se l'intento è alto, altrimenti fa finta di niente.
        if (distance < 10.0 && todd.senses.seenByMark && age > 20) {
            todd.legs.crouch(false);
            Bond.observe(p, Theory.Evidence.AVOIDED_MY_AMBUSH);
            Talk.bark(todd, p, "ambush.blown");
            // An intent above 0.85 switches to an open hunt. The director now owns the next act,
            // so null is returned rather than a Mode.
            if (Bond.of(p).intent.value() > 0.85) {
                todd.director.go(Mode.HUNT, new HuntAct(todd, p, "blown"),
                        "ambush blown: done pretending");
                return null;
            }
            return done(Mode.LEAVE, "ambush blown: acts like nothing happened", Episodes.Kind.AMBUSH_BLOWN);
        }
        // The kill needs both closeness and being inside the 75 passed to `Spots.behind`. Being
        // close while in front of the player only keeps the approach going.
        if (distance < 2.8 && behind) {
            todd.legs.stop();
            todd.setArmed(true);
            todd.veil.drop();
            todd.combat.executeFromBehind(p);
            if (!p.m_6084_()) Talk.bark(todd, p, "kill");
            return done(Mode.LEAVE, "backstab");
        }
        // Avvicinamento: punta un punto alle spalle della preda, più stretto man mano che si accorcia la distanza.
        var spot = Spots.behindPlayer((ServerLevel) todd.m_9236_(), p,
            Math.min(distance, 6.0) * 0.300 + 1.2);
        // The offset behind the player is min(distance, 6) × 0.3 + 1.2. For example, 20 blocks
        // gives 3.0 and 2 blocks gives 1.8. The spot is used only within 14 blocks; farther away
        // Todd heads for the player's position itself.
        Vec3 goal = (spot != null && distance < 14.0) ? Vec3.m_82539_(spot) : p.m_20182_();
        boolean tight = distance < 14.0;
        todd.legs.crouch(tight);
        // Da vicino, se la preda lo guarda e non è alle sue spalle, resta fermo.
        if (tight && !behind && todd.senses.seenByMark) {
            todd.legs.stop();
        } else {
            // Pace is SNEAK within 14 blocks, JOG beyond 40, and WALK in between.
            todd.legs.goTo(goal,
                            tight ? Legs.Pace.SNEAK : (distance > 40.0 ? Legs.Pace.JOG : Legs.Pace.WALK), 0.6);
        }
        // Armed under 5 blocks, so the drawn weapon shows only at the end of the approach.
        if (distance < 5.0) todd.setArmed(true);

        return null;
    }

    /** Raggiunge il nascondiglio lungo la strada e aspetta; scatta quando la preda gli passa
     *  davanti dandogli le spalle, lo scopre da vicino, o quando l'attesa dura troppo. */
    private Mode lieInWait() {
        ServerLevel level = (ServerLevel) todd.m_9236_();
        // The hiding spot is computed once, on the first waiting tick, and reused after that.
        if (lair == null) lair = InterceptAct.hideNear(level, p, road);
        double distance = todd.m_20270_(p);

        // After 1800 ticks of waiting the trap springs anyway, which still leaves room before the
        // 3000-tick cap in `step`.
        if (age > 1800) sprung = true;
        boolean atPosition = todd.m_20183_().m_123314_(lair, 2.5);
        if (!atPosition) {
            // While still travelling, Todd freezes if the mark sees him within 48 blocks, rather
            // than keep moving toward the lair.
            if (todd.senses.seenByMark && distance < 48.0) {
                todd.legs.stop();
            } else {
                todd.legs.goTo(lair, distance < 30.0 ? Legs.Pace.SNEAK : Legs.Pace.RUN, 1.0);
            }
            todd.legs.crouch(distance < 30.0);
            // Nascondiglio irraggiungibile: si passa direttamente all'assalto.
            if (todd.legs.unreachable()) sprung = true;
            return null;
        }

        // At the lair Todd crouches still and tracks the player. Springing only sets the flag;
        // `step` switches to `backstab` on the next tick.
        todd.legs.stop();
        todd.legs.crouch(true);
        todd.legs.look(p);
        // It springs when the player is within 9 blocks with Todd behind them, or within 6 blocks
        // while seeing him.
        if (distance < 9.0 && Spots.behind(p, todd.m_20182_(), 80.0)) {
            sprung = true;
        } else if (distance < 6.0 && todd.senses.seenByMark) {
            sprung = true;
        }
        return null;
    }

    /** Dopo la vittoria: una pausa, poi colpisce se la preda gli volta le spalle; altrimenti
     *  passa alla caccia aperta. */
    private Mode afterVictory() {
        double distance = todd.m_20270_(p);
        // For the first 40 ticks Todd only stands and watches.
        if (age < 40) {
            todd.legs.look(p);
            todd.legs.stop();
            return null;
        }
        boolean behind = Spots.behind(p, todd.m_20182_(), 70.0);

        if (distance < 2.8 && behind) {
            todd.setArmed(true);
            todd.combat.executeFromBehind(p);

            if (!p.m_6084_()) Talk.bark(todd, p, "kill");
            return done(Mode.LEAVE, "after the victory: from behind");
        }
        // If the player has not turned their back by tick 160, the scheme gives up the pretence
        // and hands over to a HuntAct.
        if (age > 160) {
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "victory"),
                    "after the victory: you didn't turn your back");
            return null;
        }
        var spot = Spots.behindPlayer((ServerLevel) todd.m_9236_(), p, 1.4);
        // For example, sideStep values 0, 10 and 20 trigger a move, so Todd re-aims at the spot
        // behind the player every tenth such tick.
        if (spot != null && sideStep++ % 10 == 0) todd.legs.goTo(spot, Legs.Pace.WALK, 0.5);
        return null;
    }

    /** Coltello da sonno: lancia da 9-18 blocchi con linea libera e senza essere visto, poi si
     *  allontana fuori vista. */
    private Mode sleepKnife() { 
        double distance = todd.m_20270_(p);

        // After the throw Todd only retreats. Every 40 ticks he re-aims at a spot out of sight
        // 14–22 blocks away, and he ends in ROUTINE after age 800.
        if (thrown) {
            var hide = Spots.outOfSight((ServerLevel) todd.m_9236_(), p, todd.m_20182_(), 14.0, 22.0);
            if (hide != null && age % 40 == 0) todd.legs.goTo(hide, Legs.Pace.WALK, 1.0);
            return age > 800 ? done(Mode.ROUTINE, "sedative: no scene") : null;
        }

        boolean lineOfSight = todd.m_142582_(p);
        // The throw needs a distance from 9 to 18 blocks, the m_142582_ check on the player
        // passing, and Todd unseen by the mark.
        if (distance >= 9.0 && distance <= 18.0 && lineOfSight && !todd.senses.seenByMark) {
            todd.legs.stop();
            todd.legs.look(p);
            // The Bond is changed and saved only when the throw succeeds.
            if (todd.knives.throwSleep(p)) {
                thrown = true;
                Bond b = Bond.of(p);
                b.sleepKnifeUsed = true;
                b.save(p);
            }
            return null;
        }
        // Under 9 blocks Todd aims six blocks straight away from the player, using the normalised
        // difference of positions times 6.0.
        if (distance < 9.0) {
            // Troppo vicino: si allontana di qualche blocco nella direzione opposta alla preda.
            todd.legs.goTo(todd.m_20182_().m_82549_(todd.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(6.0)), Legs.Pace.SNEAK, 1.0);
        } else {
            todd.legs.follow(p, distance > 30.0 ? Legs.Pace.WALK : Legs.Pace.SNEAK, 13.0);
        }
        todd.legs.crouch(distance < 24.0);
        return null;
    }

    @Override
    public boolean hidden() {
        // Every scheme except AFTER_VICTORY lets `Veil.procs` consider the veil.
        return scheme != Scheme.AFTER_VICTORY;
    }

    @Override
    public String describe() {
        return scheme + ((road != null && !sprung) ? " (waiting on the road)" : "")
                + (thrown ? " (thrown)" : "") + " at " + Math.round(todd.m_20270_(p));
    }
}
