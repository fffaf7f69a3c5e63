/*
 * Tracks hunger in 0..1, climbing by 1/30 per minute up to 1; after a meal it reaches hungry
 * (0.75) in 22.5 minutes.
 */
package com.example.toddfang.mind;

/** Hunger, rising with time and reset by a meal. */
public final class Needs {
    public static final double HUNGRY_AFTER = 30;   // minutes from 0 to 1

    private double hunger = 0.3;                    // 0 full .. 1 hollow

    public void tick(double minutes) { hunger = Math.min(1.0, hunger + minutes / HUNGRY_AFTER); }
    public boolean hungry() { return hunger >= 0.75; }
    public void ate() { hunger = 0; }
    public double value() { return hunger; }
    public void set(double v) { hunger = v; }
}
