/*
 * Exercises Todd's conversations end to end on a hosted server. Talks open through /todd test
 * commands or by calling Todd directly, answers are typed as option numbers, and the Bond, Theory
 * suspicion, Episodes and the director's history are read back to check what each answer did. pick
 * finds the number an option label is offered under. click places Todd beside the player and
 * returns only the lines said after the call. Between them the tests cover a first talk, silence,
 * walking away, slips of untold facts, endings, learned habits with an interception, and winks and
 * opinions.
 */
package com.example.toddfang.talk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J11 through the start: Todd's talks, typed answers, silence, walking away, slips and endings.
class ConversationTest {

    /// The number to type for the option shown with this label.
    static String pick(String shown, String label) {
        // The pattern matches, in multiline mode, a whole line reading "N. label", with the label
        // quoted so its quotes, dots and brackets match literally. Asked for "(Say nothing.)", the
        // line "3. (Say nothing.)" yields "3".
        Matcher m = Pattern.compile("(?m)^(\\d+)\\. " + Pattern.quote(label) + "$").matcher(shown);
        // A label that is not offered fails the test, with the whole shown text in the message.
        assertTrue(m.find(), label + " not offered in:\n" + shown);
        return m.group(1);
    }

    static String click(Host h, Todd t) {
        // Todd is moved to the player's x plus 3, at y -60 and the player's z, so the call reaches
        // him from close by.
        t.m_6021_(h.player().m_20185_() + 3, -60, h.player().m_20189_());
        // The message count is taken before the call so the returned text holds only what the call
        // produced.
        int from = h.player().messages.size();
        t.m_6096_(h.player(), InteractionHand.MAIN_HAND);
        return h.said(from);
    }

    @Test
    void firstTalkOpensOnTheIntroAndAnswersMoveItAndTheBond(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        String intro = h.type("/todd test talk");
        assertTrue(intro.contains("3. (Say nothing.)"), intro);
        assertFalse(intro.contains("...Todd?"), intro); // nothing known from another loop
        assertTrue(Bond.of(h.player()).met);
        String name = h.type(pick(intro, "\"Hey. Who are you?\""));
        assertTrue(name.contains("\"What's the army doing out here?\""), name);
        assertTrue(name.split("<Todd>").length > 2, name); // a long line comes in pages
        // No line may exceed the "<Todd> " prefix plus 110 characters, which is the page width a
        // long line is split to.
        for (String l : name.split("\n")) assertTrue(l.length() <= "<Todd> ".length() + 110, l);
        String local = h.type(pick(name, "\"Sorry. Haven't seen anyone.\""));
        String home = h.type(pick(local, "\"I live nearby.\""));
        assertTrue(h.type(pick(home, "\"I'd rather you didn't.\"")).contains("Fair, fair."));
        // The test allows 200 ticks for the talk to end and Todd to leave before the brain report
        // is read.
        h.ticks(200);
        String brain = h.type("/todd brain");
        assertTrue(brain.contains("talks 1,"), brain);
        assertTrue(brain.contains("claims to verify: LIVES_NEARBY"), brain);
        assertTrue(brain.contains("told this loop 111"), brain); // name, soldier, Jamal
        assertTrue(brain.contains("TALK -> LEAVE (says goodbye)"), brain);
        h.stop();
    }

    @Test
    void silenceGetsOneNudgeThenCountsAndEndsTheTalk(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd test talk");
        int before = Bond.of(h.player()).theory.suspicion();
        String nudge = h.type("9"); // past the options: silence
        assertTrue(nudge.contains("1. \"Hey. Who are you?\""), nudge); // asked again
        // The first nudge costs no suspicion; only running out of time does, which is checked
        // below.
        assertEquals(before, Bond.of(h.player()).theory.suspicion());
        int from = h.player().messages.size();
        // Waiting CHOICE_TICKS plus 100 makes sure the answer window has passed.
        h.ticks(Conversation.CHOICE_TICKS + 100); // no answer in time
        // Once time is up, no numbered option may be printed again.
        assertFalse(h.said(from).contains("1. "), h.said(from));
        assertTrue(Bond.of(h.player()).theory.suspicion() > before);
        h.ticks(100);
        assertTrue(String.join("\n", h.todd().director.history()).contains("TALK -> LEAVE (says goodbye)"));
        assertEquals(1, Bond.of(h.player()).talks);
        // After the talk has ended, typing 1 produces no output at all.
        assertEquals("", h.type("1")); // nothing left to answer
        h.stop();
    }

    @Test
    void walkingAwayKeepsHimAwayAndHeBringsItUpNextTime(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        Todd t = h.todd();
        assertTrue(click(h, t).contains("\"Hey. Who are you?\""));
        assertEquals(Mode.TALK, t.mode());
        // The player is moved to x 40.5, well away from Todd, so the talk counts as walked out.
        h.player().m_6021_(40.5, -60, 0.5);
        h.ticks(20);
        assertEquals(Mode.LEAVE, t.mode());
        assertFalse(Conversation.talking(h.player()));
        assertEquals(Episodes.Kind.WALKED_OUT, Bond.of(h.player()).episodes.unspoken());
        String refused = click(h, t); // still away: "not now"
        assertTrue(refused.startsWith("<Todd>") && !refused.contains("1. "), refused);
        assertEquals(Mode.LEAVE, t.mode());
        String next = h.type("/todd test talk");
        // The next talk offers an apology for leaving, and choosing it clears the unspoken
        // WALKED_OUT episode.
        assertTrue(h.type(pick(next, "\"Sorry. Had to go.\"")).contains("Places to be."));
        assertNull(Bond.of(h.player()).episodes.unspoken());
        h.stop();
    }

