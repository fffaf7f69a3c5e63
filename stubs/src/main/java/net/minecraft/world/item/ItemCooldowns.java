// Stand-in for Minecraft's ItemCooldowns: the items a player may not use for a while.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    /** addCooldown */
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, ticks); }
}
