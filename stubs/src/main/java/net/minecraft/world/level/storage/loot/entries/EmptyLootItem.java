// Stand-in for Minecraft's EmptyLootItem: a weighted loot entry giving nothing.
package net.minecraft.world.level.storage.loot.entries;

public class EmptyLootItem {
    /** emptyItem */
    public static LootItem.Builder m_79533_() { return new LootItem.Builder(null); }
}
