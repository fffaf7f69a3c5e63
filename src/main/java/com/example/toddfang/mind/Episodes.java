/*
 * Tracks how many ticks remain of an away period for each Kind, plus the latest kind not yet
 * spoken of, and picks an exit style. happened starts or extends a period, and tick counts them
 * all down. keepsAway and raw query the state, and save/load round-trip it as one long array.
 */
package com.example.toddfang.mind;

import javax.annotation.Nullable;

/** Recent episodes that keep him away for a while, and the last one not yet spoken of. */
public final class Episodes {

    /**
     * Each kind has a range in minutes for its away time and says whether it still counts when
     * keepsAway is asked with lethal true.
     */
    public enum Kind {
        AMBUSH_BLOWN(8, 15, true),
        SHADOW_CAUGHT(6, 12, true),
        WALKED_OUT(3, 6, false),
        RAN_AWAY(4, 8, false),
        COLD_END(5, 10, false);
        final int minMinutes, maxMinutes;
        final boolean evenLethal;
        Kind(int minMinutes, int maxMinutes, boolean evenLethal) {
            this.minMinutes = minMinutes; this.maxMinutes = maxMinutes; this.evenLethal = evenLethal;
        }
    }

    public enum Exit { RESUME, TO_CAMP, WAVE, WATCH_THEN_GO, SILENT, HURRY }

    /**
     * Indexed by Kind.ordinal(), so reordering or adding kinds changes what a saved array means.
     */
    private final long[] left = new long[Kind.values().length]; // ticks away
    private int unspoken = -1; // last episode not yet spoken of

    public void happened(Kind k, Rng rng) {
        // Minutes become ticks at 1200 per minute, so a roll of 10 gives 12000. Taking the max
        // means a shorter roll never cuts an away time already running.
        left[k.ordinal()] = Math.max(left[k.ordinal()], rng.between(k.minMinutes, k.maxMinutes) * 1200L);
        unspoken = k.ordinal();
    }

    /** Forgets all episodes. */
    public void clear() { java.util.Arrays.fill(left, 0); unspoken = -1; }

    public void tick(int dt) {
        // Clamped at zero, so an oversized dt never leaves a negative time.
        for (int i = 0; i < left.length; i++) left[i] = Math.max(0, left[i] - dt);
    }

    /** Whether an episode still keeps him away; with {@code lethal}, only kinds that hold even then count. */
    public boolean keepsAway(boolean lethal) {
        // With only WALKED_OUT running, keepsAway(false) is true and keepsAway(true) is false,
        // since only AMBUSH_BLOWN and SHADOW_CAUGHT hold under lethal.
        for (Kind k : Kind.values()) if (left[k.ordinal()] > 0 && (!lethal || k.evenLethal)) return true;
        return false;
    }

    /** Whether any episode still keeps him away. */
    public boolean raw() {
        return keepsAway(false);
    }

    @Nullable public Kind unspoken() { return unspoken < 0 ? null : Kind.values()[unspoken]; }

    public void spoken() { unspoken = -1; }

    /** The remaining times followed by the unspoken kind, as one array. */
    public long[] save() {
        long[] out = new long[left.length + 1];
        System.arraycopy(left, 0, out, 0, left.length);
        // Stored as -1 when nothing is unspoken, and load restores that value as it is.
        out[left.length] = unspoken;
        return out;
    }

    public void load(long[] saved) {
        // A null or wrong-length array, such as one written with a different number of kinds, is
        // ignored and leaves the current state as it was.
        if (saved == null || saved.length != left.length + 1) return;
        System.arraycopy(saved, 0, left, 0, left.length);
        unspoken = (int) saved[left.length];
    }

    /** How to leave, given the reason he stays away, the phase, a nearby camp and any threat. */
    public static Exit exit(@Nullable Kind why, Intent.Phase phase, boolean camp, boolean threatened, Rng rng) {
        // Threatened, or caught/ambushed: hurry off.
        if (threatened || why == Kind.AMBUSH_BLOWN || why == Kind.SHADOW_CAUGHT)
            return Exit.HURRY;
        // Here the reason is WALKED_OUT, RAN_AWAY or COLD_END. Outside FRIEND, rng.chance(0.5) may
        // pick WATCH_THEN_GO; otherwise the exit is SILENT.
        if (why != null)
            return phase != Intent.Phase.FRIEND && rng.chance(0.5) ? Exit.WATCH_THEN_GO : Exit.SILENT;
        // With no reason and no FRIEND phase, a failed chance goes to camp when one is near, else
        // leaves silently.
        if (phase != Intent.Phase.FRIEND)
            return rng.chance(0.5) ? Exit.WATCH_THEN_GO : camp ? Exit.TO_CAMP : Exit.SILENT;
        double x = rng.nextDouble();
        // With a friend and no reason, x below 0.4 waves, x from 0.4 up to 0.75 resumes, and the
        // rest goes to camp when one is near, otherwise also resumes.
        return x < 0.4 ? Exit.WAVE : x < 0.75 ? Exit.RESUME : camp ? Exit.TO_CAMP : Exit.RESUME;
    }
}
