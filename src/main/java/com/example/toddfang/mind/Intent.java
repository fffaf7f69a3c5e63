/*
 * Turns the Theory's readings into a fear value in 0..1 with three bands. target computes an
 * ungated goal. update caps that goal by how much contact and evidence there is, then moves toward
 * it at a limited rate per minute. It jumps straight up only on fresh hard evidence.
 */
package com.example.toddfang.mind;

/**
 * How far the fear has gone, folded from the {@link Theory} readings. The
 * target is computed by {@link #target}; {@link #update} moves toward it at a
 * limited rate, behind gates that cap it until enough is known.
 */
public final class Intent {

    /** Band edges. */
    public static final double FRIEND_BELOW = 0.25;
    public static final double LETHAL_FROM = 0.55;

    /** Shape of the climb. */
    public static double RISE_PER_MIN = 0.04;
    public static final double FALL_PER_MIN = 0.03;
    public static int MIN_TALKS = 2;
    public static double MIN_MINUTES = 20;
    public static boolean lethalAllowed = true;     // false caps the value below LETHAL
    public static boolean needReason = true;        // without fresh evidence or a grave, stay below LETHAL
    public static final double GATED_CAP = 0.5;
    static double GRAVE_WEIGHT = 0.07;
    static final double GRAVE_CAP = 4;
    public static final double NO_REASON_CAP = 0.53;

    /** Weights and ramps that fold the Theory into a fear target. */
    static double PRED_MAX = 0.62;
    static double SPY_MAX = 0.36;
    static double SPY_LO = 0.05, SPY_HI = 0.34;
    static double MON_MAX = 0.62;
    static double THIEF_MAX = 0.36;

    /** Smooth 0→1 ramp between lo and hi (3x^2-2x^3), clamped. */
    static double curve(double x, double lo, double hi) {
        // x at lo gives 0, x at hi gives 1 and halfway gives 0.5; values outside the range clamp
        // to the ends.
        double t = Theory.clamp01((x - lo) / (hi - lo));
        return t * t * (3 - 2 * t);
    }

    private double value;

    public double value() { return value; }

    public enum Phase { FRIEND, WARY, LETHAL }

    public Phase phase() {
        return value >= LETHAL_FROM ? Phase.LETHAL : value >= FRIEND_BELOW ? Phase.WARY : Phase.FRIEND;
    }

    /** The curve, pure: where the fear wants to be (before gates and pacing).
     * The strongest accusation counts in full, the others at a quarter; the
     * harmless reading thins that, then prey, pressure and graves add on. */
    public static double target(Theory t, int regard) {
        double pred = PRED_MAX * curve(t.get(Theory.Hyp.PREDATOR), 0.06, 0.45);
        double spy = SPY_MAX * curve(t.get(Theory.Hyp.SPY), SPY_LO, SPY_HI);
        double mon = MON_MAX * curve(t.get(Theory.Hyp.MONSTER), 0.0, 0.35);
        double thief = THIEF_MAX * curve(t.get(Theory.Hyp.THIEF), 0.08, 0.55);
        double worst = Math.max(Math.max(pred, spy), Math.max(mon, thief));
        // The worst reading counts in full and the rest at a quarter: pred 0.62 with spy 0.36
        // gives 0.62 + 0.25*0.36 = 0.71.
        double doubts = worst + 0.25 * (pred + spy + mon + thief - worst);
        // Even a fully harmless reading cuts doubts by at most 45%.
        doubts *= 1.0 - 0.45 * curve(t.get(Theory.Hyp.HARMLESS), 0.55, 0.95);
        // regard is clamped to 0..20, adding at most 0.16, and reasons to 4, adding at most 0.28.
        double v = doubts
                + 0.08 * t.get(Theory.Hyp.PREY)
                + 0.008 * Math.max(0, Math.min(20, regard))
                + GRAVE_WEIGHT * Math.min(GRAVE_CAP, t.reasons());
        return Theory.clamp01(v);
    }

    /** Advance the fear toward the curve's target, with the gates applied. */
    public void update(Theory t, double minutes, int talks, double knownMin, int regard) {
        double goal = target(t, regard);
        boolean hard = t.hardEvidenceFresh();
        // Without hard evidence, fewer than MIN_TALKS talks or under MIN_MINUTES known holds the
        // goal at 0.5, below LETHAL_FROM.
        if (!hard && (talks < MIN_TALKS || knownMin < MIN_MINUTES)) goal = Math.min(goal, GATED_CAP);
        if (needReason && !hard && !t.hasGrave()) goal = Math.min(goal, NO_REASON_CAP);
        // Both 0.53 caps sit just under LETHAL_FROM (0.55), so a capped goal can reach WARY but
        // not LETHAL.
        if (!lethalAllowed) goal = Math.min(goal, NO_REASON_CAP);
        if (hard && goal > value && lethalAllowed) {
            value = goal;                                   // fresh hard evidence acts at once
        } else {
            double rate = goal > value ? RISE_PER_MIN : FALL_PER_MIN;
            double step = rate * Math.max(0, minutes);
            // Moves by at most rate*minutes and never overshoots: value 0.2, goal 0.5 and 2
            // minutes give 0.28. Negative minutes count as 0.
            value += Math.signum(goal - value) * Math.min(Math.abs(goal - value), step);
            value = Theory.clamp01(value);
        }
    }

    public void set(double v) { this.value = Theory.clamp01(v); }
}
