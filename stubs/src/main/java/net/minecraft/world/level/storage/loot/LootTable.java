// Stand-in for Minecraft's LootTable: its pools, rolled when the table is opened.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    /** Forge's addPool */
    public void addPool(LootPool pool) { pools.add(pool); }

    /** getRandomItems: one roll of every pool. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool p : pools) p.roll(random, out);
        return out;
    }
}
