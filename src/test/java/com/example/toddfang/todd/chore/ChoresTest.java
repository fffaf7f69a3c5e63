/*
 * Drives Todd's chores from start to end inside a Host world. Each test sets the world clock with
 * host(), starts a chore by typing a /todd event command or by handing the director a RoutineAct
 * directly, then places villagers, animals or blocks with put() and mouth(). It then calls
 * finish() to tick until the chore is over and checks Todd's stock, the blocks and what he said.
 * finish() reads the case of the director's act description, so a chore's description must begin
 * in lower case for the wait to hold. mouth() must come after the mine event, since it ticks until
 * Todd has opened a tunnel. Each Host is stopped at the end of its test.
 */
package com.example.toddfang.todd.chore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.talk.Lines;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.RoutineAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.ShelterLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J10: Todd's chores, started by their `/todd event` ids (or by the routine), run to their end.
class ChoresTest {

    /// A hostile mob for the camp to be defended from.
    static final class Raider extends PathfinderMob implements Enemy {
        /**
         * Only the type counts here: a PathfinderMob that is an Enemy, which the defend test
         * expects Todd to kill.
         */
        Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }
    }

    @Test
    void choresRunFromTheirEventsToTheirEnd(@TempDir Path dir) throws Exception {
        Host h = host(dir, 2500); // trading hours
        h.type("/todd here");
        Todd t = h.todd();

        // The villager is placed after the event is typed, six blocks along x from Todd.
        h.type("/todd event village");
        Villager v = put(h, Villager::new, t, 6, 0);
        // The offer costs two of one item for one result and has 12 uses. The checks below expect
        // one result and four of the cost item left, so six of the cost item before the trade
        // gives 6 - 2 = 4.
        v.m_6616_().add(offer(Items.f_42616_, 2, Items.f_42415_, 12));
        finish(h, 600);
        assertEquals(1, t.stock.count(Items.f_42415_), t.stock.describe());
        assertEquals(4, t.stock.count(Items.f_42616_));

        h.type("/todd event hunt_food");
        Cow cow = put(h, Cow::new, t, 6, 0);
        finish(h, 600);
        // The hunted cow must be dead, and its one drop must be in stock.
        assertFalse(cow.m_6084_());
        assertEquals(1, t.stock.count(Items.f_42579_), t.stock.describe());

        t.stock.add(Items.f_41838_, 1); // a log to light a fire with
        h.type("/todd event meal");
        finish(h, 1200);
        // Eating must bring the need value below 0.01 and use up every unit of both item kinds
        // counted next.
        assertTrue(t.needs.value() < 0.01, "he has eaten");
        assertEquals(0, t.stock.count(Items.f_42579_) + t.stock.count(Items.f_42580_), t.stock.describe());
        assertFalse(blockNear(h, t, Blocks.f_50683_), "the fire he lit for the meal is put out");

        h.type("/todd event shear");
        Sheep sheep = put(h, Sheep::new, t, 6, 0);
        finish(h, 600);
        // A further 15 ticks run after the chore ends before the sheep and the stock are checked.
        h.ticks(15);
        assertFalse(sheep.m_6220_());
        assertTrue(t.stock.count(Items.f_41870_) > 0, t.stock.describe());

        h.type("/todd event mine");
        // mouth() waits for the tunnel to exist, so the ore can only be placed after the mine
        // event has started.
        BlockPos ore = mouth(h, t, 1);
        h.level().m_7731_(ore, Blocks.f_49996_.m_49966_(), 3);
        h.level().m_7731_(mouth(h, t, 3), Blocks.f_50091_.m_49966_(), 3); // not his to dig: he turns back
        finish(h, 1000);
        // The ore block's state must now satisfy m_60795_, and exactly one item of the mined kind
        // is in stock.
        assertTrue(h.level().m_8055_(ore).m_60795_());
        assertEquals(1, t.stock.count(Items.f_151050_), t.stock.describe());

        h.type("/todd event noise");
        finish(h, 1000);
        String said = h.said(0);
        // The line he said must contain at least one line from the FRIEND-phase "noise.seen" pool.
        assertTrue(Arrays.stream(Lines.pool("noise.seen", Intent.Phase.FRIEND)).anyMatch(said::contains), said);
        h.stop();
    }

    @Test
    void tradePaysForTheFirstOfferHeCanAffordAndOnlyInOpeningHours(@TempDir Path dir) throws Exception {
        // Each Host gets its own subfolder, so the evening world does not reuse the day world's
        // files.
        Host h = host(dir.resolve("day"), 2500);
        h.type("/todd event village");
        Todd t = h.todd();
        Villager v = put(h, Villager::new, t, 6, 0);
        // The offers are listed in order. Only the third is both in stock and affordable, and the
        // fourth proves he stops at the first one he can pay.
        v.m_6616_().add(offer(Items.f_42616_, 1, Items.f_42415_, 0)); // sold out
        v.m_6616_().add(offer(Items.f_42616_, 7, Items.f_42417_, 12)); // too dear: he has 6
        v.m_6616_().add(new MerchantOffer(new ItemStack(Items.f_42616_, 2), new ItemStack(Items.f_42413_),
                new ItemStack(Items.f_42419_), 12, 1, 0.05f)); // emerald and coal: the one he takes
        v.m_6616_().add(offer(Items.f_42616_, 1, Items.f_42747_, 12)); // affordable, but later
        finish(h, 600);
        assertEquals(1, t.stock.count(Items.f_42419_), t.stock.describe());
        assertEquals(4, t.stock.count(Items.f_42616_));
        assertEquals(1, t.stock.count(Items.f_42413_));
        // No offer other than the one he took paid out.
        assertEquals(0, t.stock.count(Items.f_42415_) + t.stock.count(Items.f_42417_) + t.stock.count(Items.f_42747_));
        h.stop();

        // At day time 9500 the same single offer must go untraded.
        h = host(dir.resolve("evening"), 9500);
        h.type("/todd event village");
        t = h.todd();
        put(h, Villager::new, t, 6, 0).m_6616_().add(offer(Items.f_42616_, 1, Items.f_42415_, 12));
        finish(h, 300);
        assertEquals(0, t.stock.count(Items.f_42415_), "closed: no trade");
        h.stop();
    }

    @Test
    void huntSparesAnimalsNearThePlayersHomeAndShearingWithNoSheepFallsBackOnWool(@TempDir Path dir)
            throws Exception {
        Host h = host(dir, 0);
        // The home is set to the player's position and saved on the player before the hunt starts.
        Bond b = Bond.of(h.player());
        b.home = h.player().m_20183_();
        b.save(h.player());
        h.type("/todd event hunt_food");
        Todd t = h.todd();
        Cow pet = put(h, Cow::new, t, 3, 0); // nearer to Todd, but within 32 of the home
        // The second cow is 40 blocks along z from the player, on Todd's side of the z axis. That
        // is past the 32-block radius around the home.
        Cow game = put(h, Cow::new, h.player(), 0, t.m_20189_() > 0 ? 40 : -40);
        finish(h, 1200);
        assertTrue(pet.m_6084_());
        assertFalse(game.m_6084_());

        h.type("/todd event shear");
        finish(h, 300);
        // With no sheep to find, the shear chore still ends with 8 items of that kind in stock.
        assertEquals(8, t.stock.count(Items.f_41870_), t.stock.describe());
        h.stop();
    }

    @Test
    void mineStepsOverAGapOnlyWithCobbleInStock(@TempDir Path dir) throws Exception {
        Host h = host(dir, 0);
        h.type("/todd event mine");
        Todd t = h.todd();
        // This is the block under the first tunnel step, one below the floor Todd walks on.
        BlockPos hole = mouth(h, t, 1).m_7495_();
        h.level().m_7731_(hole, Blocks.f_50016_.m_49966_(), 3);
        finish(h, 800);
        // Without the item in stock, no step is taken and the gap stays as it was.
        assertEquals(0, t.mineSteps, "no cobble: he climbs out instead");
        assertTrue(h.level().m_8055_(hole).m_60795_());

        // Adding one item of the kind that must be used up lets the second run fill the gap with a
        // block.
        t.stock.add(Items.f_42594_, 1);
        // A block three steps in ends the second run, as in the first test.
        h.level().m_7731_(mouth(h, t, 3), Blocks.f_50091_.m_49966_(), 3);
        h.type("/todd event mine");
        finish(h, 800);
        assertTrue(h.level().m_8055_(hole).m_60713_(Blocks.f_50652_));
        assertEquals(0, t.stock.count(Items.f_42594_));
        assertTrue(t.mineSteps > 0);
        h.stop();
    }

    @Test
    void defendsTheCampAtNightThenCraftsAndMendsAtTheBench(@TempDir Path dir) throws Exception {
        Host h = host(dir, 14000);
        h.type("/todd event wander");
        Todd t = h.todd();
        while (t.camp == null) h.ticks(1);
        Raider r = put(h, Raider::new, t, 0, 0);
        // The raider is moved five blocks along x from the camp, at y -60.
        r.m_6021_(t.camp.m_123341_() + 5, -60, t.camp.m_123343_());
        // The loop waits up to 600 ticks for the act to start describing "defending". If that
        // never happens, finish() runs anyway, and only the kill is asserted.
        for (int i = 0; i < 600 && !t.director.act().describe().startsWith("defending"); i++) h.ticks(1);
        finish(h, 1200);
        assertFalse(r.m_6084_());

        // The bench is placed at the camp's TABLE piece for the camp's quarter.
        BlockPos table = Camp.pieceAt(t.camp, t.campQuarter, ShelterLayout.Kind.TABLE);
        h.level().m_7731_(table, Blocks.f_50091_.m_49966_(), 3);
        t.stock.add(Items.f_42700_, 8);
        // This bypasses the events and puts the craft chore straight onto the director in ROUTINE
        // mode.
        t.director.go(Mode.ROUTINE, new RoutineAct(t, new Provide.Craft(t, "chest")), "test");
        finish(h, 900);
        assertEquals(1, t.stock.count(Items.f_42009_), t.stock.describe());

        // The "pick" value is written as 250 by saving the stock to a tag, editing it and loading
        // it back, so that the stock starts out worn.
        CompoundTag worn = t.stock.save();
        worn.m_128405_("pick", 250);
        t.stock.load(worn);
        t.stock.add(Items.f_41838_, 1);
        t.stock.add(Items.f_42594_, 2);
        t.director.go(Mode.ROUTINE, new RoutineAct(t, new Provide.Mend(t)), "test");
        finish(h, 900);
        assertFalse(t.stock.worn(), t.stock.describe());
        // Mending must consume every unit of both added materials.
        assertEquals(0, t.stock.count(Items.f_41838_) + t.stock.count(Items.f_42594_));
        h.stop();
    }

    /// A world whose clock starts at dayTime.
    static Host host(Path dir, long dayTime) throws Exception {
        // level.dat is written with DayTime before Host is built, so the world starts at that
        // clock value.
        CompoundTag level = new CompoundTag();
        level.m_128356_("DayTime", dayTime);
        Files.createDirectories(dir.resolve("world"));
        NbtIo.m_128944_(level, dir.resolve("world/level.dat").toFile());
        return new Host(dir);
    }

    /**
     * Builds a one-off EntityType from the factory in the MISC category and spawns the entity at
     * near + (dx, dz) with y fixed at -60.
     */
    static <T extends Entity> T put(Host h, EntityType.EntityFactory<T> make, Entity near, double dx, double dz) {
        T e = EntityType.Builder.m_20704_(make, MobCategory.MISC).m_20712_("test").m_20615_(h.level());
        e.m_6021_(near.m_20185_() + dx, -60, near.m_20189_() + dz);
        h.level().m_7967_(e);
        return e;
    }

    static MerchantOffer offer(Item cost, int n, Item result, int uses) {
        // This is an offer with a single cost stack; the last three arguments are the uses left, 1
        // and 0.05f.
        return new MerchantOffer(new ItemStack(cost, n), ItemStack.f_41583_, new ItemStack(result), uses, 1, 0.05f);
    }

    /// The block n steps into the tunnel from its mouth, once he has opened one.
    static BlockPos mouth(Host h, Todd t, int n) {
        while (t.mineMouth == null) h.ticks(1);
        BlockPos at = t.mineMouth;
        // Steps n blocks from the mouth along the direction given by t.mineDir. For example, n = 3
        // gives the mouth moved three blocks that way.
        for (int i = 0; i < n; i++) at = at.m_121945_(Direction.m_122407_(t.mineDir));
        return at;
    }

    /// Runs ticks until the routine no longer describes a chore (chore names are lower case, tasks
    /// upper case), failing past max.
    static void finish(Host h, int max) {
        for (int i = 0; i < max; i++) {
            h.ticks(1);
            String what = h.todd().director.act().describe();
            // Also stops as soon as the director leaves ROUTINE. An empty description would throw
            // on charAt(0).
            if (h.todd().director.mode() != Mode.ROUTINE || Character.isUpperCase(what.charAt(0))) return;
        }
        // Running out of ticks fails the test, naming the act still in progress.
        throw new AssertionError("still " + h.todd().director.act().describe() + " after " + max + " ticks");
    }

    static boolean blockNear(Host h, Todd t, net.minecraft.world.level.block.Block b) {
        // Scans the box from (-3, -1, -3) to (3, 1, 3) around Todd's block, which is 7 × 3 × 7 =
        // 147 positions.
        for (BlockPos q : BlockPos.m_121940_(t.m_20183_().m_7918_(-3, -1, -3), t.m_20183_().m_7918_(3, 1, 3)))
            if (h.level().m_8055_(q).m_60713_(b)) return true;
        return false;
    }
}
