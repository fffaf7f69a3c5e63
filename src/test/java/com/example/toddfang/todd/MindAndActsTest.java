/*
 * Runs Todd's modes and acts on hosted servers whose level.dat is written first by host, so each
 * test sets the day time and game time it starts from. Most tests fire /todd event ids or hand the
 * director an act, then wait with until, whose failure message gives Todd's current act, position
 * and mode history. house and door build a small stone house whose door can be set open or shut.
 * The tests cover each event running back to ROUTINE, watching from a set spot, visits at a door,
 * a day of camp work, an arson day that is kept, the following check, and the Habits cell keys,
 * which need no host.
 */
package com.example.toddfang.todd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.ShelterLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J9: Todd's mind and acts, started by `/todd event` ids and by his own decisions, run to their end.
class MindAndActsTest {

    @Test
    void eventsStartTheirActsAndEachRunsToItsEnd(@TempDir Path dir) throws Exception {
        // Day time 1000 and game time 0 give a morning start with no time elapsed.
        Host h = host(dir, 1000, 0);
        h.type("/todd here");
        h.type("/todd event encounter");
        until(h, () -> h.todd().mode() == Mode.APPROACH, 100);
        String brain = h.type("/todd brain");
        assertTrue(brain.contains("mode APPROACH") && brain.contains("last decision: encounter: comes to talk (FRIEND)")
                && brain.contains("why: doesn't know you"), brain);
        until(h, () -> h.todd().mode() == Mode.ROUTINE, 2000);
        // Each pair maps an event id to the mode Todd must be in right after the command. The mode
        // is read with no tick in between, so the event has to switch mode within the command
        // itself.
        String[][] events = {{"watch", "WATCH"}, {"shadow", "SHADOW"}, {"flee", "FLEE"}, {"leave", "LEAVE"},
                {"wink", "SCENE"}, {"companion", "COMPANION"}, {"sedative", "SCENE"}, {"search", "SEARCH"},
                {"wolf", "TRANSFORM"}};
        for (String[] e : events) {
            h.type("/todd event " + e[0]);
            assertEquals(e[1], h.todd().mode().name(), e[0]);
            if (e[0].equals("companion")) h.player().m_5802_(h.player().m_20183_()); // he parts when you sleep
            // After each event Todd must return to ROUTINE within 4000 ticks before the next event
            // fires.
            until(h, () -> h.todd().mode() == Mode.ROUTINE, 4000);
            h.player().m_5796_();
        }
        // The wolf event passes through TRANSFORM and then HUNT before it comes back to ROUTINE.
        assertTrue(history(h).contains("TRANSFORM -> HUNT (the wolf hunts)"), history(h));
    }

    @Test
    void watchingFromAheadGoesThereFirst(@TempDir Path dir) throws Exception {
        Host h = host(dir, 1000, 0);
        h.type("/todd here");
        Todd t = h.todd();
        BlockPos at = new BlockPos(40, -60, 40);
        // Todd is handed a WatchAct directly, with a spot at 40, -60, 40, instead of going through
        // an event.
        t.director.go(Mode.WATCH, new WatchAct(t, at), "test");
        h.ticks(200);
        // After 200 ticks he must be within 4 of the spot given to the act.
        assertTrue(t.m_20183_().m_123314_(at, 4), t.m_20182_().toString());
    }

    @Test
    void visitsAtAHouseWithADoor(@TempDir Path dir) throws Exception {
        Host h = host(dir, 14000, 0); // night
        house(h);
        // The walls stand where x or z modulo 4 is 2, that is 10 and 14, so 12.5, 12.5 puts the
        // player inside the house.
        h.player().m_6021_(12.5, -60, 12.5);
        h.type("/todd here");
        h.type("/todd event knock_only");
        until(h, () -> h.todd().mode() == Mode.ROUTINE, 600);
        assertTrue(history(h).contains("VISIT -> LEAVE (knocked, leaving)"), history(h));

        h.type("/todd event knock");
        // The door is at z 10, so passing z 8.5 means he has come up to it.
        until(h, () -> h.todd().m_20189_() > 8.5, 400); // at the door
        // Opening the door only once he is there turns the visit into a talk.
        door(h, true);
        until(h, () -> h.todd().mode() == Mode.TALK, 200);
        assertTrue(history(h).contains("VISIT -> TALK (you opened: the first visit)"), history(h));
        until(h, () -> h.todd().mode() == Mode.ROUTINE, 2000);
        // The door is shut again so the sleep attack has to get through a closed door.
        door(h, false);

        h.type("/todd event sleep_attack");
        h.ticks(60);
        // The player sleeps at the bed placed by house, at 11, -60, 13.
        h.player().m_5802_(new BlockPos(11, -60, 13));
        // Passing z 11 puts him inside, past the wall row at z 10.
        until(h, () -> h.todd().m_20189_() > 11, 400); // in through the shut door
        // The door's lower half must read open, the same property door sets, so he came through
        // it.
        assertTrue(h.level().m_8055_(new BlockPos(12, -60, 10)).m_61143_(DoorBlock.f_52727_));
    }

