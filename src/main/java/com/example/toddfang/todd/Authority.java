/*
 * Decides whether a player counts as an Authority for Todd. A persistent-data marker or any
 * AuthData entry makes the player a holder, and avoids() also requires that Todd's senses already
 * know that player as one.
 */
package com.example.toddfang.todd;

import com.rezero.authcore.AuthData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** Detection of the "Authority": players Todd keeps away from. */
public final class Authority {

    private Authority() {}

    /** True when the player carries one of the FirstGeneralBond markers. */
    public static boolean cecilus(Player player) {
        // If the compound is absent, an empty tag comes back, so both reads give zero and the
        // check is false.
        CompoundTag first = player.getPersistentData().m_128469_("FirstGeneralBond");
        return first.m_128451_("murasame") == 1 || first.m_128451_("masayume") == 1;
    }

    public static boolean holds(Player player) {
        if (cecilus(player)) return true;
        // Any Throwable from AuthData, including a class that cannot be loaded, counts as not
        // holding.
        try {
            return !AuthData.all(player).isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean holdsRbd(Player player) {
        try {
            return AuthData.isRbdHolder(player);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean avoids(Todd todd, Player player) {
        return todd.senses.knowsHolder(player.m_20148_()) && holds(player);
    }
}
