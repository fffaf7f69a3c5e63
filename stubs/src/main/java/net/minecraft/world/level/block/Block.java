// Stand-in for Minecraft's Block: plain, only what this mod calls; fixed make-up, one state per value set.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block implements ItemLike {
    /** The blocks by id, for the level's saved chunks. */
    public static final Map<String, Block> BY_ID = new HashMap<>();
    public final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState dflt;

    public Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        BY_ID.put(properties.id, this);
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.dflt());
        dflt = state(values);
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return dflt; }

    /** The one state with these values (the map is kept, so pass a fresh one). */
    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, Map.copyOf(v)));
    }

    /** asItem: the block's item, air when it has none. */
    @Override public Item m_5456_() { return Item.BY_BLOCK.getOrDefault(this, Items.f_41852_); }

    /** getDescriptionId */
    public String m_7705_() { return "block.minecraft." + properties.id; }

    /** newBlockEntity (EntityBlock) */
    @Nullable public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return properties.entity == null ? null : properties.entity.apply(pos, state);
    }

    /** getDrops: the block's drop, none when it needs a tool the given one is not. */
    public static List<ItemStack> m_49874_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be,
                                           @Nullable Entity breaker, ItemStack tool) {
        Properties p = state.m_60734_().properties;
        if (p.tool && !tool.m_41735_(state)) return List.of();
        Item drop = p.drops != null ? p.drops.get() : state.m_60734_().m_5456_();
        return drop == Items.f_41852_ ? List.of() : List.of(new ItemStack(drop));
    }

    /** updateFromNeighbourShapes: no connection properties are kept, so the state stays as it is. */
    public static BlockState m_49931_(BlockState state, Level level, BlockPos pos) { return state; }

    @Override public String toString() { return "Block{minecraft:" + properties.id + "}"; }

    /** What a block is made of (vanilla's BlockBehaviour.Properties), set once in Blocks. */
    public static final class Properties {
        public final String id;
        public final float hardness;
        public final SoundType sound;
        public VoxelShape shape = Shapes.m_83144_();
        public Set<String> tags = Set.of();
        public boolean replaceable, tool, flammable;
        public int light;
        public Fluid fluid = Fluid.EMPTY;
        @Nullable public Supplier<Item> drops;
        @Nullable public BiFunction<BlockPos, BlockState, BlockEntity> entity;

        Properties(String id, float hardness, SoundType sound) {
            this.id = id;
            this.hardness = hardness;
            this.sound = sound;
        }

        Properties shape(VoxelShape s) { shape = s; return this; }
        Properties tags(String... t) { tags = Set.of(t); return this; }
        Properties replaceable() { replaceable = true; return this; }
        Properties tool() { tool = true; return this; }
        Properties flammable() { flammable = true; return this; }
        Properties light(int l) { light = l; return this; }
        Properties fluid(Fluid f) { fluid = f; return this; }
        Properties drops(Supplier<Item> d) { drops = d; return this; }
        Properties entity(BiFunction<BlockPos, BlockState, BlockEntity> e) { entity = e; return this; }
    }
}
