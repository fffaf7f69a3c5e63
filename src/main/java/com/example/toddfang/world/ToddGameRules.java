/*
 * Declares a boolean game rule, on by default in the MOBS category, in a static field so that
 * loading the class registers it; init has an empty body and serves only to load the class.
 */
package com.example.toddfang.world;

import net.minecraft.world.level.GameRules;

/**
 * Regole del gioco editabili da /gamerule (scritte in level.dat), es.
 * {@code /gamerule toddEnabled false}.
 */
public final class ToddGameRules {

    /** La modalità Todd gira. Default acceso. */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLED = GameRules.m_46189_(
            "toddEnabled", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(true)
    );

    private ToddGameRules() {
    }

    /** Tocca la classe: registra la regola al boot. */
    public static void init() {
    }
}
