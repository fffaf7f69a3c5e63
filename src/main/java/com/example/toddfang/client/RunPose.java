/*
 * Provides a keyframed run cycle that RunLimbs and RunLimbsLayer sample by channel index and cycle
 * phase. Each channel holds eight keys evenly spread over one cycle, and get interpolates between
 * them with a Catmull-Rom spline that wraps at both ends. rad converts the result to radians for
 * model rotations.
 */
package com.example.toddfang.client;

/**
 * Keyframed run cycle: eight evenly spaced keys per channel (degrees, except
 * BOUNCE_Y in pixels), sampled cyclically with Catmull-Rom interpolation.
 */
final class RunPose {
    private RunPose() {}

    static final int ARM_R_X = 0, ARM_R_Z = 1, FORE_R_X = 2;
    static final int ARM_L_X = 3, ARM_L_Z = 4, FORE_L_X = 5;
    static final int LEG_R_X = 6, SHIN_R_X = 7, LEG_L_X = 8, SHIN_L_X = 9;
    static final int LEAN_X = 10, BOUNCE_Y = 11;

    /**
     * The left-arm rows are the right-arm rows negated, and the left-leg rows are the right-leg
     * rows shifted by four keys, half a cycle, so the limbs alternate.
     */
    private static final float[][] KEYS = {
            /* ARM_R_X  */ {0f, 42.540f, 60.161f, 42.540f, 0f, -42.540f, -60.161f, -42.540f},
            /* ARM_R_Z  */ {5.7f, 5.7f, 5.7f, 5.7f, 5.7f, 5.7f, 5.7f, 5.7f},
            /* FORE_R_X */ {-88.808f, -74.628f, -68.755f, -74.628f, -88.808f, -102.988f, -108.862f, -102.988f},
            /* ARM_L_X  */ {-0f, -42.540f, -60.161f, -42.540f, -0f, 42.540f, 60.161f, 42.540f},
            /* ARM_L_Z  */ {-5.7f, -5.7f, -5.7f, -5.7f, -5.7f, -5.7f, -5.7f, -5.7f},
            /* FORE_L_X */ {-88.808f, -102.988f, -108.862f, -102.988f, -88.808f, -74.628f, -68.755f, -74.628f},
            /* LEG_R_X  */ {5.730f, 44.218f, 60.161f, 44.218f, 5.730f, -32.759f, -48.701f, -32.759f},
            /* SHIN_R_X */ {11.459f, 11.459f, 11.459f, 70.205f, 94.538f, 70.205f, 11.459f, 11.459f},
            /* LEG_L_X  */ {5.730f, -32.759f, -48.701f, -32.759f, 5.730f, 44.218f, 60.161f, 44.218f},
            /* SHIN_L_X */ {94.538f, 70.205f, 11.459f, 11.459f, 11.459f, 11.459f, 11.459f, 70.205f},
            /* LEAN_X   */ {13f, 13f, 13f, 13f, 13f, 13f, 13f, 13f},
            /* BOUNCE_Y */ {0f, 0.566f, 0.800f, 0.566f, 0f, 0.566f, 0.800f, 0.566f},
    };

    /** The channel's Catmull-Rom interpolated value at cycle phase (0..1, cyclic). */
    static float get(int ch, float cycle) {
        float[] r = KEYS[ch];
        int n = r.length;
        // Only the fractional part is used, so a cycle of 1.25 or -0.75 samples the same point as
        // 0.25.
        float f = cycle - (float) Math.floor(cycle);
        float u = f * n;
        int i = (int) u;
        float t = u - i;
        // At cycle 0.3 u is 2.4, so keys 1 through 4 are used with t 0.4; at t 0 the curve returns
        // key i exactly, so cycle 0.25 on ARM_R_X gives 60.161.
        float p0 = r[(i + n - 1) % n], p1 = r[i % n];
        float p2 = r[(i + 1) % n], p3 = r[(i + 2) % n];
        return 0.5f * ((2f * p1) + (-p0 + p2) * t
                + (2f * p0 - 5f * p1 + 4f * p2 - p3) * t * t
                + (-p0 + 3f * p1 - 3f * p2 + p3) * t * t * t);
    }

    /** The channel's value converted from degrees to radians. */
    static float rad(int ch, float cycle) {
        return get(ch, cycle) * (float) (Math.PI / 180.0);
    }
}