    @Test
    void campLifeFromStockToSleepInTheTent(@TempDir Path dir) throws Exception {
        Host h = host(dir, 11_400, 0);
        h.type("/todd here");
        Todd t = h.todd();
        Bond b = Bond.of(h.player());
        b.pacing.load(new long[]{100_000, 100_000, -1}); // no encounter or signal to interrupt him
        // The loaded pacing is saved to the player so it stays in effect for the rest of the test.
        b.save(h.player());
        t.stock.give("table", 1);
        h.type("/todd event camp");
        h.player().m_6021_(21.5, -60, 20.5); // out of his way
        BlockPos table = Camp.pieceAt(t.camp, t.campQuarter, ShelterLayout.Kind.TABLE);
        // The test waits until the table block stands at the camp's table piece, and the next
        // check shows the stock was spent on it.
        until(h, () -> h.level().m_8055_(table).m_60713_(Blocks.f_50091_), 600);
        assertEquals(0, t.stock.have("table"));

        // Only the pieces built on day 0 are placed, and the lantern is left out so lighting it
        // can be watched.
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) // the rest of the camp, as if built
            if (p.kind() != ShelterLayout.Kind.LANTERN && ShelterLayout.day(p) == 0)
                h.level().m_7731_(Camp.world(t.camp, t.campQuarter, p), Camp.state(p.kind(), t.campQuarter), 3);
        // Todd is set 11.5 blocks toward negative x from the camp so the pieces just placed do not
        // wall him in.
        t.m_6021_(t.camp.m_123341_() - 11.5, -60, t.camp.m_123343_() + 0.5); // not walled in by it
        t.stock.give("lantern", 1);
        until(h, () -> Camp.lanternUp(h.level(), t.camp, t.campQuarter), 1500); // at dusk he lights it

        BlockPos log = t.camp.m_7918_(-14, 0, 12);
        // A column of four blocks topped by a different block forms the tree he is sent to chop,
        // at offset -14, 0, 12 from the camp.
        for (int y = 0; y < 4; y++) h.level().m_7731_(log.m_6630_(y), Blocks.f_50000_.m_49966_(), 3);
        h.level().m_7731_(log.m_6630_(4), Blocks.f_50050_.m_49966_(), 3);
        h.type("/todd event chop");
        until(h, () -> t.stock.have("log") > 0, 800);

        // A 7 by 5 patch, offsets 12 to 18 in x and -20 to -16 in z, one block below camp level,
        // is filled for fishing.
        for (BlockPos q : BlockPos.m_121940_(t.camp.m_7918_(12, -1, -20), t.camp.m_7918_(18, -1, -16)))
            h.level().m_7731_(q, Blocks.f_49990_.m_49966_(), 3);
        h.type("/todd event fish");
        // The shore check wants z between camp minus 15.5 and camp minus 14, just south of the
        // patch edge at -16, with a FISH act and legs at rest.
        until(h, () -> t.m_20189_() > t.camp.m_123343_() - 15.5 && t.m_20189_() < t.camp.m_123343_() - 14
                && t.director.act().describe().startsWith("FISH") && !t.legs.moving(), 600); // on the shore

