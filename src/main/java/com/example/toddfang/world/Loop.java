/*
 * Builds deterministic Rng rolls from the world seed together with time, a caller key and
 * counters, so equal inputs always give equal rolls. plan changes every second of overworld day
 * time and with the death count, friendly changes once a minute, and script changes only with an
 * explicit counter.
 */
package com.example.toddfang.world;

import com.example.toddfang.mind.Rng;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;

public final class Loop {

    private Loop() {}

    /** Tempo del giorno dell'overworld, in secondi. */
    private static long clock(ServerLevel level) {
        // Day time is divided by 20 ticks to give seconds.
        return level.m_7654_().m_129783_().m_46468_() / 20L;
    }

    /**
     * Tiro legato al seme, all'orologio e al numero di morti: finche' non si
     * e' mai morti le morti non entrano nel tiro.
     */
    public static Rng plan(ServerLevel level, long key) {
        int d = Chronicle.deathCount();
        // Before the first death a constant 0 is passed, so deaths do not shift the roll until one
        // happens.
        return Rng.of(level.m_7328_(), clock(level), key, d == 0 ? 0L : Rng.mix(20903L, d));
    }

    /** Per accoglienza e doni: cambia una volta al minuto. */
    public static Rng friendly(ServerLevel level, long key) {
        return Rng.of(level.m_7328_(), clock(level) / 60L, key);
    }

    /** Tiro deterministico con contatore esplicito. */
    public static Rng script(ServerLevel level, long key, long count) {
        return script(level.m_7328_(), key, count);
    }

    /** Variante senza livello, dal solo seme del mondo. */
    public static Rng script(long worldSeed, long key, long count) {
        return Rng.of(worldSeed, key, count);
    }

    /** Elemento numero count del pool, in un ordine fissato da seme e chiave. */
    public static String nth(String[] pool, long worldSeed, long key, long count) {
        // Sorting a clone leaves the caller's array untouched; the order depends only on seed, key
        // and each string's hash.
        String[] order = pool.clone();
        Arrays.sort(order,
                Comparator.comparingLong(s -> Rng.mix(worldSeed ^ key, s.hashCode())));
        // floorMod keeps the index in range, so a count of -1 picks the last element.
        return order[(int) Math.floorMod(count, (long) order.length)];
    }

    /** Hash stabile di una stringa. */
    public static long key(String s) {
        long h = 1125899906842597L;
        for (int i = 0; i < s.length(); i++) {
            // Each character is folded in with a factor of 31, wrapping on overflow, so a string
            // always yields the same key.
            h = 31 * h + s.charAt(i);
        }
        return h;
    }
}
