/*
 * Keeps a player's fear as a 0..1 value and derives heartbeat speed and volume, world muffling and
 * the blend weights for the fear looks from it. threat and open turn a Todd's Mode, werewolf
 * state, transformation and distance into a fear target. step then moves the current fear toward
 * that target once per tick. The other outputs are pure functions of the resulting fear.
 */
package com.example.toddfang.client;

import com.example.toddfang.todd.Mode;

/**
 * Pure fear/heartbeat math with no Minecraft references. Fear is a 0..1
 * scalar; heartbeat rate/volume, muffling and the fear-looks weights derive
 * from it.
 */
public final class FearMath {
    private FearMath() {}

    /** Per-tick convergence: rises quickly toward the target, falls by a
     *  fixed 0.005 per tick. */
    public static float step(float fear, float target) {
        // Rising closes 12% of the gap plus 0.004 per tick and never overshoots: from 0 toward 1
        // the first step gives 0.124, the next about 0.233.
        if (target > fear) {
            return Math.min(target, fear + (target - fear) * 0.12f + 0.004f);
        }
        // Falling is linear, so fear 0.5 with a target of 0 takes 100 ticks to reach 0.
        return Math.max(target, fear - 0.005f);
    }

    /** Sprint bleed toward its target: rises 0.035 per tick, falls 0.025 per tick. */
    public static float bleedStep(float bleed, float target) {
        if (target > bleed) {
            return Math.min(target, bleed + 0.035f);
        }
        return Math.max(target, bleed - 0.025f);
    }

    // ---- heartbeat ----------------------------------------------------------

    /** 70 calm → 170 full panic. */
    public static float bpm(float fear) {
        // Fear 0.5 gives 120; out-of-range fear is clamped first, so the result stays in 70..170.
        return 70f + 100f * clamp01(fear);
    }

    /** Silent below 0.25 fear, then 0.2 rising to 0.9 at full panic. */
    public static float heartbeatVolume(float fear) {
        // The volume jumps from 0 to 0.2 at exactly 0.25 rather than fading in; fear 0.625 gives
        // 0.55.
        if (fear < 0.25f) {
            return 0f;
        }
        return 0.2f + 0.7f * (clamp01(fear) - 0.25f) / 0.75f;
    }

    /** World muffle while fear runs: 1.0 calm → 0.4 at full panic. */
    public static float muffle(float fear) {
        // Fear at or below 0.3 clamps to 0 and leaves full volume 1.0; fear 0.65 gives 0.7.
        return 1.0f - 0.6f * clamp01((fear - 0.3f) / 0.7f);
    }

    // ---- fear target --------------------------------------------------------

    /**
     * The fear a player shows toward one Todd: the mode's hostility scaled by
     * nearness within the mode's range. Werewolves count as at least 0.6
     * hostile (boosted by 1.25) and reach 1.35 times further; a transforming
     * Todd uses only nearness over a 40-block range.
     */
    public static float threat(boolean werewolf, Mode mode, boolean transforming, double dist) {
        if (transforming) {
            // Transformation ignores mode and werewolf state entirely; the threat falls to 0 only
            // at 80 blocks.
            return (float) near(dist, 40.0);
        }
        float h = hostility(mode);
        double range = rangeOf(mode);
        if (werewolf) {
            // A werewolf in HUNT gets h = 1.25 and range 64.8, so point-blank threat is clamped
            // from 1.25 down to 1.
            h = Math.max(h, 0.6f) * 1.25f;
            range *= 1.35;
        }
        return clamp01((float) (h * near(dist, range)));
    }

    /** Modes the heartbeat listens for; a transforming Todd always counts. */
    public static boolean open(Mode mode, boolean transforming) {
        return switch (mode) {
            case HUNT, SEARCH, SCENE, TRANSFORM -> true;
            // Any other mode counts only while transforming.
            default -> transforming;
        };
    }

    public static float hostility(Mode mode) {
        return switch (mode) {
            case HUNT, SCENE -> 1.00f;
            case TRANSFORM -> 1.00f;
            case SEARCH -> 0.85f;
            case AMBUSH -> 0.80f;
            case SHADOW -> 0.45f;
            case WATCH, INTERCEPT -> 0.25f;
            default -> 0.12f;
        };
    }

    /**
     * Fear from a Todd in one of these modes fades out at twice this value, for example 96 blocks
     * for HUNT.
     */
    static double rangeOf(Mode mode) {
        return switch (mode) {
            case HUNT, SEARCH, SCENE, TRANSFORM -> 48.0;
            case AMBUSH, SHADOW -> 28.0;
            case WATCH, INTERCEPT -> 36.0;
            default -> 10.0;
        };
    }

    /** 1.0 point-blank → 0 at twice range, smoothstep between (no hard edge). */
    static double near(double dist, double range) {
        // Range 48 at distance 48 gives x = 0.5 and nearness 0.5; distance 96 or more gives 0.
        double x = Math.max(0.0, Math.min(1.0, dist / (range * 2.0)));
        return 1.0 - x * x * (3.0 - 2.0 * x);
    }

    // ---- fear looks ---------------------------------------------------------

    /**
     * Relative blend weights (ghost, flesh, embers) for a fear look. The embers
     * weight is at least half the embers amount; the rest of the fear is split
     * between ghost and flesh by fleshSel.
     */
    public static float[] looks(float fear, float fleshSel, float embers) {
        float f = clamp01(fear);
        float e = clamp01(embers);
        float s = clamp01(fleshSel);
        // With fear 0.2 and embers 1, the embers weight is 0.5 while ghost and flesh are 0, so the
        // weights can exceed the fear and need not sum to 1.
        float embersW = e * Math.max(f, 0.5f);
        float rest = f * (1.0f - e);
        return new float[]{rest * (1.0f - s), rest * s, embersW};
    }

    static float clamp01(float f) {
        // A NaN input is not caught: it fails the first test and Math.min passes it through.
        return f < 0f ? 0f : Math.min(1f, f);
    }
}
