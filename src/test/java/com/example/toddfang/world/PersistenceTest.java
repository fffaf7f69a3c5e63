package com.example.toddfang.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.todd.Todd;
import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J17: what the mod keeps across a restart: Todd and the blocks (saved with the level), the Chronicle, the player's data.
class PersistenceTest {

    /// The job: a loop, a claim, tracks, a block set and a wolf Todd with his camp and stocks; stop; start again.
    @Test
    void theWorldRemembersAcrossARestart(@TempDir Path dir) throws Exception {
        Host h = new Host(dir, true);
        h.type("/todd intent 60");
        h.type("/todd test claim lives_nearby");
        h.type("/todd test wolfnow");
        Todd t = h.todd();
        t.camp = new BlockPos(30, -60, 30);
        t.campQuarter = 2;
        t.mineMouth = new BlockPos(40, -60, 30);
        t.mineSteps = 7;
        t.stock.add(Items.f_42594_, 12);
        t.needs.set(0.5);
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.EAST).m_61124_(DoorBlock.f_52727_, true);
        h.level().m_46597_(new BlockPos(31, -60, 30), door);
        h.ticks(200);
        h.player().m_6074_();
        h.ticks(25);
        int knives = t.knives.count(), gen = t.gen();
        String before = lines(h.type("/todd brain"));
        h.stop();

        h = new Host(dir, true);
        assertEquals(before, lines(h.type("/todd brain")), "the bond, claims, tracks and the Chronicle");
        Todd back = h.todd(); // saved with his chunk, he joins again as it loads
        assertNull(Chronicle.get().stash(), "the stash is spent when he is back");
        assertEquals(door, h.level().m_8055_(new BlockPos(31, -60, 30)), "the blocks set stay");
        assertEquals(h.player(), back.mark());
        assertEquals(new BlockPos(30, -60, 30), back.camp);
        assertEquals(2, back.campQuarter);
        assertEquals(new BlockPos(40, -60, 30), back.mineMouth);
        assertEquals(7, back.mineSteps);
        assertEquals(12, back.stock.count(Items.f_42594_));
        assertEquals(0.5, back.needs.value(), 0.01);
        assertEquals(knives, back.knives.count());
        assertEquals(gen, back.gen());
        assertTrue(back.isWerewolf());
        h.stop();
    }

    /// The lines of /todd brain about the player and the world, not about Todd himself.
    private static String lines(String brain) {
        return String.join("\n", Arrays.stream(brain.split("\n")).filter(l -> l.contains("intent")
                || l.contains("claims") || l.contains("habits") || l.contains("chronicle")).toList());
    }

    @Test
    void anOlderCopyOfToddNeitherJoinsNorOverwritesTheStash(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        Todd first = h.todd();
        h.stop();
        h = new Host(dir);
        Todd fresh = ToddRegistry.TODD.get().m_20615_(h.level()); // a new one (gen 0) replaces the one back with his chunk
        h.level().m_7967_(fresh);
        assertNull(Chronicle.get().stash());
        Todd old = ToddRegistry.TODD.get().m_20615_(h.level());
        old.setGen(first.gen());
        assertTrue(old.gen() < fresh.gen());
        h.level().m_7967_(old);
        assertEquals(fresh, h.todd(), "the old copy is turned away");
        Arrival.stash(old);
        assertNull(Chronicle.get().stash());
        h.stop();
    }
}
