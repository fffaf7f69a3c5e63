/*
 * Runs one conversation with player p as an act. start() disarms Todd and opens the dialogue
 * through Conversation. Each step() keeps Todd at talking range, bails out if the player check
 * fails, d exceeds 14 or a threat appears, and otherwise waits until Conversation leaves RUNNING.
 * Then the outcome tag picks the next mode. Every early exit calls Conversation.abort(p) first,
 * and stop() does the same for a dialogue still RUNNING.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mantiene la conversación: sigue al jugador, conduce el diálogo y corta si te
 * alejas demasiado o si aparece una amenaza.
 */
public final class TalkAct extends Act {
    private final ServerPlayer p;
    /**
     * Handed unchanged to Conversation.begin and may be null.
     */
    @Nullable private final String node;

    public TalkAct(Todd todd, ServerPlayer p, @Nullable String node) {
        super(todd);
        this.p = p; this.node = node;
    }

    @Override public void start() {
        todd.setArmed(false);
        Conversation.begin(todd, p, node);
    }

    @Override protected Mode step() {
        if (!p.m_6084_() || p.m_9236_() != todd.m_9236_()) {
            Conversation.abort(p);
            return done(Mode.ROUTINE, "gone");
        }
        todd.manner.eyeContact(p);
        double d = todd.m_20270_(p);
        // Three bands keep spacing. Above 6 Todd follows at WALK, below 1.8 he backs off, and in
        // between he stands still. Example: at d = 1 the target is Todd's position plus the vector
        // from p to him, with y zeroed, normalized and scaled to 1.5. That puts the target 1.5
        // blocks straight away from p on the horizontal plane.
        if (d > 6.0) todd.legs.follow(p, Legs.Pace.WALK, 3.0);
        else if (d < 1.8) todd.legs.goTo(todd.m_20182_().m_82549_(
                todd.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.5)),
                Legs.Pace.STROLL, 0.3);
        else todd.legs.stop();

        // Following starts at 6, so d only passes 14 when the player outpaces Todd.
        if (d > 14.0) { // te alejas a mitad de la charla
            Conversation.abort(p);
            Talk.bark(todd, p, "walked.away");
            Bond.observe(p, Theory.Evidence.EVASIVE_ANSWER);
            return done(Mode.LEAVE, "you walked out halfway", Episodes.Kind.WALKED_OUT);
        }
        // The threat scan runs only on every tenth step of age. The returned null keeps this act
        // from calling done, because director.go has already switched to CompanionAct.
        if (age % 10 == 0 && CompanionAct.threat(todd, p) != null) {
            Conversation.abort(p);
            Talk.bark(todd, p, "help.fight");
            todd.director.go(Mode.COMPANION, new CompanionAct(todd, p, true),
                    "a monster mid-conversation");
            return null;
        }
        // NONE ends the act and RUNNING keeps waiting. Any other state falls through to read the
        // outcome.
        Conversation.State st = Conversation.state(p);
        if (st == Conversation.State.NONE) return done(Mode.LEAVE, "conversation closed");
        if (st == Conversation.State.RUNNING) return null;

        String out = Conversation.take(p);
        todd.brain.talked();
        // HUNT and COMPANION hand over through the director and yield null. Any tag other than the
        // four listed, including an empty one, gets a farewell bark and LEAVE.
        return switch (out) {
            case "#hunt" -> { todd.director.go(Mode.HUNT, new HuntAct(todd, p, "talk"),
                    "the conversation ended badly"); yield null; }
            case "#companion" -> { todd.director.go(Mode.COMPANION, new CompanionAct(todd, p),
                    "you accepted his company"); yield null; }
            case "#cold", "#leave" -> done(Mode.LEAVE, "cold ending (" + out + ")",
                    Episodes.Kind.COLD_END);
            default -> { Talk.bark(todd, p, "farewell"); yield done(Mode.LEAVE, "says goodbye"); }
        };
    }

    @Override public void stop() {
        // si se corta a mitad (muerte o cambio de modo), cierra el diálogo
        if (Conversation.talking(p) && Conversation.state(p) == Conversation.State.RUNNING)
            Conversation.abort(p);
    }
}
