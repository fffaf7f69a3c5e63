/*
 * Tracks a certainty from 0 to 1 about who is in view. While visible it grows at a rate built from
 * angle, distance, motion and alertness; when not visible, or when the rate is zero, it drains at
 * DECAY per unit time. Reaching 1 while visible sets a lock that keeps certainty pinned at 1 as
 * long as visibility lasts and counts down otherwise.
 */
package com.example.toddfang.mind;

/// La vista di Todd: quanto è certo di chi ha davanti.
///
/// La certezza cresce mentre ti vede, in base ad angolo, distanza e movimento, e cala
/// quando ti perde di vista. Raggiunto il riconoscimento pieno, resta agganciato per un po'.
public final class Sight {

    // --- Parametri regolabili ---
    /// Moltiplicatore della velocità con cui cresce la certezza.
    public static double speed = 1.0;
    /// Gradi del cono di sguardo a ogni lato. Più largo, più Todd si accorge di chi è di lato.
    public static double fovDeg = 70.0;

    // --- Soglie e tassi ---
    /// Certezza da cui Todd comincia a notare qualcosa.
    public static final double NOTICE = 0.2;
    static final double BASE = 2.0;
    static final double DECAY = 0.35;

    /// Tick in cui resta agganciato dopo il riconoscimento pieno.
    public static final int LOCK = 60;
    /// Sotto questa distanza ti coglie anche di lato.
    static final double CLOSE = 3.0;

    private double certainty;
    private int lock;

    /// Quanto cresce la certezza per unità di tempo con uno sguardo così; 0 fuori portata.
    public static double rate(double angle, double dist, double range, double moving, boolean alert) {
        // Out of range yields 0, which step treats as a drain, not a pause.
        if (dist >= range) return 0;
        double zone;
        // Inside 25 degrees gives full weight, then it falls linearly to 0.35 at fovDeg; with
        // fovDeg 70, angle 47.5 gives 1 - 0.65 * 22.5 / 45 = 0.675.
        if (angle <= 25) zone = 1.0;
        else if (angle <= fovDeg) zone = 1.0 - 0.65 * (angle - 25) / Math.max(1, fovDeg - 25);
        else if (angle <= fovDeg + 30) zone = 0.15 * moving; // di coda si nota solo chi si muove
        else zone = 0.0;
        if (dist < CLOSE) zone = Math.max(zone, 0.8); // gli sta addosso: lo coglie anche di lato
        // Worked rate: angle 10, dist 5, range 20, moving 1, not alert gives zone 1, near 1.0,
        // motion 1.3, so 2.6 per unit time.
        double near = Math.max(0.1, Math.min(1.0, 1.25 - dist / range)); // più vicino scalda prima
        double motion = 0.7 + 0.6 * moving;
        return BASE * speed * zone * near * motion * (alert ? 1.5 : 1.0);
    }

    /// Un passo di durata {@code dt}. Se non sei visibile la certezza si scarica.
    public void step(boolean visible, double angle, double dist, double range,
                     double moving, boolean alert, double dt) {
        // The lock holds certainty at 1 only while visible; out of sight certainty drains even
        // with time left on the lock.
        if (visible && lock > 0) {
            // Agganciato: finché ti vede resta certo.
            certainty = 1.0;
        } else {
            double r = visible ? rate(angle, dist, range, moving, alert) : 0;
            // Growth clamps at 1 and drain at 0; with DECAY 0.35, certainty 0.5 unseen for 1.0
            // time units falls to 0.15. Afterwards the lock counts down by dt * 20 rounded ticks,
            // so dt is in seconds.
            certainty = r > 0 ? Math.min(1.0, certainty + r * dt) : Math.max(0, certainty - DECAY * dt);
        }
        // Certezza piena e visibile: riaggancia; altrimenti l'aggancio scala a tick (20 al secondo).
        if (visible && certainty >= 1.0) lock = LOCK;
        else if (lock > 0) lock = Math.max(0, lock - (int) Math.round(dt * 20));
    }

    /// Ti ha riconosciuto davvero.
    public boolean identified() {
        return certainty >= 1.0;
    }

    /// Nota qualcosa senza averti ancora riconosciuto.
    public boolean noticing() {
        return certainty >= NOTICE && certainty < 1.0;
    }

    public double certainty() {
        return certainty;
    }

    /// Riconoscimento pieno immediato, con aggancio.
    public void lock() {
        certainty = 1.0;
        lock = LOCK;
    }

    /// Azzera certezza e aggancio.
    public void reset() {
        certainty = 0.0;
        lock = 0;
    }
}
