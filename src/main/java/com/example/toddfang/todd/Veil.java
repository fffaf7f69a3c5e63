/*
 * Decides on every tick whether Todd should be veiled, and switches the veil on or off only when
 * that decision changes. The base rule comes from the current act, the distance to the mark,
 * whether Todd is running, and his form. Two player checks then override it. Once veiled, being
 * watched long enough marks Todd as spotted until the act changes. While not yet veiled, being in
 * any player's view keeps him visible. `drop` lets a strike break the veil the same way.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.todd.act.Act;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Il velo di Todd: si attiva durante gli atti nascosti vicino alla preda e cade quando un
 *  giocatore lo fissa abbastanza a lungo o quando Todd colpisce. */
public final class Veil {

    /**
     * When this is false, `wants` is false on every tick, so an active veil is switched off at the
     * next tick.
     */
    public static boolean enabled = true;

    /**
     * 0.75 is the cosine of about 41°, so a player sees Todd only within that angle of the centre
     * of their view.
     */
    private static final double CONE = 0.75; // soglia del prodotto scalare per il cono di vista
    private static final double RANGE = 32.0;
    /** Distanza massima dalla preda entro cui il velo può attivarsi. */
    public static final double PREY = 14.0;
    /**
     * The required look time is SPOT_TICKS × (0.4 + d / 32). For example, d = 16 gives 100 × 0.9 =
     * 90 ticks, and d = 32 gives 140.
     */
    private static final int SPOT_TICKS = 100; // tick di sguardo per stanarlo, scalati con la distanza

    private final Todd todd;
    private Act act;
    /**
     * `scan` counts ticks of being looked at. It is reset only when the act changes, so looks
     * spread over separate moments add up.
     */
    private int scan;
    private boolean spotted;

    Veil(Todd todd) {
        this.todd = todd;
    }

    void tick() {
        Act now = todd.director.act();
        // A new act (or none) clears both the spotted flag and the look counter, so being
        // discovered lasts only for the act in which it happened.
        if (now != act) { act = now; spotted = false; scan = 0; }
        boolean running = todd.m_20142_()
                || (todd.legs.moving() && todd.legs.pace().mult > Legs.Pace.WALK.mult);
        ServerPlayer mark = todd.mark();
        // If there is no mark, or the mark is in another level, the distance is MAX_VALUE, which
        // is always above PREY, so `procs` returns false.
        double dist = (mark == null || mark.m_9236_() != todd.m_9236_()) ? Double.MAX_VALUE
                : mark.m_20270_(todd);
        boolean wants = enabled && now != null
                && procs(now.hidden(), dist, running, spotted,
                        todd.isWerewolf() || todd.isTransforming());
        // Già velato e fissato abbastanza a lungo: stanato fino al prossimo atto.
        if (wants && todd.veiled() && perceived()) {
            ToddFangMod.LOGGER.info("[Todd] stanato: l'hai guardato abbastanza a lungo");
            spotted = true;
            wants = false;
        } else if (wants && !todd.veiled() && watched()) {
            // Non sparisce sotto gli occhi di chi lo sta guardando.
            wants = false;
        }
        // `setVeiled` is called only on a change, not on every tick.
        if (wants != todd.veiled()) todd.setVeiled(wants);
    }

    /** Regola pura: atto nascosto, preda vicina, niente corsa, non stanato e non in forma di lupo. */
    public static boolean procs(boolean hiddenAct, double distToMark, boolean running,
                                boolean spotted, boolean wolf) {
        // For example, a hidden act with the mark 10 blocks away, walking, not spotted and in
        // human form gives true. The same case at 15 blocks gives false.
        return hiddenAct && distToMark <= PREY && !running && !spotted && !wolf;
    }

    /** Qualunque giocatore non spettatore che possa vedere Todd (raggio + cono di vista). */
    private boolean watched() {
        // Spectators are skipped. Otherwise any player within 96 blocks for whom `seenBy(p, 70.0)`
        // holds is enough to prevent the veil from starting.
        for (ServerPlayer p : ((ServerLevel) todd.m_9236_()).m_6907_()) {
            if (p.m_5833_()) continue;
            if (p.m_20270_(todd) < 96.0f
                    && todd.seenBy(p, 70.0)) return true;
        }
        return false;
    }

    /** Spezza il velo fino al prossimo atto. */
    public void drop() {
        // Setting `spotted` makes `procs` false until `tick` sees a different act, so the veil
        // stays down even if the act keeps calling for it.
        spotted = true;
        if (todd.veiled()) todd.setVeiled(false);
    }

    /** Qualcuno lo fissa nel proprio cono di vista, con linea libera, abbastanza a lungo
     *  (la soglia cresce con la distanza); chi gli è addosso lo scopre subito. */
    private boolean perceived() {
        boolean looking = false;
        for (ServerPlayer p : ((ServerLevel) todd.m_9236_()).m_6907_()) {
            if (p.m_5833_()) continue;
            double d = p.m_20270_(todd);
            // Players farther than 32 blocks never count toward discovery.
            if (d > RANGE) continue;
            if (d < 1.6) return true; // troppo vicino per restare nascosto
            Vec3 to = todd.m_146892_().m_82546_(p.m_146892_()).m_82541_();
            if (p.m_20252_(1.0f).m_82541_().m_82526_(to) < CONE) continue; // fuori dal suo campo
            if (!p.m_142582_(todd)) continue; // inquadrato ma coperto da un muro non conta
            looking = true;
            // The counter advances on every tick that some player passes all the checks. Discovery
            // fires once it reaches the distance-scaled threshold.
            if (++scan >= SPOT_TICKS * (0.4 + d / 32.0)) return true;
            // Only the first player found looking is counted, so `scan` grows by at most one per
            // tick however many players are watching.
            break;
        }
        if (!looking) scan = Math.max(0, scan - 2); // senza sguardo il contatore cala piano
        return false;
    }
}
