// Stand-in for Minecraft's Item: plain, only what this mod calls and overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionResult;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** The item each block gives (filled by Items). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    @Nullable private final FoodProperties food;
    final int maxStackSize;
    Set<String> tags = Set.of();
    @Nullable Tiers tier;
    @Nullable TagKey<Block> mineable;

    public Item(Properties properties) {
        food = properties.food;
        maxStackSize = properties.maxStackSize;
    }

    /** asItem */
    @Override public Item m_5456_() { return this; }
    /** builtInRegistryHolder: answers the item's tags. */
    public Holder<Item> m_204114_() { return tag -> tags.contains(tag.location().m_135815_()); }

    /** finishUsingItem: food feeds a player and one is used up. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (food == null) return stack;
        if (entity instanceof Player p) p.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
        stack.count--;
        return stack;
    }

    /** useOn, for the game mode: a block's item places its block at {@code at} (air only); others do nothing. */
    public InteractionResult useOn(Player player, Level level, BlockPos at, ItemStack stack) {
        for (Map.Entry<Block, Item> e : BY_BLOCK.entrySet())
            if (e.getValue() == this && level.m_8055_(at).m_60795_() && level.m_7731_(at, e.getKey().m_49966_(), 3))
                return InteractionResult.CONSUME;
        return InteractionResult.PASS;
    }

    /** appendHoverText: nothing by default. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    float destroySpeed(BlockState state) { return mineable != null && state.m_204336_(mineable) ? tier.speed : 1; }
    boolean correctFor(BlockState state) { return mineable != null && state.m_204336_(mineable); }

    @Override public String toString() { return BuiltInRegistries.f_257033_.m_7981_(this).m_135815_(); }

    public static class Properties {
        private int maxStackSize = 64;
        @Nullable private FoodProperties food;
        private Rarity rarity = Rarity.COMMON;

        /** stacksTo */
        public Properties m_41487_(int max) { maxStackSize = max; return this; }
        /** food */
        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
        /** rarity */
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
    }
}
