/*
 * Walks Todd toward a player and turns the meeting into another act. A closed door leads to a
 * knock visit, reaching the player leads to a talk that opens `node`, and sustained fleeing leads
 * to either a hunt or departure. The fleeing count rises on ticks where the player sprints away
 * after being greeted or sought for a node, and it decays otherwise.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class ApproachAct extends Act {

    private final ServerPlayer p;
    @Nullable
    private final String node;
    private boolean greeted;
    /**
     * Starts negative so the first tick has no previous distance and can never count as fleeing.
     */
    private double prevDist = -1.0;
    /**
     * Rises by one on each fleeing tick and falls by one otherwise, never below zero.
     */
    private int fleeing;

    public ApproachAct(Todd todd, ServerPlayer p) {
        this(todd, p, null);
    }

    /** node: il nodo di dialogo da aprire una volta raggiunto il giocatore, o null. */
    public ApproachAct(Todd todd, ServerPlayer p, @Nullable String node) {
        super(todd);
        this.p = p;
        this.node = node;
    }

    @Override
    public void start() {
        todd.setArmed(false);
    }

    @Override
    protected Mode step() {
        if (!p.m_6084_() || p.m_5833_()) return done(Mode.ROUTINE, "gone");
        if (age > 2400) return done(Mode.ROUTINE, "didn't reach you");
        double distance = todd.m_20270_(p);
        // A blocking door takes priority over reaching the player, and the visit act replaces this
        // one through the director.
        if (todd.legs.doorInTheWay != null) {
            todd.director.go(Mode.VISIT, new VisitAct(todd, p, VisitAct.Kind.KNOCK_AND_TALK),
                    "a closed door: knocks");
            return null;
        }
        // Talking needs both 3.5 blocks or less and the m_142582_ check; being close behind a wall
        // keeps the approach going.
        if (distance <= 3.5 && todd.m_142582_(p)) {
            todd.director.go(Mode.TALK, new TalkAct(todd, p, node), "reached you");
            return null;
        }

        // The greeting is said once, and only when no dialogue node is pending.
        if (!greeted && node == null && distance < 18.0 && todd.m_142582_(p)) {
            greeted = true;
            Talk.bark(todd, p, "greet");
        }

        // Conta i tick in cui il giocatore, già avvisato, si allontana correndo.
        if ((greeted || node != null) && prevDist > 0.0 && distance > prevDist + 0.05 && p.m_20142_()) {
            fleeing++;
        } else {
            fleeing = Math.max(0, fleeing - 1);
        }
        // `prevDist` is stored after the comparison, so each tick compares against the previous
        // tick's distance.
        prevDist = distance;
        
        // With the "excuse" node, fleeing turns into a hunt at 41 ticks, before the general
        // 100-tick departure can apply.
        if (fleeing > 40 && "excuse".equals(node)) {
            Talk.bark(todd, p, "excuse.fled");
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "fled"), "you ran from the excuse");
            return null;
        }
        if (fleeing > 100) { 
            Bond.observe(p, Theory.Evidence.FLED_FROM_ME);
            Talk.bark(todd, p, "you.ran");
            return done(Mode.LEAVE, "you ran away", Episodes.Kind.RAN_AWAY);
        }

        // Todd follows at JOG beyond 40 blocks and at WALK otherwise, with 3.0 passed as the
        // follow distance. He looks at the player only within 24 blocks.
        todd.legs.follow(p, distance > 40.0 ? Legs.Pace.JOG : Legs.Pace.WALK, 3.0);
        if (distance < 24.0) todd.legs.look(p);
        return null;
    }
}
