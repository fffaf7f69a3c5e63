/*
 * Deterministic 64-bit generator: a counter advances by a fixed increment on every draw and mix
 * scrambles it. Every derived method pulls from nextLong, so each call consumes at most one value
 * and a seed replays the same sequence.
 */
package com.example.toddfang.mind;

/// Piccolo generatore deterministico (splitmix64) per il cervello puro.
///
/// Stesso seme, stessa sequenza: i test non dipendono dal caso, e una decisione
/// si rigioca dandole il suo seme.
public final class Rng {

    private long state;

    public Rng(long seed) {
        this.state = seed;
    }

    /// Seme composto da più pezzi d'identità (es. partita, professione, ruolo).
    public static Rng of(long... parts) {
        // Parts are folded in order and mix is not symmetric, so reordering parts changes the
        // seed; with no parts the seed is this constant.
        long h = 0x51A7C0DEL;
        for (long p : parts) h = mix(h, p);
        return new Rng(h);
    }

    /// Prossimo valore a 64 bit.
    public long nextLong() {
        state += 0x9E3779B97F4A7C15L;
        return mix(state, 0L);
    }

    /// Frazione uniforme in [0, 1).
    public double nextDouble() {
        // The top 53 bits scaled by 2^-53 give a double in [0, 1).
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    /// Intero in [0, bound); 0 se bound non supera 1.
    public int nextInt(int bound) {
        // floorMod keeps the result non-negative although nextLong can be negative; bounds of 0 or
        // 1 return 0 without consuming a draw.
        return bound <= 1 ? 0 : (int) Math.floorMod(nextLong(), (long) bound);
    }

    /// Vero con probabilità {@code p}.
    public boolean chance(double p) {
        return nextDouble() < p;
    }

    /// Intero uniforme in [lo, hi] (estremi inclusi).
    public int between(int lo, int hi) {
        // If hi < lo the bound is at most 0, so the result is lo; between(5, 3) returns 5.
        return lo + nextInt(hi - lo + 1);
    }

    /// Elemento uniforme di un array.
    public <T> T pick(T[] arr) {
        return arr[nextInt(arr.length)];
    }

    public static long mix(long a, long b) {
        long h = a ^ (b + 0x9E3779B97F4A7C15L);
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
