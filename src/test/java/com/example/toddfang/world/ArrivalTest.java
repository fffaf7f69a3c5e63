package com.example.toddfang.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.todd.Todd;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J8: the natural arrival stops at ModGate; what lies behind it is called directly.
class ArrivalTest {

    @Test
    void theCheckStopsAtTheGateAndWhatLiesBehindItKeepsOneTodd(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.player().f_19797_ = 3600; // online long enough for a first arrival
        h.ticks(200);
        assertNull(h.todd(), "ModGate's stand-in refuses every arrival");

        // behind the gate: a far spot out of sight, none on open flat ground
        assertNull(Arrival.farSpot(h.level(), h.player(), 100, 140));
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                for (int y = -60; y <= -57; y++)
                    if (Math.abs(x) == 3 || Math.abs(z) == 3)
                        h.level().m_46597_(new BlockPos(x, y, z), Blocks.f_50652_.m_49966_());
        Vec3 at = Arrival.farSpot(h.level(), h.player(), 100, 140);
        assertNotNull(at);
        double d = Math.hypot(at.f_82479_ - h.player().m_20185_(), at.f_82481_ - h.player().m_20189_());
        assertTrue(d >= 99 && d <= 141, "at " + d);
        assertTrue(Arrival.standable(h.level(), BlockPos.m_274446_(at)) && !Arrival.visible(h.level(), h.player(), at));

        // a Todd unloaded with his chunk is stashed in the Chronicle
        h.type("/todd here");
        Todd first = h.todd();
        assertEquals(Chronicle.get().gen(), first.gen());
        first.m_21153_(20);
        first.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        ServerLevel level = h.level();
        Chronicle c = Chronicle.get();
        assertNotNull(c.stash());
        assertNull(h.todd());

        // the arrival's spawning from the stash, as Arrival.onServerTick does past the gate
        Todd back = ToddRegistry.TODD.get().m_20615_(level);
        CompoundTag tag = c.stash().m_6426_();
        tag.m_128473_("Pos");
        back.m_20258_(tag);
        back.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        back.setGen(c.nextGen());
        back.setMark(h.player());
        assertTrue(level.m_7967_(back));
        assertNull(c.stash(), "the stash is spent");
        assertEquals(20.0f, back.m_21223_());
        assertEquals(at, back.m_20182_());

        // onJoin: a copy of an older generation is turned away; a fresh Todd takes the next
        // generation and removes the others
        Todd old = ToddRegistry.TODD.get().m_20615_(level);
        old.setGen(first.gen());
        assertFalse(level.m_7967_(old));
        Todd fresh = ToddRegistry.TODD.get().m_20615_(level);
        assertTrue(level.m_7967_(fresh));
        assertEquals(c.gen(), fresh.gen());
        assertTrue(back.m_213877_());
        assertSame(fresh, h.todd());
    }
}
