/*
 * Tracks one player's belief scores over six hypotheses, each held in [0,1] and indexed by Hyp
 * ordinal. observe adds an evidence weight vector, scaled by a trust multiplier and by damping for
 * repeated soft evidence, then updates counts and grave reasons. decay pulls scores back toward
 * BASE over elapsed minutes, more slowly once graves exist, and also fades the repeat weights and
 * the hard-evidence timer. dominant, suspicion and describe summarize the scores. save and load
 * flatten all state into one double array in a fixed layout, and forgive resets everything to the
 * baseline.
 */
package com.example.toddfang.mind;

import java.util.Arrays;

/**
 * Todd's model of one player. Evidence pushes hypothesis weights around; they then
 * decay back toward a baseline, more slowly once grave reasons have piled up.
 */
public final class Theory {

    public enum Hyp { HARMLESS, PREY, THIEF, PREDATOR, SPY, MONSTER }

    /**
     * Things Todd can observe. Hard evidence always lands at full weight and keeps
     * hard evidence fresh for a while. Lesser evidence lands with diminishing weight
     * when repeated. graveAt is the count at which the evidence becomes a grave
     * reason; zero means never.
     */
    public enum Evidence {
        FRIENDLY_ANSWER(0.04, 0, 0, 0, -0.01, 0, false, 0),
        RUDE_ANSWER(-0.03, 0, 0, 0.02, 0.02, 0, false, 0),
        EVASIVE_ANSWER(-0.02, 0, 0, 0, 0.04, 0, false, 0),
        SILENCE(-0.01, 0, 0, 0, 0.03, 0, false, 0),
        ATE_HIS_FOOD(0.10, 0.03, 0, 0, -0.04, 0, false, 0),
        REFUSED_FOOD(-0.03, 0, 0, 0, 0.06, 0, false, 0),
        HELPED_ME(0.08, 0, 0, 0, -0.03, 0, false, 0),
        GAVE_KATYA_TIE(0.30, 0, -0.20, 0, -0.10, 0, false, 0),
        KEPT_KATYA_TIE(-0.10, 0, 0.20, 0, 0.08, 0, false, 1),
        SNEAKING_NEAR(-0.02, 0, 0, 0.02, 0.05, 0, false, 3),
        STARING(-0.01, 0, 0, 0, 0.03, 0, false, 0),
        FOLLOWING_ME(-0.03, 0, 0, 0.01, 0.07, 0, false, 3),
        WEAPON_OUT_NEAR(-0.01, 0, 0, 0.04, 0, 0, false, 4),
        STRONG_GEAR(0, -0.05, 0, 0.05, 0, 0, false, 0),
        LOOKS_WEAK(0, 0.06, 0, 0, 0, 0, false, 0),
        EFFICIENT_KILLER(-0.01, -0.02, 0, 0.04, 0, 0, false, 0),
        FLED_FROM_ME(-0.02, 0.04, 0, 0, 0.04, 0, false, 3),
        SNOOPED_CAMP(-0.05, 0, 0.12, 0, 0.12, 0, false, 1),
        STOLE_FROM_CAMP(-0.10, 0, 0.35, 0, 0.05, 0, false, 1),
        CAUGHT_LYING(-0.10, 0, 0, 0, 0.20, 0.04, false, 1),
        HEALED_UNNATURALLY(-0.04, 0, 0, 0, 0, 0.20, false, 2),
        IMPOSSIBLE_FEAT(-0.01, 0, 0, 0.02, 0, 0.04, false, 3),
        BROKE_INTO_SHELTER(-0.08, 0, 0.15, 0.05, 0.05, 0, false, 1),
        AVOIDED_MY_AMBUSH(-0.08, 0, 0, 0.05, 0.15, 0.10, false, 1),

        AIMED_AT_ME(-0.15, 0, 0, 0.25, 0, 0, true, 1),
        ATTACKED_ME(-0.30, 0, 0, 0.50, 0, 0, true, 1),
        KILLED_A_PERSON(-0.30, 0, 0, 0.45, 0, 0.10, true, 1),
        KNEW_THE_UNTOLD(-0.25, 0, 0, 0, 0.25, 0.35, true, 1),

        TOLD_TRUTH(0.06, 0, 0, 0, -0.05, 0, false, 0),
        HESITATED(-0.01, 0, 0, 0, 0.02, 0, false, 0),
        REASSURED(0.05, 0, 0, -0.01, -0.04, 0, false, 0),
        CONTRADICTED(-0.04, 0, 0, 0, 0.08, 0.01, false, 2),

        FOUGHT_BESIDE_ME(+0.07, 0, 0, +0.01, -0.02, 0, false, 0),

        REFUSED_COMPANY(-0.03, 0, 0, 0, 0.06, 0, false, 0),

        FRIENDLY_CROUCH(+0.03, 0, 0, 0, -0.01, 0, false, 0);

