// Stand-in for Minecraft's Mth: plain maths, in the SRG and Mojang names this mod calls.
package net.minecraft.util;

public class Mth {
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float sin(float a) { return m_14031_(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float abs(float a) { return Math.abs(a); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static int clamp(int v, int lo, int hi) { return m_14045_(v, lo, hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float clamp(float v, float lo, float hi) { return m_14036_(v, lo, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static float lerp(float t, float a, float b) { return m_14179_(t, a, b); }

    /** wrapDegrees: into [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
    /** rotLerp: interpolates along the shorter way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    /** approachDegrees: turns from toward to by at most step degrees. */
    public static float m_14148_(float from, float to, float step) {
        float d = m_14177_(to - from);
        return from + m_14036_(d, -step, step);
    }
}
