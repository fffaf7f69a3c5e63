/*
 * Checks that summoning needs a spot out of sight at least 96 blocks away. On open flat ground no
 * such spot exists and no Todd appears. After a wall is built around the player, /todd summon
 * places him 96 to 136 blocks out, at ground level. /todd here then puts him at 8 blocks, and each
 * test mode sets its Mode and its own distance.
 */
package com.example.toddfang.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.todd.Mode;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J7: summoning and placing Todd.
class SummonCommandsTest {

    @Test
    void summonHereAndModes(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // on open flat ground every spot is in sight
        assertTrue(h.type("/todd summon").contains("no spot out of sight at 96+ blocks"));
        // The arrival event uses the same out-of-sight search, so it fails the same way here.
        assertTrue(h.type("/todd event arrival").contains("no spot out of sight at 96+ blocks"));
        assertNull(h.todd());

        // walled in, the far ground is out of sight
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                for (int y = -60; y <= -57; y++)
                    if (Math.abs(x) == 3 || Math.abs(z) == 3)
                        h.level().m_46597_(new BlockPos(x, y, z), Blocks.f_50652_.m_49966_());
        // The wall is a ring four blocks high at |x| or |z| equal to 3, from y -60 up to -57. It
        // leaves only a 5 by 5 floor inside, so ground beyond it is out of sight.
        String said = h.type("/todd summon");
        long d = Math.round(h.todd().m_20270_(h.player()));
        assertTrue(d >= 96 && d <= 136 && said.contains("Todd at " + d + " blocks"), said);
        // He stands on the flat world's ground level, y -60, which is where the walls start.
        assertEquals(-60.0, h.todd().m_20186_());

        assertTrue(h.type("/todd here").contains("Todd at 8 blocks"));
        // Each row holds the subcommand, the expected Mode name and the distance reported: 24
        // blocks for shadow and search, 40 for the rest.
        String[][] modes = {{"watch", "WATCH", "40"}, {"shadow", "SHADOW", "24"}, {"search", "SEARCH", "24"},
                {"flee", "FLEE", "40"}, {"routine", "ROUTINE", "40"}, {"leave", "LEAVE", "40"}};
        for (String[] m : modes) {
            assertTrue(h.type("/todd test mode " + m[0]).contains("Todd in " + m[1] + " at " + m[2] + " blocks"), m[0]);
            assertEquals(Mode.valueOf(m[1]), h.todd().mode());
        }
        // With the wall still standing, arrival now succeeds and leaves him at least 96 blocks
        // away.
        assertTrue(h.type("/todd event arrival").contains("event arrival: arrives from afar"));
        assertTrue(h.todd().m_20270_(h.player()) >= 96);
    }
}
