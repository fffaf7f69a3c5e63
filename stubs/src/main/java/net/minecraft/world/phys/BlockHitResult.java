// Stand-in for Minecraft's BlockHitResult: plain data, the block a ray hit (or missed at).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final boolean miss;
    private Direction direction = Direction.UP;

    /** A hit on a block face (the inside flag is not read). */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        this(location, pos, false);
        this.direction = direction;
    }

    private BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.miss = miss;
    }

    /** miss: a ray that reached its end; pos is the block at the end. */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) { return new BlockHitResult(location, pos, true); }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
    public BlockPos getBlockPos() { return pos; }
    /** getDirection: the face hit */
    public Direction m_82434_() { return direction; }
}
