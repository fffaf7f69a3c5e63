/*
 * Simulates a jump arc tick by tick with fixed constants: starting from a ground speed and a
 * sprint flag, it steps position, then velocity with gravity and drag, until the arc is falling at
 * or below a target height. reach reads the horizontal distance off the last step, and selfCheck
 * compares a few reaches against expected ranges.
 */
package com.example.toddfang.todd;

import java.util.ArrayList;
import java.util.List;

/**
 * La fisica del salto di Minecraft, simulata tick per tick: data la velocita' di partenza dice
 * quanto lontano arriva un salto a una certa quota.
 */
public final class JumpPhysics {

    /** Velocita' verticale iniziale del salto. */
    public static final double JUMP_VY = 0.42;
    public static final double GRAVITY = 0.08;
    /** Quanto il salto da corsa spinge in piu' rispetto a quello da fermo. */
    public static final double SPRINT_BOOST = 0.2;
    /** Spinta orizzontale in aria a ogni tick. */
    public static final double AIR_ACCEL = 0.024;

    private JumpPhysics() {}

    /** Un istante dell'arco: dove sei e se stai scendendo. */
    public record Step(double x, double y, boolean descending) {}

    /**
     * L'intero arco del salto, tick per tick, finche' scendendo non arriva alla quota {@code dy}
     * (al massimo 40 tick). {@code groundSpeed} e' la velocita' orizzontale alla partenza,
     * {@code sprint} se il salto parte di corsa.
     */
    public static List<Step> arc(double groundSpeed, boolean sprint, double dy) {
        // Position is advanced before velocity, so the first step already sits at 0.42 up. With
        // ground speed 0.28 and a sprint it also sits 0.48 across, after which vy becomes (0.42 -
        // 0.08) * 0.98 = 0.3332 and vx becomes 0.48 * 0.91 + 0.024 = 0.4608.
        List<Step> out = new ArrayList<>();
        double x = 0, y = 0;
        double vy = JUMP_VY;
        double vx = groundSpeed + (sprint ? SPRINT_BOOST : 0.0);
        for (int t = 0; t < 40; t++) {
            x += vx; y += vy;
            vy = (vy - GRAVITY) * 0.98;
            vx = vx * 0.91 + AIR_ACCEL;
            out.add(new Step(x, y, vy < 0));
            // If dy is above the apex this never fires, and the arc runs the full 40 ticks.
            if (vy < 0 && y <= dy) break;  // sceso alla quota d'arrivo
        }
        return out;
    }

    /** Distanza orizzontale percorsa quando il salto arriva alla quota {@code dy}. */
    public static double reach(double groundSpeed, boolean sprint, double dy) {
        // The loop always adds at least one step, so the last element exists.
        List<Step> a = arc(groundSpeed, sprint, dy);
        return a.get(a.size() - 1).x;
    }

    /** Controlla che la simulazione dia distanze plausibili. Vuoto = tutto come deve essere. */
    public static List<String> selfCheck() {
        // Each entry describes one range that failed; an empty list means every check passed.
        List<String> f = new ArrayList<>();
        double flat = reach(0.28, true, 0.0);
        if (flat < 4.0 || flat > 5.6) f.add("salto in sprint in piano: " + flat + " blocchi (attesi 4-5,6)");
        if (reach(0.28, true, 1.0) < 2.5 || reach(0.28, true, 1.0) > flat - 0.5)
            f.add("salto in sprint di un blocco in salita: " + reach(0.28, true, 1.0) + " (meno del piano " + flat + ")");
        if (reach(0.10, false, 0.0) < 1.2 || reach(0.10, false, 0.0) > 3.2)
            f.add("salto camminando: " + reach(0.10, false, 0.0) + " blocchi (attesi 1,2-3,2)");
        // Jumping down three blocks must land farther away than the flat sprint jump.
        if (reach(0.28, true, -3.0) <= flat) f.add("saltare giu' non arriva piu' lontano del piano");
        return f;
    }
}
