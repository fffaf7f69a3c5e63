// Stand-in for Minecraft's BlockState: plain, only what this mod calls; one shared instance per value set.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    private Block.Properties p() { return block.properties; }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** is(Block) */
    public boolean m_60713_(Block b) { return block == b; }
    /** is(TagKey): the block lists the paths of the tags it is in. */
    public boolean m_204336_(TagKey<Block> tag) { return p().tags.contains(tag.location().m_135815_()); }
    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
    /** isAir */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    /** canBeReplaced */
    public boolean m_247087_() { return p().replaceable; }
    /** hasBlockEntity */
    public boolean m_155947_() { return p().entity != null; }
    /** getDestroySpeed: the hardness, negative for unbreakable blocks. */
    public float m_60800_(Level level, BlockPos pos) { return p().hardness; }
    /** requiresCorrectToolForDrops */
    public boolean m_60834_() { return p().tool; }
    /** getSoundType */
    public SoundType m_60827_() { return p().sound; }
    /** Forge's getSoundType(level, pos, entity) */
    public SoundType getSoundType(Level level, BlockPos pos, @Nullable Entity entity) { return m_60827_(); }
    /** Forge's isFlammable */
    public boolean isFlammable(Level level, BlockPos pos, Direction face) { return p().flammable; }
    /** getFluidState */
    public FluidState m_60819_() { return p().fluid.state; }
    /** getLightEmission */
    public int m_60791_() { return p().light; }

    /** getCollisionShape: the block's shape; open doors, gates and trapdoors let bodies through; a
     *  hanging lantern fills its block from 1/16 to 10/16 up, as Minecraft's does. */
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        if (Boolean.TRUE.equals(values.get(net.minecraft.world.level.block.LanternBlock.f_153459_)))
            return Shapes.m_83048_(5 / 16.0, 1 / 16.0, 5 / 16.0, 11 / 16.0, 10 / 16.0, 11 / 16.0);
        return Boolean.TRUE.equals(values.get(DoorBlock.f_52727_)) ? Shapes.m_83040_() : p().shape;
    }
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return m_60812_(level, pos); }
    /** isFaceSturdy: a full block is sturdy on every face. */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) { return m_60812_(level, pos) == Shapes.m_83144_(); }
    /** isSolidRender: a full block that is not see-through (leaves). */
    public boolean m_60804_(Level level, BlockPos pos) {
        return m_60783_(level, pos, Direction.UP) && !m_204336_(BlockTags.f_13035_);
    }

    /** setValue; a property the block does not have is an error, as in vanilla. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property.name() + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(property, value);
        return block.state(m);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** rotate: facings turn, X and Z axes swap on quarter turns, banner rotations go round by four. */
    public BlockState m_60717_(Rotation rotation) {
        int q = rotation.ordinal();
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.replaceAll((k, v) -> {
            if (v instanceof Direction d && d.m_122416_() >= 0) {
                for (int i = 0; i < q; i++) d = d.m_122427_();
                return d;
            }
            if (v instanceof Direction.Axis a && a != Direction.Axis.Y && q % 2 == 1)
                return a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            return v instanceof Integer i ? (i + 4 * q) % 16 : v;
        });
        return block.state(m);
    }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
