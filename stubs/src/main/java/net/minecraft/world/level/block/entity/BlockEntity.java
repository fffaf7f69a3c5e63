// Stand-in for Minecraft's BlockEntity: plain, a block's extra data kept as NBT, ticked with its level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos pos;
    protected Level level;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) { this.pos = pos; }

    /** setLevel */
    public void m_142339_(Level level) { this.level = level; }
    /** saveWithoutMetadata */
    public CompoundTag m_187482_() { return data.m_6426_(); }
    /** load */
    public void m_142466_(CompoundTag tag) { data = tag.m_6426_(); }
    /** setChanged: nothing is written to disk, so there is nothing to mark. */
    public void m_6596_() {}
    /** The block entity's own step, run by its level's tick. */
    public void tick() {}
}
