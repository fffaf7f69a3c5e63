// Stand-in for Minecraft's LootItem: a weighted loot entry giving one item.
package net.minecraft.world.level.storage.loot.entries;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class LootItem {
    /** lootTableItem */
    public static Builder m_79579_(ItemLike item) { return new Builder(item.m_5456_()); }

    /** An entry being built; a null item gives nothing (EmptyLootItem). */
    public static final class Builder {
        @Nullable public final Item item;
        public int weight = 1;

        Builder(@Nullable Item item) { this.item = item; }

        /** setWeight */
        public Builder m_79707_(int weight) {
            this.weight = weight;
            return this;
        }
    }
}