    @Test
    void factsKnownButNotToldInThisLoopAreSlips(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd test slip");
        String intro = h.type("/todd test talk");
        // After the slip command the intro offers "...Todd?", which the first test shows is absent
        // without it, and choosing it counts as knowing a name not told in this loop.
        assertTrue(h.type(pick(intro, "\"...Todd?\"")).contains("telling you my name"));
        assertEquals(Theory.Evidence.KNEW_THE_UNTOLD, Bond.of(h.player()).theory.lastGrave());
        String chat = h.type("/todd test talk chat");
        assertTrue(chat.contains("\"Nice tent, by the way.\"") && chat.contains("\"I know what you are.\""), chat);
        // Chat topics that depend on facts told in this loop must not appear here.
        assertFalse(chat.contains("Where are you staying?") || chat.contains("Any luck finding Jamal?"), chat);
        assertTrue(h.type(pick(chat, "\"How's Katya?\"")).contains("Who told you that name"));
        h.type("/todd test talk katya"); // now he tells her name himself
        String again = h.type("/todd test talk chat");
        // Once Todd has told the name himself, the same question no longer counts as a slip and
        // gets a different reply.
        assertTrue(h.type(pick(again, "\"How's Katya?\"")).contains("\"Anything?\""));
        h.stop();
    }

    @Test
    void theEndingDecidesWhatHeDoesNext(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        String ask = h.type("/todd test talk companion.ask");
        // Opening the companion talk sets the asked flag by itself, before any answer.
        assertTrue(Bond.of(h.player()).flag("companion_asked"));
        h.type(pick(ask, "\"Sure. Come along.\""));
        // The test allows 150 ticks for the talk to close and the companion mode to begin.
        h.ticks(150);
        assertEquals(Mode.COMPANION, h.todd().mode());
        h.type("/todd test talk slip.wolf"); // a hunt without cause turns cold
        h.ticks(250);
        assertTrue(String.join("\n", h.todd().director.history()).contains("TALK -> LEAVE (cold ending (#cold))"));
        assertEquals(Episodes.Kind.COLD_END, Bond.of(h.player()).episodes.unspoken());
        assertEquals(1, Bond.of(h.player()).talks); // the cold hunt is not a talk
        // Raising intent to 90 and replaying slip.wolf must turn the same talk into a hunt instead
        // of a cold ending.
        h.type("/todd intent 90");
        h.type("/todd test talk slip.wolf");
        h.ticks(250);
        assertTrue(String.join("\n", h.todd().director.history()).contains("TALK -> HUNT"));
        h.stop();
    }

    @Test
    void heKnowsYourHabitsAndWaitsAhead(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // With intent at 1 he stays friendly while the player's routine is learned.
        h.type("/todd intent 1");
        // The test makes four passes over eight cells 16 blocks apart along x, at x 8.5, 24.5 and
        // so on up to 120.5, staying 200 ticks in each so the route is seen repeatedly.
        for (int pass = 0; pass < 4; pass++)
            for (int cell = 0; cell < 8; cell++) {
                h.player().m_6021_(8.5 + 16 * cell, -60, 0.5);
                h.ticks(200);
            }
        // Ending back at the first cell leaves the player where the learned route starts.
        h.player().m_6021_(8.5, -60, 0.5);
        h.ticks(200);
        h.type("/todd test learn");
        assertTrue(h.type("/todd test knows").startsWith("<Todd>"));
        String wait = h.type("/todd test intercept");
        // The intercept reply names the spot as three integers, which are parsed so Todd's
        // position can be checked against that spot.
        Matcher m = Pattern.compile("waiting for you at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(wait);
        assertTrue(m.find(), wait);
        Todd t = h.todd();
        h.ticks(300);
        // After 300 ticks Todd must stand within 3 blocks of the named x and z, measured on the
        // horizontal plane only.
        assertTrue(Math.hypot(t.m_20185_() - Integer.parseInt(m.group(1)),
                t.m_20189_() - Integer.parseInt(m.group(3))) < 3, "not at the spot: " + t.m_20182_());
        int from = h.player().messages.size();
        // The player walks from x 12 to x 40 in steps of 4, taking 10 ticks per step, towards
        // where Todd waits.
        for (int x = 12; x <= 40; x += 4) { // he greets and comes to meet you
            h.player().m_6021_(x + 0.5, -60, 0.5);
            h.ticks(10);
        }
        h.ticks(200);
        assertTrue(h.said(from).startsWith("<Todd>"), h.said(from));
        assertEquals(Mode.TALK, t.mode());
        h.stop();
    }

    @Test
    void heWinksAndSaysWhatHeThinks(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd test wink");
        // Twelve ticks gives the wink time to show.
        h.ticks(12);
        assertTrue(h.todd().winking());
        // An opinion is asked only for a known hypothesis; an unknown name is rejected with a
        // message.
        assertTrue(h.type("/todd test opinion nobody").contains("unknown hypothesis"));
        h.type("/todd test opinion spy");
        int from = h.player().messages.size();
        h.ticks(40);
        assertTrue(h.said(from).startsWith("<Todd>"), h.said(from));
        h.stop();
    }
}
