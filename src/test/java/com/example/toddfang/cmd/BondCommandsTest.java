/*
 * Uses /todd brain as a snapshot of the player's bond. The first test sets intent, evidence, a
 * theory, an encounter, a claim and a slip, then restarts the Host in the same folder and expects
 * identical brain output. It then checks that /todd reset wipes the bond both before and after
 * another restart. The other tests cover phase presets and caught lies, and check that tracks can
 * be read only once.
 */
package com.example.toddfang.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J6: the bond commands, as /todd brain shows them, before and after a restart.
class BondCommandsTest {

    @Test
    void bondChangesShowInBrainAndOutliveARestart(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // The intent argument is bounded at 100, so 101 is rejected by the command parser before
        // the bond changes.
        assertTrue(h.type("/todd intent 101").contains("Integer must not be more than 100"));
        assertTrue(h.type("/todd intent 80").contains("intent 80 (LETHAL)"));
        assertTrue(h.type("/todd evidence NOPE").contains("unknown evidence"));
        assertTrue(h.type("/todd evidence CAUGHT_LYING").contains("CAUGHT_LYING -> "));
        // The single reason here comes from the CAUGHT_LYING evidence added on the line before.
        assertTrue(h.type("/todd theory MONSTER 90").contains("MONS=90 reasons 1 (last CAUGHT_LYING) | dominant MONSTER"));
        h.type("/todd encounter");
        assertTrue(h.type("/todd test claim HEADING_HOME").contains("he noted HEADING_HOME"));
        h.type("/todd test slip");
        String brain = h.type("/todd brain");
        // The known mask reads 111111 while told is 0. With nothing told, Fact.slips(ever, now)
        // returns the known mask unchanged.
        for (String s : new String[]{"MONS=90", "intent 80 (LETHAL), talks 2, has known you for 25 min, next encounter in 0 s",
                "reasons to kill you: 1 (last CAUGHT_LYING) | claims to verify: HEADING_HOME 180s", "you know 111111, told this loop 0"})
            assertTrue(brain.contains(s), s + "\n" + brain);
        h.stop();

        Host again = new Host(dir);
        // The whole brain text must match character for character after the restart, not just the
        // lines checked above.
        assertEquals(brain, again.type("/todd brain"));
        // A Todd is placed first, so the reset below has one to remove and the assertNull checks
        // that it did.
        again.type("/todd here");
        assertTrue(again.type("/todd reset").contains("Todd forgotten"));
        assertNull(again.todd());
        String wiped = again.type("/todd brain");
        assertTrue(wiped.contains("intent 0 (FRIEND), talks 0") && wiped.contains("claims to verify: none")
                && wiped.contains("you know 0"), wiped);
        again.stop();
        // A third Host in the same folder sees the wiped brain, so the reset is written to disk
        // too.
        assertEquals(wiped, new Host(dir).type("/todd brain"));
    }

    @Test
    void phasesSetTheIntentAndTheReasonOnlyOnce(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // The lethal preset reports intent 75 and sets the whole theory at once, with two reasons.
        assertTrue(h.type("/todd phase lethal").contains("phase LETHAL (intent 75; theory HARM=35 PREY=10 THIE=5 PRED=5 SPY=45 MONS=8 reasons 2"));
        // a second lethal adds no reason: the theory already has one
        assertTrue(h.type("/todd phase lethal").contains("MONS=8 reasons 2 "));
        // Wary lowers the intent to 40 but leaves the theory the lethal phase set, still HARM=35.
        assertTrue(h.type("/todd phase wary").contains("phase WARY (intent 40; theory HARM=35"));
        // friend clears the grave hypotheses the lethal phase left
        assertTrue(h.type("/todd phase friend").contains("phase FRIEND (intent 5; theory HARM=80 PREY=5 THIE=5 PRED=5 SPY=5 MONS=5"));
        assertTrue(h.type("/todd theory NOPE 5").contains("unknown hypothesis"));
    }

    @Test
    void aLieIsCaughtAndTracksAreReadOnce(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // An unknown claim name is refused before anything spawns, so no Todd is present
        // afterwards.
        assertTrue(h.type("/todd test lie NOTHING").contains("unknown claim"));
        assertNull(h.todd());
        assertTrue(h.type("/todd test lie NOT_AT_TENT").contains("he caught you: NOT_AT_TENT"));
        assertNotNull(h.todd());
        // A caught lie places Todd about 5 blocks from the player.
        assertEquals(5, Math.round(h.todd().m_20270_(h.player())));
        assertTrue(h.type("/todd brain").contains("reasons to kill you: 1 (last CAUGHT_LYING) | claims to verify: none"));

        // tracks are left only once he has met you, one every 200 ticks, while no Todd watches
        h.type("/todd reset");
        h.type("/todd phase friend");
        // The player moves 0.05 blocks along x each tick, 30 blocks in 600 ticks. At one track
        // every 200 ticks that makes 3, and the second learn finds 0 because read tracks are gone.
        for (int i = 0; i < 600; i++) {
            h.player().m_6021_(0.5 + i * 0.05, -60, 0.5);
            h.ticks(1);
        }
        assertTrue(h.type("/todd test learn").contains("read 3 tracks: "));
        assertTrue(h.type("/todd test learn").contains("read 0 tracks: "));
    }
}
