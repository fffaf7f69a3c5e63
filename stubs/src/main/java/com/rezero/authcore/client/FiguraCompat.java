// Stand-in for the maker's core library (authcore) FiguraCompat: plain, no Figura avatar hides anything.
package com.rezero.authcore.client;

import net.minecraft.world.entity.player.Player;

public final class FiguraCompat {
    private FiguraCompat() {}

    public static boolean hidesArms(Player p) {
        return false;
    }

    public static boolean hidesLegs(Player p) {
        return false;
    }
}