        // The test waits until the level's time passes 13,100 before sending him to sleep in the
        // tent.
        until(h, () -> h.level().m_46468_() > 13_100, 2000);
        h.player().m_6021_(6.5, -60, 30.5);
        h.type("/todd event sleep_tent");
        until(h, t::m_5803_, 800); // round to the tent's mouth and in, to the bed
    }

    @Test
    void aDecidedArsonKeepsTheDayItWasSet(@TempDir Path dir) throws Exception {
        Host h = host(dir, 1000, 10_000_000); // long after any grace a death in another test left
        h.type("/todd phase lethal");
        Bond b = Bond.of(h.player());
        b.home = new BlockPos(0, -60, 200); // far from where you stand
        b.sleepKnifeUsed = true;
        b.save(h.player());
        h.type("/todd here");
        // Each of up to 80 rounds resets him to routine, waits 70 ticks and forces an encounter,
        // and the loop stops once his last decision mentions fire.
        for (int i = 0; i < 80 && !h.todd().brain.lastDecision.contains("fire"); i++) {
            h.type("/todd test mode routine");
            h.ticks(70);
            h.type("/todd encounter");
            until(h, () -> h.todd().mode() != Mode.ROUTINE, 40);
        }
        assertEquals(Mode.VISIT, h.todd().mode(), h.todd().brain.lastDecision);
        assertEquals(0L, Bond.of(h.player()).arsonDay); // kept: the next one waits four days
    }

    @Test
    void aMarkStandingStillIsNotFollowingHimOneKeepingPaceIs(@TempDir Path dir) throws Exception {
        Host h = host(dir, 1000, 0);
        h.type("/todd here");
        Todd t = h.todd();
        ServerPlayer p = h.player();
        // Todd starts 20 blocks off in x and 25 in z from the player.
        t.m_6021_(p.m_20185_() + 20, -60, p.m_20189_() + 25);
        t.legs.goTo(t.m_20183_().m_7918_(60, 0, 0), Legs.Pace.WALK, 1); // walking his routine
        // There are 200 passes: in the first 100 the player stays put, and from pass 100 on the
        // player steps 0.5 in z each pass. Each pass the player is turned toward Todd using atan2
        // of their offsets. Senses are ticked directly, with no host ticks, so only Todd's
        // observation runs.
        for (int pass = 0; pass < 200; pass++) {
            if (pass == 100) assertFalse(t.brain.caughtFollowing, "standing still is not following");
            if (pass >= 100) p.m_6021_(p.m_20185_(), -60, p.m_20189_() + 0.5);
            p.m_146922_((float) Math.toDegrees(Math.atan2(p.m_20185_() - t.m_20185_(), t.m_20189_() - p.m_20189_())));
            t.senses.tick();
        }
        assertTrue(t.brain.caughtFollowing, "keeping pace behind him is");
    }

    @Test
    void habitsKnowTheCellJustWestAndNorthOfTheOrigin() {
        Habits h = new Habits();
        // Cell keys are built for the cell at -1, -1 and for its neighbour at 0, -1.
        int corner = Habits.key(-1, -1), next = Habits.key(0, -1);
        for (int i = 0; i < 4; i++) {
            // Four morning observations of corner, each followed by next with corner as its
            // predecessor, teach that next follows corner.
            h.observe(corner, Habits.Part.MORNING, true, 1.0, null);
            h.observe(next, Habits.Part.MORNING, false, 1.0, corner);
        }
        assertTrue(h.usual(Habits.Part.MORNING).known() && h.mine().known());
        assertEquals(next, h.next(corner).key());
    }

    static Host host(Path dir, long dayTime, long gameTime) throws Exception {
        // The tag holds DayTime, Time and Seed 9 and is written to world/level.dat before the Host
        // is built, so the host starts from these values.
        CompoundTag level = new CompoundTag();
        level.m_128356_("DayTime", dayTime);
        level.m_128356_("Time", gameTime);
        level.m_128356_("Seed", 9L);
        Files.createDirectories(dir.resolve("world"));
        NbtIo.m_128944_(level, dir.resolve("world/level.dat").toFile());
        return new Host(dir);
    }

    static void until(Host h, BooleanSupplier done, int max) {
        // On a timeout the message gives the tick limit, Todd's current act, his position and the
        // full mode history.
        assertTrue(h.until(max, done), "not after " + max + " ticks: " + h.todd().director.act().describe()
                + " at " + h.todd().m_20182_() + "\n" + history(h));
    }

    static String history(Host h) {
        return String.join("\n", h.todd().director.history());
    }

    /// A stone house (x 10..14, z 10..14) with a wooden door facing north at (12, -60, 10) and a bed.
    static void house(Host h) {
        // The box runs from 10, -60, 10 to 14, -57, 14. A block is wall where x or z modulo 4 is
        // 2, or at y -57 as the roof; 12, -60, 12 is air, while 10, -59, 12 is wall.
        for (BlockPos q : BlockPos.m_121940_(new BlockPos(10, -60, 10), new BlockPos(14, -57, 14))) {
            boolean wall = q.m_123341_() % 4 == 2 || q.m_123343_() % 4 == 2 || q.m_123342_() == -57;
            h.level().m_7731_(q, (wall ? Blocks.f_50652_ : Blocks.f_50016_).m_49966_(), 3);
        }
        // The bed goes at 11, -60, 13, the same spot the sleep attack test later uses.
        h.level().m_7731_(new BlockPos(11, -60, 13), Blocks.f_50029_.m_49966_(), 3);
        door(h, false);
    }

    static void door(Host h, boolean open) {
        // The door faces north, with the open property set from the argument.
        BlockState d = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH).m_61124_(DoorBlock.f_52727_, open);
        h.level().m_7731_(new BlockPos(12, -60, 10), d, 3);
        // The upper half goes one block above the lower one with UPPER set, so both halves carry
        // the same open state.
        h.level().m_7731_(new BlockPos(12, -59, 10), d.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
    }
}
