// Stand-in for the maker's core library (authcore) ModGate: plain, the licence gate; it always refuses.
package com.rezero.authcore.api;

import net.minecraft.world.entity.player.Player;

public final class ModGate {
    private ModGate() {}

    /** Whether the mod may act for this player: never, in this stand-in. */
    public static boolean allows(Player p, String modId) {
        return false;
    }
}
