/*
 * Counts down two timers, one to the next encounter and one to the next smaller beat, and counts
 * up the quiet since the last encounter. The caller ticks it and checks encounterDue and beatDue.
 * It then reports back through encountered or beaten, which reroll the timers from Rng. A timer
 * that reaches 0 stays due until it is rerolled.
 */
package com.example.toddfang.mind;

/**
 * Timers for encounters and the smaller beats between them, in ticks.
 * Knows nothing about the world.
 */
public final class Pacing {
    /** Window before an encounter in which beats hold back. */
    public static final int MIN = 1200;             // 1 minute

    public static int ENCOUNTER_MIN = 18000;        // 15 minutes..
    public static int ENCOUNTER_MAX = 24000;        // ..20

    public static int BEAT_MIN = 3600;              // a beat every 3..6 minutes
    public static int BEAT_MAX = 7200;

    /** Delay of the first encounter after arrival. */
    public static int FIRST_CONTACT_MIN = 4800;   // 4..7 minutes after arrival
    public static int FIRST_CONTACT_MAX = 8400;

    /** Range an encounter is pulled forward to by {@link #hasten}. */
    public static final int HASTE_MIN = 1200;
    public static final int HASTE_MAX = 3600;

    private long toEncounter = -1;                  // -1 = not yet rolled
    private long toBeat = -1;
    private long sinceEncounter = -1;               // -1 = no contact yet; else ticks of quiet

    public void tick(int dt) {
        // A -1 (not rolled) is never counted down, and a timer stops at 0 instead of going
        // negative.
        if (toEncounter > 0) toEncounter = Math.max(0, toEncounter - dt);
        if (toBeat > 0) toBeat = Math.max(0, toBeat - dt);
        // Only counts once encountered() has set it to 0.
        if (sinceEncounter >= 0) sinceEncounter += dt;
    }

    public boolean started() { return toEncounter >= 0; }

    public boolean encounterDue() { return toEncounter == 0; }

    /** True while an encounter is about to happen, so beats should yield. */
    public boolean encounterSoon() { return toEncounter >= 0 && toEncounter < MIN; }

    public boolean beatDue() { return toBeat == 0 && !encounterSoon(); }

    /** Roll the first timings on arrival. */
    public void arrived(Rng rng) {
        toEncounter = rng.between(FIRST_CONTACT_MIN, FIRST_CONTACT_MAX);
        // The first beat comes between MIN and twice MIN, well before the first encounter can.
        toBeat = rng.between(MIN, MIN * 2);
    }

    /** Call after an encounter: restarts both timers. */
    public void encountered(Rng rng) {
        sinceEncounter = 0;
        toEncounter = rng.between(ENCOUNTER_MIN, ENCOUNTER_MAX);
        toBeat = rng.between(BEAT_MIN, BEAT_MAX);
    }

    /** Call after a beat. */
    public void beaten(Rng rng) {
        toBeat = rng.between(BEAT_MIN, BEAT_MAX);
    }

    /** Pull the encounter forward when it is still far off. */
    public void hasten(Rng rng) {
        // Leaves timers at or under HASTE_MAX alone, and an unrolled -1 as well.
        if (toEncounter > HASTE_MAX) toEncounter = rng.between(HASTE_MIN, HASTE_MAX);
    }

    /** Push the encounter back to at least {@code ticks} from now. */
    public void postpone(int ticks) { toEncounter = Math.max(toEncounter, (long) ticks); }

    /** Make the encounter due on the next check. */
    public void forceNow() { toEncounter = 0; }

    public long toEncounter() { return toEncounter; }

    public long sinceEncounter() { return sinceEncounter; }

    /**
     * The order is toEncounter, toBeat, sinceEncounter, and load() reads them back in the same
     * order.
     */
    public long[] save() { return new long[]{toEncounter, toBeat, sinceEncounter}; }

    public void load(long[] v) {
        if (v == null || v.length < 3) return;
        toEncounter = v[0]; toBeat = v[1]; sinceEncounter = v[2];
    }
}
