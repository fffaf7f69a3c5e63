/*
 * Models a run stamina gauge from 0 to 1 together with the stumble currently playing out, with no
 * game calls, so randomness arrives as rolls from the caller. Each tick drains or refills the
 * gauge, may start a stumble, and reports what happened. jumped and landed add jump costs and
 * landing stumbles, holdFall stretches a fall, and speed folds the resulting state into one
 * modifier. The caller reads the stumble timer, the exhausted flag and the value between calls.
 */
package com.example.toddfang.chase;

/**
 * The player's run stamina during a chase: drained by sprinting while chased, refilled by walking or standing
 * still, and the lower it is, the likelier a stumble.
 */
public final class ChaseStamina {

    /** A full gauge lasts this many ticks of chased sprinting. */
    public static final int FULL_SPRINT_TICKS = 1200;
    /** Once exhausted, sprinting stays locked until the reserve refills to this. */
    public static final float RECOVER_AT = 0.2f;
    /** While chased but not sprinting: ticks to refill a full gauge when walking, and when standing still. */
    public static final int REGEN_WALK_TICKS = 800;
    public static final int REGEN_STILL_TICKS = 400;

    /** Speed bonus (multiplied total) while sprinting in a chase. */
    public static final float BONUS = 0.27f;
    /** Stamina spent per jump while chased. */
    public static final float JUMP_COST = 0.06f;
    /** A jump landed below LANDING_TIRED stumbles with chance LANDING_STUMBLE; below LANDING_LOW it may be a fall. */
    public static final float LANDING_LOW = 0.25f, LANDING_STUMBLE = 0.45f, LANDING_TIRED = 0.35f;
    /** Speed penalty for trying to sprint while exhausted. */
    public static final float CANCEL_SPRINT = -0.231f;
    /** Speed penalty while exhausted and not sprinting. */
    public static final float HEAVY_LEGS = -0.12f;

    /** Ticks after a stumble before another one can be rolled. */
    public static final int STUMBLE_COOLDOWN = 50;

    /**
     * A stumble replaces the speed modifier for its ticks; only FALL also applies outside a chase
     * and lays the player down.
     */
    public enum Variant {
        TOE(8, -0.35f),
        MISSTEP(10, -0.30f),
        ANKLE(12, -0.40f),
        KNEE(16, -0.25f),
        /**
         * Never picked at random: it is the stumble for emptying the gauge without a fall, whether
         * by sprinting or by a jump.
         */
        TRIP(14, -0.60f),
        /** The worst stumble: the player goes down. */
        FALL(60, -1.0f);

        /** Duration in ticks. */
        public final int ticks;
        /** Speed modifier while it lasts. */
        public final float speed;

        Variant(int ticks, float speed) {
            this.ticks = ticks;
            this.speed = speed;
        }
    }

    /**
     * Whether a fall has the player lying down, by ticks elapsed since it started: from the impact until the
     * getup ticks before its end.
     */
    public static boolean lying(int elapsed) {
        // With 60 ticks, impact 6 and getup 12, elapsed 6 through 47 count as lying; 0 to 5 is
        // going down and 48 to 59 is getting up.
        return elapsed >= FALL_IMPACT && elapsed < Variant.FALL.ticks - FALL_GETUP;
    }

    /** Chance that emptying the gauge, or a tired landing, ends in a fall. */
    public static final float FALL_ON_EXHAUST = 0.40f;
    /**
     * FALL_ON_EXHAUST is tested against the stumble roll, FALL_ON_LANDING against the variant
     * roll.
     */
    public static final float FALL_ON_LANDING = 0.15f;

    /** Ticks after a fall starts before the player lies down. */
    public static final int FALL_IMPACT = 6;

    /** Ticks before a fall ends that the player is back up. */
    public static final int FALL_GETUP = 12;

    /** Current reserve, 0..1. */
    public float value = 1.0f;
    /** Locked out of sprint until the reserve comes back to RECOVER_AT. */
    public boolean exhausted;
    /** Ticks of stumble left; while >0 the stumble's speed applies. */
    public int stumbleTicks;
    /**
     * This default has no effect while stumbleTicks is 0, though its ordinal is still sent.
     */
    public Variant stumble = Variant.TRIP;
    /**
     * Counts down from 50 after any stumble and blocks only the random sprint stumbles; emptying
     * the gauge, jumps and landings ignore it.
     */
    private int cooldown;
    /** True from a jump until the next touchdown. */
    public boolean airborne;

    /**
     * Per-tick chance of a stumble while sprinting, rising with the square of the spent reserve.
     */
    public static float stumbleChance(float value) {
        float spent = 1.0f - value;
        // At a full gauge this is 0.0006 per tick, at half 0.0006 + 0.006 × 0.25 = 0.0021, and
        // near empty about 0.0066.
        return 0.0006f + 0.006f * spent * spent;
    }

    /** Deterministic: no random stumbles. */
    public boolean tick(boolean chased, boolean sprinting, boolean moving) {
        // A stumble roll of 1.0 beats no chance, so only emptying the gauge, as a TRIP, makes this
        // return true.
        return tick(chased, sprinting, moving, 1.0f, 0.0f) != 0;
    }

