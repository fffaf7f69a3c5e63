// Stand-in for Minecraft's DoorBlock: one half of a two-block door, facing a way, open or shut.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    /** FACING, OPEN, HALF */
    public static final Property<Direction> f_52726_ = new Property<>("facing", Direction.NORTH);
    public static final Property<Boolean> f_52727_ = new Property<>("open", false);
    public static final Property<DoubleBlockHalf> f_52730_ = new Property<>("half", DoubleBlockHalf.LOWER);

    public DoorBlock(Properties p) { super(p, f_52726_, f_52727_, f_52730_); }

    /** setOpen: opens or shuts both halves. */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        // Minecraft sets only this half, letting the other follow by neighbour update, and plays a
        // sound; this stub sets both itself, silently.
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState o = level.m_8055_(other);
        if (o.m_60713_(this)) level.m_7731_(other, o.m_61124_(f_52727_, open), 10);
    }
}
