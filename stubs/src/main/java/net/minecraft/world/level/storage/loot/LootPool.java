// Stand-in for Minecraft's LootPool: rolls a weighted choice among its entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public class LootPool {
    private final float rolls;
    private final List<LootItem.Builder> entries;
    private final String name;

    private LootPool(float rolls, List<LootItem.Builder> entries, String name) {
        this.rolls = rolls;
        this.entries = entries;
        this.name = name;
    }

    /** lootPool */
    public static Builder m_79043_() { return new Builder(); }

    /**
     * Each entry gives a single item here; Minecraft also applies entry conditions, quality with
     * luck and loot functions, which this stub ignores.
     */
    void roll(RandomSource random, List<ItemStack> out) {
        int total = entries.stream().mapToInt(e -> e.weight).sum();
        for (int r = 0; r < rolls && total > 0; r++) {
            int pick = random.m_188503_(total);
            for (LootItem.Builder e : entries) {
                if ((pick -= e.weight) >= 0) continue;
                if (e.item != null) out.add(new ItemStack(e.item));
                break;
            }
        }
    }

    public static final class Builder {
        private float rolls = 1;
        private final List<LootItem.Builder> entries = new ArrayList<>();
        private String name;

        /** setRolls */
        public Builder m_165133_(ConstantValue rolls) {
            this.rolls = rolls.value();
            return this;
        }

        /** add */
        public Builder m_79076_(LootItem.Builder entry) {
            entries.add(entry);
            return this;
        }

        /** Forge's name */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** build */
        public LootPool m_79082_() { return new LootPool(rolls, List.copyOf(entries), name); }
    }
}