        public final boolean hard;
        public final int graveAt;
        /**
         * Entries follow Hyp ordinal order, so observe adds w[k] straight onto score[k];
         * reordering Hyp or these constructor arguments would misassign every weight.
         */
        final double[] w;   // harmless, prey, thief, predator, spy, monster
        Evidence(double h, double py, double th, double pd, double sp, double mo, boolean hard, int graveAt) {
            w = new double[]{h, py, th, pd, sp, mo};
            this.hard = hard;
            this.graveAt = graveAt;
        }
    }

    /**
     * Starting scores, and the targets that decay and forgive return to.
     */
    private static final double[] BASE = {0.55, 0.10, 0.05, 0.05, 0.05, 0.00};
    public static double HALF_LIFE_MIN = 75;
    private static final double DRIFT_PER_MIN = 0.001;

    private final double[] score = BASE.clone();
    private double hardMinutes;

    /**
     * Both arrays are indexed by Evidence ordinal, and save/load store them in that order, so
     * adding or reordering constants shifts which saved slot maps to which evidence.
     */
    private final int[] count = new int[Evidence.values().length];
    private final double[] recent = new double[Evidence.values().length];
    private int graves;
    private int lastGrave = -1;

    /**
     * Minutes for a repeat weight in recent to halve during decay.
     */
    static double RECENT_HALF = 8.0;
    private static final double DIMINISH_FLOOR = 0.35;
    private static final double GRAVE_MEMORY = 1.5;

    public double get(Hyp h) { return score[h.ordinal()]; }
    public void set(Hyp h, double v) { score[h.ordinal()] = clamp01(v); }

    /** Observes evidence at full trust. */
    public double observe(Evidence e) {
        return observe(e, 1.0);
    }

    /**
     * Observes evidence, weighted by how much Todd trusts the observation. Repeated
     * soft evidence counts for less, down to a floor. Returns the weight applied.
     */
    public double observe(Evidence e, double mult) {
        int i = e.ordinal();
        // Hard evidence, and evidence that is grave on first sight, skip both the repeat damping
        // and the trusted-player softening.
        boolean unforgettable = e.hard || e.graveAt == 1;
        double m = mult;
        if (!unforgettable) {
            // Example: recent 0 gives factor 1, recent 2 gives 1/(1+1)=0.5, and recent 4 gives
            // 1/3≈0.33, which is raised to the 0.35 floor.
            m = mult * Math.max(DIMINISH_FLOOR, 1.0 / (1.0 + 0.5 * recent[i]));
        }
        // Soft evidence against an already trusted player lands softer.
        if (!unforgettable && e.w[Hyp.HARMLESS.ordinal()] < 0 && score[Hyp.HARMLESS.ordinal()] > 0.60) {
            m *= 0.70;
        }
        for (int k = 0; k < score.length; k++) {
            // Each score is clamped right after the add, so any part of the step past 0 or 1 is
            // lost.
            score[k] = clamp01(score[k] + e.w[k] * m);
        }
        // recent grows by a full 1 whatever mult was, so even low-trust sightings damp later
        // repeats.
        recent[i] += 1;
        count[i] = Math.min(count[i] + 1, 1000);

        // Once the count reaches graveAt, every further observation adds another grave, up to 10.
        // For example, the third and fourth SNEAKING_NEAR sightings each add one.
        if (e.graveAt > 0 && count[i] >= e.graveAt) {
            graves = Math.min(10, graves + 1);
            lastGrave = i;
        }
        // Resets the timer to 60 minutes instead of adding to it.
        if (e.hard) hardMinutes = 60;
        return m;
    }

    /** Forgiveness, in full: everything goes back to the baseline. */
    public void forgive() {
        // Counts are cleared too, so reasons() and hasGrave() report nothing afterwards.
        System.arraycopy(BASE, 0, score, 0, score.length);
        Arrays.fill(count, 0);
        Arrays.fill(recent, 0);
        hardMinutes = 0;
        graves = 0;
        lastGrave = -1;
    }

    /** True once any evidence has reached its grave count. */
    public boolean hasGrave() { return graves > 0; }

    public int graves() { return graves; }

    /** Weight of all evidence past its grave count; each repeat adds, scaled down
        for evidence that needs more repeats to become grave. */
    public double reasons() {
        double w = 0;
        for (Evidence e : Evidence.values()) {
            int c = count[e.ordinal()];
            if (e.graveAt > 0 && c >= e.graveAt) {
                // Example: SNEAKING_NEAR (graveAt 3) seen 4 times adds (4-3+1)/√3≈1.15, while
                // STOLE_FROM_CAMP (graveAt 1) seen once adds 1.
                w += (c - e.graveAt + 1) / Math.sqrt(e.graveAt);
            }
        }
        return w;
    }

