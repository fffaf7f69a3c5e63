/*
 * Provides stateless steering math for a moving body: an uneven easing toward a target, a turn
 * limit that shrinks with speed, speed factors for closing distance and sharp corners, and yaw
 * stepping with angle wrapping. Every result depends only on the arguments.
 */
package com.example.toddfang.chase;

/**
 * Math for turning and slowing a body: eased approach, clamped yaw steps and speed factors.
 */
public final class PlayerMotion {

    /** Fraction of the remaining gap closed per step while rising. */
    private static final float GROWTH = 0.25f;
    /** Fraction of the remaining gap closed per step while falling. */
    private static final float RELEASE = 0.45f;

    /** Eases current toward target, snapping to it once within 0.01. */
    public static float approach(float current, float target) {
        // Rising closes a quarter of the gap per step and falling closes 45%: from 0 toward 1
        // gives 0.25, and from 1 toward 0 gives 0.55.
        float rate = target > current ? GROWTH : RELEASE;
        float next = current + (target - current) * rate;
        return Math.abs(target - next) < 0.01f ? target : next;
    }

    /** Turn budget per tick at a standstill, in degrees. */
    private static final float STILL_TURN = 40.0f;
    /** Turn budget per tick at full speed, in degrees. */
    private static final float FULL_SPEED_TURN = 12.0f;

    /**
     * The turn budget per tick in degrees, from the speed fraction: 40 at a standstill down to 12 at full speed.
     */
    public static float maxTurn(float speedFraction) {
        float s = clamp01(speedFraction);
        // Linear in the clamped fraction: 0.5 gives 40 − 28 × 0.5 = 26 degrees.
        return STILL_TURN - (STILL_TURN - FULL_SPEED_TURN) * s;
    }

    /** Braking within BRAKE_RANGE blocks, by at most MAX_BRAKE; cornering past CORNER_FREE degrees, down to
     *  CORNER_FLOOR. */
    private static final float MAX_BRAKE = 0.75f;
    private static final int BRAKE_RANGE = 2;
    private static final float CORNER_FREE = 20.0f;
    private static final float CORNER_SPAN = 140.0f;
    private static final float CORNER_FLOOR = 0.3f;

    /**
     * How much of the wanted speed to give: full beyond BRAKE_RANGE, otherwise in proportion to the squared
     * distance, but no less than a quarter.
     */
    public static float brakeFactor(double distSq) {
        // Squared distances are compared, so the cutoff is 4 for a 2-block range.
        if (distSq >= BRAKE_RANGE * BRAKE_RANGE) return 1.0f;
        // A distSq of 2 gives 0.5; a distSq of 0.5 gives 0.125, which is raised to the floor of
        // 0.25.
        return (float) Math.max(1.0 - MAX_BRAKE, distSq / (double) (BRAKE_RANGE * BRAKE_RANGE));
    }

    /** Full speed up to CORNER_FREE degrees off, then slower as the angle grows, down to CORNER_FLOOR. */
    public static float cornerFactor(float yawError) {
        // Wrapping first makes 350 degrees count as 10 off.
        float err = Math.abs(wrap(yawError));
        if (err <= CORNER_FREE) return 1.0f;
        // Past 20 degrees, speed drops by 1/140 per degree: 90 off gives 0.5, and from about 118
        // off the 0.3 floor holds.
        return Math.max(CORNER_FLOOR, 1.0f - (err - CORNER_FREE) / CORNER_SPAN);
    }

    /** Steps yaw toward want by at most maxStep degrees. */
    public static float turn(float yaw, float want, float maxStep) {
        // Turns the short way: a yaw of 170 toward -170 gives +20, clamped to 12, which returns
        // 182 unwrapped.
        float diff = wrap(want - yaw);
        if (diff > maxStep) diff = maxStep;
        else if (diff < -maxStep) diff = -maxStep;
        return yaw + diff;
    }

    /** Wraps an angle in degrees to [-180, 180). */
    public static float wrap(float deg) {
        // Java's % keeps the dividend's sign, so -190 stays -190 and then becomes 170, and 540
        // becomes 180 and then -180.
        deg %= 360.0f;
        if (deg >= 180.0f) deg -= 360.0f;
        if (deg < -180.0f) deg += 360.0f;
        return deg;
    }

    static float clamp01(float v) {
        return v < 0.0f ? 0.0f : Math.min(1.0f, v);
    }

    private PlayerMotion() {}
}
