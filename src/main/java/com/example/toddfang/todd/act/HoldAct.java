/*
 * Keeps Todd still and facing a player for a given number of ticks, returning to ROUTINE when age
 * passes ticks or the player check fails.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sta fermo guardando il giocatore per un numero dato di tick: una posa di prova.
 */
public final class HoldAct extends Act {

    private final ServerPlayer player;
    private final int ticks;

    public HoldAct(Todd todd, ServerPlayer player, int ticks) {
        super(todd);
        this.player = player;
        this.ticks = ticks;
    }

    @Override
    protected Mode step() {
        if (age > ticks || !player.m_6084_())
            return done(Mode.ROUTINE, "test pose over");

        // Niente pathfinding: il punto è che non si muova.
        todd.legs.stop();
        todd.legs.look(player);
        return null;
    }

    @Override
    public String describe() {
        // Integer division of the remaining ticks: 50 shows 2 s, and 19 or fewer show 0 s.
        return "holding a test pose (" + (ticks - age) / 20 + " s)";
    }
}
