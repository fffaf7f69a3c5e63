// Stand-in for Minecraft's LootDataManager: plain; a loot table is loaded (empty: no vanilla data here) the first time it is asked for, posting Forge's LootTableLoadEvent as Forge does on load.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    /** getLootTable */
    public LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, k -> {
            LootTable t = new LootTable();
            MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(k, t));
            return t;
        });
    }
}
