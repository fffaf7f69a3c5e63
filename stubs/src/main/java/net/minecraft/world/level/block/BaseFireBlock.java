// Stand-in for Minecraft's BaseFireBlock (with FireBlock folded in): fire and where it may be lit.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties p) { super(p); }

    /** getState: the fire to set at a position. */
    public static BlockState m_49245_(Level level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }

    /** canBePlacedAt: an empty cell over a sturdy floor or beside something that burns. */
    public static boolean m_49255_(Level level, BlockPos pos, Direction facing) {
        if (!level.m_8055_(pos).m_60795_()) return false;
        if (level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) return true;
        for (Direction d : Direction.values())
            if (level.m_8055_(pos.m_121945_(d)).isFlammable(level, pos.m_121945_(d), d.m_122424_())) return true;
        return false;
    }
}
