// Stand-in for Minecraft's ChunkPos: only the packed chunk key this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** asLong(BlockPos): the 16x16 column holding the position, packed x low, z high. */
    public static long m_151388_(BlockPos p) {
        return (long) (p.m_123341_() >> 4) & 0xFFFFFFFFL | ((long) (p.m_123343_() >> 4) & 0xFFFFFFFFL) << 32;
    }
}
