/*
 * Runs a timed, branching dialogue between one Todd and one player, keeping at most one session
 * per player in a static map. begin picks a start node and calls enter, which speaks the node's
 * beats and either finishes the run or opens a choice with a deadline. choose sends an answer to
 * the next node through enter again, while tick and an out-of-range answer both go to silence,
 * which nudges once and then ends the run. finish records the outcome and the tick it takes
 * effect; state reports DONE from that tick on, and take removes the session and returns the
 * outcome.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.TalkAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.Truth;
import com.rezero.authcore.talk.Pages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Runs a dialogue between Todd and one player: the node's text is spoken,
 * and when choices appear the player has {@link #CHOICE_TICKS} to answer,
 * with one nudge before the silence counts.
 *
 * The finished run writes back into the player's {@link Bond}: the talk count
 * and any evidence observed along the way.
 */
public final class Conversation {

    /**
     * NONE means no session; RUNNING covers the talk and the wait for the closing line up to
     * doneAt; DONE means that tick has passed and the outcome waits for take.
     */
    public enum State { NONE, RUNNING, DONE }

    /** Ticks the player has to pick an answer. */
    public static final int CHOICE_TICKS = 20 * 20;

    /** A wait longer than this on a probe counts as hesitation. */
    static final int HESITATION_TICKS = 220;

    /** The reading speed, in characters per server tick, used to time the text. */
    private static final double CHARS_PER_TICK = 1.0;

    /** One player's run through the tree. */
    private static final class Session {
        /** Todd's entity id. */
        final int todd;
        /**
         * Session number sent with each question; choose ignores answers carrying another number,
         * so replies meant for an aborted or replaced session do nothing.
         */
        final int id;
        /**
         * Id of the node being asked, read back in choose to test whether it was a probe.
         */
        String node;
        /**
         * The options on screen; empty means no choice is open, and then choose and tick ignore
         * the player.
         */
        List<Node.Option> shown = List.of();
        String question = "";   // The last beat line: the nudge repeats it
        /**
         * Tick after which tick() treats the question as unanswered.
         */
        long deadline;
        long doneAt = -1L;      // The game tick the run finishes at, -1 while talking
        /**
         * Nodes entered so far; it varies the Rng per node and keeps the first node from being cut
         * short by boredom.
         */
        int turns;
        String prefix = "";     // An opener (the doing line) spoken before the node's text
        long shownAt;           // When the choices appeared
        /**
         * How many nudges have been given; silence ends the run once it is non-zero.
         */
        int nudges;
        /** Where the run ended: a "#" outcome. */
        String outcome = "#end";

        Session(int todd, int id) {
            this.todd = todd;
            this.id = id;
        }
    }

    /**
     * Keyed by player UUID, so each player has at most one session; begin replaces it, while take
     * and abort remove it.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Only grows, so each new session gets its own number for the stale-answer check.
     */
    private static int nextId = 1;

    private Conversation() {
    }

    /**
     * Starts a conversation between Todd and the player.
     *
     * <p>A caller may pass the node to start from in {@code nodeId};
     * {@code null} lets the tree pick the entry for this bond.
     */
    public static void begin(Todd todd, ServerPlayer p, @Nullable String nodeId) {
        abort(p); // Any earlier session is closed first.
        // Only Todd's entity id is stored; it is looked up again on each answer, so a Todd who is
        // gone or dead ends the talk in choose.
        Session s = new Session(todd.m_19879_(), nextId++);
        SESSIONS.put(p.m_20148_(), s);

        Bond b = Bond.of(p);
        Node.Ctx c = ctx(todd, p);
        // With no nodeId, Tree.entry picks the start using an Rng from Loop.script over the level,
        // the "entry" key and the bond's talk count.
        final String start = nodeId != null ? nodeId
                : Tree.entry(c, Loop.script((ServerLevel) p.m_9236_(), Loop.key("entry"), b.talks));
        // The bond is marked met and saved once the start node is picked, so a first meeting
        // opens on the intro and every node entered from here sees it as met.
        b.met = true;
        b.save(p);
        ToddFangMod.LOGGER.info("[Todd] conversazione con {} da '{}' ({}, intento {})",
                p.m_7755_().getString(), start, b.intent.phase(),
                Math.round(b.intent.value() * 100.0));
        // A plain chat opens with a line about what Todd was just doing.
        if ("chat".equals(start) && todd.director.previous() != null && todd.director.previous().doing() != null) {
            // A missing pool leaves the prefix empty; otherwise Loop.nth picks one line, varied by
            // the talk count, and enter puts it before the node's text.
            String[] pool = Lines.pool("doing." + todd.director.previous().doing(), b.intent.phase());
            if (pool != null) s.prefix = Loop.nth(pool, ((ServerLevel) p.m_9236_()).m_7328_(), Loop.key("doing"), b.talks);
        }
        enter(todd, p, s, start, 0);
    }