    public Evidence lastGrave() {
        // The range check covers a lastGrave restored by load, which is not validated there.
        return lastGrave >= 0 && lastGrave < Evidence.values().length
                ? Evidence.values()[lastGrave] : null;
    }

    public int count(Evidence e) { return count[e.ordinal()]; }

    public boolean hardEvidenceFresh() { return hardMinutes > 0; }

    public void decay(double minutes) {
        if (minutes <= 0) return;
        // Scores relax toward BASE by half-life plus a small linear drift; graves
        // slow both down.
        double slow = 1.0 + 1.5 * Math.min(2, graves);
        // With no graves, slow is 1, and 75 minutes leaves half of the gap to BASE; two or more
        // graves make slow 4.
        double keep = Math.pow(0.5, minutes / (HALF_LIFE_MIN * slow));
        double drift = DRIFT_PER_MIN * minutes / slow;
        for (int i = 0; i < score.length; i++) {
            double d = BASE[i] - score[i];
            double nd = d * keep;
            // Example: score 0.80, BASE 0.55, 75 minutes, no graves. The gap of 0.25 halves to
            // 0.125, drift takes off 0.075, and the score becomes 0.60. Math.max stops the drift
            // from carrying the score past BASE.
            score[i] = BASE[i] - Math.signum(nd) * Math.max(0.0, Math.abs(nd) - drift);
        }
        double f = Math.pow(0.5, minutes / RECENT_HALF);
        // Repeat weights fade on their own half-life, unaffected by graves; count never decays,
        // and only forgive clears it.
        for (int i = 0; i < count.length; i++) recent[i] *= f;
        hardMinutes = Math.max(0, hardMinutes - minutes);
    }

    public Hyp dominant() {
        Hyp best = Hyp.HARMLESS;
        // A later hypothesis wins only if it leads by more than 1e-9, so ties keep the earlier
        // one, with HARMLESS first.
        for (Hyp h : Hyp.values()) if (score[h.ordinal()] > score[best.ordinal()] + 1e-9) best = h;
        return best;
    }

    public int suspicion() {
        double worst = Math.max(Math.max(get(Hyp.PREDATOR), get(Hyp.SPY)),
                                Math.max(get(Hyp.MONSTER), get(Hyp.THIEF)));
        // PREY is left out of worst. At BASE: 0.05·1.2 − 0.55·0.3 + 0.1 = −0.005, which clamps to
        // 0. With PREDATOR 0.55 and HARMLESS 0.25: 0.66 − 0.075 + 0.1 = 0.685, giving 69.
        return (int) Math.round(100 * clamp01(worst * 1.2 - get(Hyp.HARMLESS) * 0.3 + 0.1));
    }

    public double[] save() {
        // Layout: scores, hardMinutes, graves, lastGrave, then all counts, then all
        // recent weights.
        int s = score.length;
        // Length is s + 3 + 2n for n evidence kinds; load derives n back from this length.
        double[] out = new double[s + 3 + 2 * count.length];
        System.arraycopy(score, 0, out, 0, s);
        out[s] = hardMinutes;
        out[s + 1] = graves;
        // Stored as a double; −1 means no grave yet.
        out[s + 2] = lastGrave;
        for (int i = 0; i < count.length; i++) {
            out[s + 3 + i] = count[i];
            out[s + 3 + count.length + i] = recent[i];
        }
        return out;
    }

    public void load(double[] in) {
        int s = score.length;
        // Arrays too short leave all state unchanged. An array with only scores and hardMinutes
        // keeps the previous graves, counts and recent weights.
        if (in == null || in.length < s) return;
        for (int i = 0; i < s; i++) score[i] = clamp01(in[i]);
        hardMinutes = in.length > s ? Math.max(0, in[s]) : 0;
        if (in.length < s + 3) return;
        graves = (int) Math.max(0, in[s + 1]);
        lastGrave = (int) in[s + 2];
        // Derived from the length, so an array saved with fewer evidence kinds still aligns its
        // recent block, and stored kinds beyond count.length are ignored.
        int stored = (in.length - s - 3) / 2;
        for (int i = 0; i < Math.min(count.length, stored); i++) {
            count[i] = (int) Math.max(0, in[s + 3 + i]);
            recent[i] = Math.max(0, in[s + 3 + stored + i]);
        }
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Hyp h : Hyp.values()) {
            // Prints the first four letters of each name with the score as a percent, such as
            // HARM=55.
            sb.append(h.name(), 0, Math.min(4, h.name().length()))
              .append('=').append(Math.round(get(h) * 100)).append(' ');
        }
        if (hardMinutes > 0) sb.append("(hard ").append(Math.round(hardMinutes)).append("m) ");
        if (graves > 0) sb.append("reasons ").append(graves).append(" (last ").append(lastGrave()).append(')');
        return sb.toString().trim();
    }

    /**
     * Used on every score write, keeping scores in [0,1].
     */
    static double clamp01(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }
}
