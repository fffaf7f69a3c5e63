// Stand-in for the maker's core library (authcore) AuthData: plain, the Authorities each player holds, none unless granted.
package com.rezero.authcore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class AuthData {
    /** The Authority id of Return by Death. */
    public static final String RBD = "return_by_death";

    private static final Map<UUID, Set<String>> HELD = new HashMap<>();

    private AuthData() {}

    public static Set<String> all(Player p) {
        return Set.copyOf(HELD.getOrDefault(p.m_20148_(), Set.of()));
    }

    public static boolean isRbdHolder(Player p) {
        return all(p).contains(RBD);
    }

    /** For the start: grants the player an Authority, e.g. {@link #RBD}. */
    public static void grant(Player p, String authority) {
        HELD.computeIfAbsent(p.m_20148_(), k -> new HashSet<>()).add(authority);
    }

    /** For the start: a player joining without it no longer holds it from an earlier server. */
    public static void revoke(Player p, String authority) {
        HELD.getOrDefault(p.m_20148_(), new HashSet<>()).remove(authority);
    }
}
