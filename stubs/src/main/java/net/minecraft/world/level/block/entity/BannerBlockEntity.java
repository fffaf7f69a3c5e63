// Stand-in for Minecraft's BannerBlockEntity: a banner's patterns, kept as NBT by BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
}
