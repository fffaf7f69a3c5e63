/*
 * Holds per-player grace deadlines in memory, keyed by UUID, as game time plus granted ticks;
 * granting again replaces the deadline, and entries are never removed or saved.
 */
package com.example.toddfang.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Periodo di grazia per giocatore, misurato in tick del mondo. */
public final class Grace {

    private Grace() {}

    private static final Map<UUID, Long> UNTIL = new HashMap<>();

    public static void grant(Player p, int ticks) {
        UNTIL.put(p.m_20148_(), p.m_9236_().m_46467_() + ticks);
    }

    public static boolean active(Player p) {
        Long u = UNTIL.get(p.m_20148_());
        return u != null && p.m_9236_().m_46467_() < u;
    }
}