    public static State state(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) return State.NONE;
        // doneAt stays -1 until finish, so a run stays RUNNING while its closing line plays out
        // and becomes DONE only from doneAt on.
        if (s.doneAt >= 0 && p.m_9236_().m_46467_() >= s.doneAt) return State.DONE;
        return State.RUNNING;
    }

    /** Collect the finished run's outcome, closing the session on the spot. */
    public static String take(ServerPlayer p) {
        // With no session this gives "#end", so calling take a second time also returns "#end".
        Session s = SESSIONS.remove(p.m_20148_());
        return s == null ? "#end" : s.outcome;
    }

    public static boolean talking(ServerPlayer p) {
        return SESSIONS.containsKey(p.m_20148_());
    }

    /** Drops the player's session and closes the talk screen. */
    public static void abort(ServerPlayer p) {
        // The talk screen is closed only when a session existed.
        if (SESSIONS.remove(p.m_20148_()) != null) com.rezero.authcore.talk.Talk.close(p);
    }

    private static Node.Ctx ctx(Todd todd, ServerPlayer p) {
        Bond b = Bond.of(p);
        Chronicle c = Chronicle.get();
        // Without a Chronicle the known-ever count is taken as 0.
        int ever = c == null ? 0 : c.knownEver(p.m_20148_());
        return new Node.Ctx(todd, p, b, Fact.slips(ever, b.told), Truth.of(todd));
    }

    /**
     * Show one node and wait for the answer.
     *
     * <p>The choices are timed from when the text is estimated to have
     * finished typing out.
     */
    private static void enter(Todd todd, ServerPlayer p, Session s, String id, long delay) {
        long now = p.m_9236_().m_46467_();
        // Ids starting with "#" are outcomes, not nodes: the run finishes delay ticks from now.
        if (id.startsWith("#")) {
            finish(p, s, id, now + delay);
            return;
        }
        Node n = Tree.get(id);
        // A missing node ends the run as "#end" instead of throwing.
        if (n == null) {
            ToddFangMod.LOGGER.error("[Todd] nodo di dialogo mancante: {}", id);
            finish(p, s, "#end", now + delay);
            return;
        }
        s.node = id;
        Node.Ctx c = ctx(todd, p);
        if (n.onEnter != null) {
            n.onEnter.accept(c);
            // onEnter may change the bond, so it is saved at once.
            c.bond().save(p);
        }

        // The Rng is keyed by node id and by talks * 64 + turns, so each turn of each talk draws
        // differently.
        Rng rng = Loop.script((ServerLevel) p.m_9236_(), Loop.key(id), c.bond().talks * 64L + s.turns);
        // && binds before ||: raw episodes always make Todd cold; otherwise any phase but FRIEND
        // is cold one time in four.
        boolean cold = c.bond().episodes.raw() || c.bond().intent.phase() != Intent.Phase.FRIEND && rng.chance(0.25);
        // turns is read before the increment below, so the first node of a run is never cut short;
        // probes and nodes without options never are either.
        boolean bored = cold && s.turns > 0 && !n.probe && !n.options.isEmpty() && rng.chance(0.2);
        StringBuilder text = new StringBuilder(s.prefix);
        s.prefix = "";
        s.turns++;
        String last = "...";
        // A cold Todd says only one beat: the first if the node ends, the last if it asks.
        int from = 0, to = n.beats.size();
        // Example: three beats with options keep only the third (from 2, to 3), and three beats
        // without options keep only the first; probes always get every beat.
        if (cold && !n.probe && to > 1) {
            if (n.options.isEmpty()) to = 1;
            else from = to - 1;
        }
        for (String[] beat : n.beats.subList(from, to)) {
            String[] ok = c.truth().filter(beat);
            // A beat with no line left after Truth.filter is skipped; if all are skipped, last
            // stays "..." and becomes the nudge's question.
            if (ok.length == 0) continue;
            if (text.length() > 0) text.append(' ');
            last = ok[rng.nextInt(ok.length)];
            text.append(last);
        }

        if (bored) {
            Talk.say(todd, p, text + " ...Never mind.");
            // Boredom ends the run as "#leave" 30 ticks after the line has typed out, without
            // showing the options.
            finish(p, s, "#leave", now + delay + typingTicks(text.toString()) + 30);
            return;
        }

        List<Node.Option> shown = new ArrayList<>();
        for (Node.Option o : n.options) {
            // Options whose condition fails are hidden, and the index in choose counts only the
            // options that remain.
            if (o.when == null || o.when.test(c)) shown.add(o);
        }
        s.shown = shown;
        delay += typingTicks(text.toString());
        if (shown.isEmpty()) {
            Talk.say(todd, p, text.toString());
            // With no visible option, n.after is recorded as the outcome, 30 ticks after the text
            // has typed out.
            finish(p, s, n.after, now + delay + 30);
            return;
        }
        s.question = last;
        Talk.ask(p, s.todd, text.toString(), s.id, labels(shown), CHOICE_TICKS);
        s.shownAt = now + delay;
        // Example: a text taking 60 ticks, shown at tick 1000, opens its choices at 1060 and times
        // out at 1000 + 60 + 400 + 100 = 1560.
        s.deadline = now + delay + CHOICE_TICKS + 100;
    }

    private static List<String> labels(List<Node.Option> shown) {
        List<String> labels = new ArrayList<>();
        for (Node.Option o : shown) labels.add(o.label);
        return labels;
    }

    /** Estimated ticks for the text to type out, with pauses between pages. */
    private static long typingTicks(String text) {
        // The player's name is counted as eight characters.
        List<String> pages = Pages.split(text.replace("{player}", "xxxxxxxx"));
        // Example: one page of 50 characters takes 10 + 50 = 60 ticks; pages of 40 and 20 take 10
        // + 40 + (30 + 28) + 20 = 128, since the pause follows every page but the last.
        long t = 10;
        for (int i = 0; i < pages.size(); i++) {
            int len = Pages.plain(pages.get(i)).length();
            t += (long) (len / CHARS_PER_TICK);
            if (i < pages.size() - 1) t += 30 + (long) (len * 0.7);
        }
        return t;
    }

    private static void finish(ServerPlayer p, Session s, String outcome, long at) {
        s.outcome = outcome;
        // Clearing shown closes the choice, so late answers and tick() do nothing.
        s.shown = List.of();
        s.doneAt = at;
        Bond b = Bond.of(p);
        // A hunt does not count as a talk.
        if (!"#hunt".equals(outcome)) b.talks++;
        // A hunt without lethal intent or fresh hard evidence turns cold instead.
        if ("#hunt".equals(outcome) && b.intent.phase() != Intent.Phase.LETHAL && !b.theory.hardEvidenceFresh()) {
            // talks was not incremented, because the check above read "#hunt"; the run does not
            // count as a talk even when it turns "#cold".
            s.outcome = "#cold";
        }
        b.save(p);
    }

    /** Route one answer: resolve it, speak it, enter the next node. */
    public static void choose(ServerPlayer p, int session, int index) {
        Session s = SESSIONS.get(p.m_20148_());
        // Answers to another session, or arriving when no choice is open, are ignored.
        if (s == null || s.id != session || s.shown.isEmpty()) return;
        if (!(p.m_284548_().m_6815_(s.todd) instanceof Todd todd) || !todd.m_6084_()) {
            abort(p); return;
        }
        // index counts from 1; 0 or a value past the list counts as silence, just as a missed
        // deadline would.
        if (index < 1 || index > s.shown.size()) { silence(todd, p, s); return; }

        Node.Option o = s.shown.get(index - 1);
        // shown is cleared at once, so a repeated answer to the same question is ignored.
        s.shown = List.of();
        Node asked = Tree.get(s.node);

        // The wait is measured from shownAt, the estimated end of typing, so reading time is not
        // counted against the player.
        long waited = p.m_9236_().m_46467_() - s.shownAt;
        if (asked != null && asked.probe && waited > HESITATION_TICKS) {
            Bond.observe(p, Theory.Evidence.HESITATED);
        }

        Node.Ctx c = ctx(todd, p);
        if (o.effect != null) o.effect.accept(c); // Effects apply before any speaking.
        c.bond().save(p);
        if (o.evidence != null) Bond.observe(p, o.evidence);

        long delay = 0;
        if (o.reply != null) {
            Talk.say(todd, p, o.reply);
            delay = typingTicks(o.reply) + 20; // Hearing the line out comes first.
        }
        ToddFangMod.LOGGER.info("[Todd] {} risponde {} -> {}",
                p.m_7755_().getString(), Pages.plain(o.label), o.next);
        // The reply's typing delay pushes back the timing of the next node.
        enter(todd, p, s, o.next, delay);
    }

    /** Quiet: one gentle nudge, then the silence counts. */
    private static void silence(Todd todd, ServerPlayer p, Session s) {
        // nudges++ == 0 holds only on the first silence, so the question is asked once more with
        // the same labels and session number.
        if (s.nudges++ == 0) {
            Talk.bark(todd, p, "silence.nudge");
            Talk.ask(p, s.todd, s.question, s.id, labels(s.shown), CHOICE_TICKS);
            // The new window opens 60 ticks after the question's typing time, and the deadline
            // adds CHOICE_TICKS plus 100 more, as in enter.
            s.shownAt = p.m_9236_().m_46467_() + typingTicks(s.question) + 60;
            s.deadline = p.m_9236_().m_46467_() + typingTicks(s.question) + 60 + CHOICE_TICKS + 100;
            return;
        }
        // On the second silence the player gets SILENCE evidence, the screen closes and the run
        // ends as "#end" 60 ticks later.
        Bond.observe(p, Theory.Evidence.SILENCE);
        Talk.bark(todd, p, "silence.end");
        com.rezero.authcore.talk.Talk.close(p);
        s.shown = List.of();
        finish(p, s, "#end", p.m_9236_().m_46467_() + 60);
    }

    /** Checks the answer deadline of an open choice. */
    public static void tick(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        // Nothing happens until a choice is open and its deadline tick is reached.
        if (s == null || s.shown.isEmpty() || p.m_9236_().m_46467_() < s.deadline) return;
        // If Todd's entity is gone the session is aborted; otherwise the timeout is handled as
        // silence.
        if (p.m_284548_().m_6815_(s.todd) instanceof Todd todd) silence(todd, p, s);
        else abort(p);
    }

    /** The player gives Todd Katya's tie: starts the "{@code katya.tie}" talk. */
    public static void giveKatyaTie(Todd todd, ServerPlayer p, InteractionHand hand) {
        // Returns without effect when Todd's brain refuses a click talk with this player.
        if (!todd.brain.mayTalkOnClick(p)) return;
        todd.setMark(p);
        // After the player is marked, the director switches Todd to TALK with a TalkAct for
        // "katya.tie", and that act carries the conversation from there.
        todd.director.go(Mode.TALK, new TalkAct(todd, p, "katya.tie"), "la molletta di Katya");
    }
}
