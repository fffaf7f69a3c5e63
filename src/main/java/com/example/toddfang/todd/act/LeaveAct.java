/*
 * Moves Todd away from the player in one of two ways. In a walking exit, start() picks the style
 * once through Episodes.exit; in a vanish, Todd is removed with m_146870_. start() fixes the goal
 * and the exit style. Each step then checks the end conditions first. After that it handles RESUME
 * and the stand-and-watch phase, then the optional wave and look-back. Finally Todd walks to the
 * goal, or straight away from the player when there is no goal.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class LeaveAct extends Act {
    private final boolean vanish; // sparisce (finta morte) invece di andarsene
    private BlockPos goal;
    private Episodes.Exit exit = Episodes.Exit.SILENT;
    /**
     * Consecutive ticks in which seenBy(p, 40) was false; it resets to 0 on any tick he is seen.
     */
    private int unseenFor;
    /** tick (età) in cui si gira a guardarti una volta, sulla via d'uscita. -1 = no. */
    private int lookBackAt = -1;
    private boolean walking = true;

    public LeaveAct(Todd todd, boolean vanish) {
        super(todd);
        this.vanish = vanish;
    }

    @Override
    public void start() {
        todd.setArmed(false);
        ServerPlayer p = todd.mark();
        if (p != null) { // un punto fuori dalla vista del player
            // May return null; camp is then the fallback, and with neither, step() walks directly
            // away from the player.
            goal = Spots.outOfSight((ServerLevel) todd.m_9236_(), p, todd.m_20182_(), 30, 48);
        }
        if (goal == null && todd.camp != null) goal = todd.camp;

        if (p != null && !vanish) {
            // minacciato: arma puntata, o arma in mano a meno di 5 blocchi
            Senses s = todd.senses;
            boolean threatened = s.markAiming || (s.markArmed && s.dist < 5.0);
            Bond bond = Bond.of(p);
            Intent.Phase phase = bond.intent.phase();
            // The style comes from the last episode, the bond's intent phase, whether a camp
            // exists, the threat, and the "leave" loop script for bond.talks.
            exit = Episodes.exit(todd.director.lastEpisode(), phase, todd.camp != null, threatened,
                    Loop.script(
                            (ServerLevel) todd.m_9236_(),
                            Loop.key("leave"), bond.talks));
            // TO_CAMP replaces the out-of-sight goal with camp and is the only exit that schedules
            // a look-back.
            if (exit == Episodes.Exit.TO_CAMP) {
                goal = todd.camp;
                lookBackAt = 50 + todd.m_217043_().m_188503_(50);
            }
            // WATCH_THEN_GO e RESUME non si mettono subito in cammino
            walking = exit != Episodes.Exit.WATCH_THEN_GO && exit != Episodes.Exit.RESUME;
        }
    }

    @Override
    protected Mode step() {
        ServerPlayer p = todd.mark();
        // Gone means there is no mark, or the mark hasn't seen him within 60 and is over 24 blocks
        // away.
        boolean gone = p == null || (!todd.seenBy(p, 60) && todd.m_20270_(p) > 24);
        // A vanish ends once Todd is gone and past 60 ticks, or unconditionally after 800 ticks.
        if (vanish && ((gone && age > 60) || age > 800)) {
            ToddFangMod.LOGGER.info("[Todd] sparisce (finta morte): tornera' bendato");
            todd.m_146870_();
            return null;
        }
        // A normal exit returns to ROUTINE after 600 ticks, or after 100 once Todd is gone.
        if (!vanish && (age > 600 || (gone && age > 100))) {
            return done(Mode.ROUTINE, "he left");
        }
        if (exit == Episodes.Exit.RESUME) { // torna a quel che faceva
            if (p != null) todd.legs.look(p);
            // RESUME never walks: he only faces the player for 24 ticks.
            return age > 24 ? done(Mode.ROUTINE, "back to what he was doing") : null;
        }
        if (!walking) { // sta lì a guardarti, poi si avvia
            if (p != null) todd.legs.look(p);
            // walking starts after 16 unseen ticks in a row, or at age 300. For example, if he is
            // last seen at age 200, the ticks from 201 to 216 make unseenFor 16, and he sets off.
            unseenFor = p != null && todd.seenBy(p, 40) ? 0 : unseenFor + 1;
            walking = unseenFor > 15 || age > 300;
            return null;
        }
        // Checking equality makes the wave play exactly once.
        if (exit == Episodes.Exit.WAVE && age == 14) todd.playAction(Todd.Action.WAVE);
        // girata-occhiata a metà uscita
        if (lookBackAt >= 0 && age >= lookBackAt && age < lookBackAt + 24 && p != null) {
            // For 24 ticks from lookBackAt he stands still facing the player, then resumes
            // walking.
            todd.legs.stop();
            todd.legs.look(p);
            return null;
        }
        // SNEAK when vanishing, JOG for HURRY, STROLL for every other exit.
        Legs.Pace pace = vanish ? Legs.Pace.SNEAK
                : exit == Episodes.Exit.HURRY ? Legs.Pace.JOG : Legs.Pace.STROLL;
        if (goal != null) todd.legs.goTo(goal, pace, 2.0);
        else if (p != null) { // basta che si allontani
            // The target is 10 blocks along the unit vector from player to Todd, recomputed each
            // tick. With the player at (0,0,0) and Todd at (3,0,4), the direction is (0.6,0,0.8)
            // and the target is (9,0,12).
            todd.legs.goTo(todd.m_20182_().m_82549_(
                    todd.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(10)), pace, 1.0);
        }
        return null;
    }

    /** Vanishing after a faked death, rather than walking off. */
    public boolean vanishes() { return vanish; }

    @Override
    public String describe() {
        return vanish ? "vanishes" : "leaving (" + exit + ")";
    }
}