    /**
     * Advances a tick. rollStumble is rolled against the stumble chance; rollVariant picks which stumble.
     *
     * @return 0 for nothing, 1 for a stumble, 2 when the gauge ran empty
     */
    public int tick(boolean chased, boolean sprinting, boolean moving, float rollStumble, float rollVariant) {
        // Timers run down first on every call, chased or not, so a stumble or fall always
        // finishes.
        if (stumbleTicks > 0) stumbleTicks--;
        if (cooldown > 0) cooldown--;
        if (!chased) {
            // Out of a chase the gauge refills from empty in 60 ticks, and exhaustion lifts at
            // once.
            value = Math.min(1.0f, value + 1.0f / 60.0f);
            exhausted = false;
            return 0;
        }
        // Only chased sprinting that actually moves drains the gauge; sprinting in place, or
        // sprinting while exhausted, falls through to the refill below.
        if (sprinting && moving && !exhausted) {
            value -= 1.0f / FULL_SPRINT_TICKS;
            // The small threshold still counts float rounding left by 1200 subtractions of 1/1200
            // as empty.
            if (value <= 1.0e-4f) {
                value = 0.0f;
                exhausted = true;
                // emptying the gauge always stumbles, sometimes into a fall
                start(rollStumble < FALL_ON_EXHAUST ? Variant.FALL : Variant.TRIP);
                return 2;
            }
            if (cooldown == 0 && stumbleTicks == 0
                    && rollStumble < stumbleChance(value)) {
                // tired legs mostly give at the knee, fresh ones mostly at the toe
                Variant[] pool = value < 0.35f
                        ? new Variant[]{Variant.KNEE, Variant.KNEE, Variant.MISSTEP,
                        Variant.ANKLE, Variant.TOE}
                        : new Variant[]{Variant.TOE, Variant.TOE, Variant.MISSTEP,
                        Variant.ANKLE, Variant.KNEE};
                // For example, a variant roll of 0.5 gives 0.5 × 5 = 2.5, index 2, MISSTEP; the
                // min keeps a roll of 1.0 inside the pool.
                start(pool[Math.min(pool.length - 1, (int) (rollVariant * pool.length))]);
                return 1;
            }
            return 0;
        }
        value = Math.min(1.0f, value + (moving ? 1.0f / REGEN_WALK_TICKS : 1.0f / REGEN_STILL_TICKS));
        // From empty, standing still unlocks sprint after 0.2 × 400 = 80 ticks, and walking after
        // 160.
        if (exhausted && value >= RECOVER_AT) exhausted = false;
        return 0;
    }

    /**
     * Spends the jump cost unless exhausted. Returns 2 when the jump empties the gauge, otherwise 0.
     */
    public int jumped() {
        // Set even when exhausted, so a landing is still rolled for this jump.
        airborne = true;
        if (exhausted) return 0;
        // A gauge at 0.06 or less reaches exactly 0 here and trips.
        value = Math.max(0.0f, value - JUMP_COST);
        if (value == 0.0f) {
            exhausted = true;
            start(Variant.TRIP); // out of breath on takeoff
            return 2;
        }
        return 0;
    }

    /**
     * Touchdown after a jump: a tired body may stumble on landing, or fall when nearly empty. Returns 0 if
     * nothing happened, 1 on a stumble. Falls without a jump don't count.
     */
    public int landed(float rollStumble, float rollVariant) {
        if (!airborne) return 0;
        airborne = false;
        // Below 0.35, with no stumble running, a landing stumbles when the roll is under 0.45; the
        // cooldown is not checked.
        if (stumbleTicks > 0 || value >= LANDING_TIRED || rollStumble >= LANDING_STUMBLE) return 0;
        // The same variant roll decides the fall and the pool slot; for example, 0.6 × 4 = 2.4
        // picks MISSTEP.
        if (value < LANDING_LOW && rollVariant < FALL_ON_LANDING) {
            start(Variant.FALL);
            return 1;
        }
        Variant[] pool = {Variant.ANKLE, Variant.ANKLE, Variant.MISSTEP, Variant.KNEE};
        start(pool[Math.min(pool.length - 1, (int) (rollVariant * pool.length))]);
        return 1;
    }

    /** Keeps a fall in its lying window. Returns whether a fall is in progress. */
    public boolean holdFall() {
        if (stumble != Variant.FALL || stumbleTicks <= 0) return false;
        // never lets the remaining ticks drop below the getup ticks plus two
        stumbleTicks = Math.max(stumbleTicks, FALL_GETUP + 2);
        return true;
    }

    /** Starts a fall. */
    public void fall() {
        start(Variant.FALL);
    }

    /**
     * Every stumble replaces the current one outright and resets the cooldown to 50.
     */
    private void start(Variant variant) {
        stumble = variant;
        stumbleTicks = variant.ticks;
        cooldown = STUMBLE_COOLDOWN;
    }

    /**
     * Movement-speed modifier for this tick. A fall applies even when not chased; everything else only while
     * chased.
     */
    public float speed(boolean chased, boolean sprinting) {
        // Checks run in priority order: a running fall, then no chase, then any other stumble,
        // then exhaustion, then the sprint bonus.
        if (stumbleTicks > 0 && stumble == Variant.FALL) return stumble.speed;
        if (!chased) return 0.0f;
        if (stumbleTicks > 0) return stumble.speed;
        if (exhausted) return sprinting ? CANCEL_SPRINT : HEAVY_LEGS;
        return sprinting ? BONUS : 0.0f;
    }
}
