/*
 * Keeps Todd watching the mark without attacking. Each step first applies a time cap, then runs
 * one phase held in fields. If at is given, Todd first goes there. He then watches, following when
 * d is over 70 or sight is blocked and standing and looking otherwise. Once leaving is set he
 * walks away until unseen. leaving wins over every other phase once set.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Te vigila de lejos sin atacar: te sigue y te mira, y se va si le pillas
 * mirándole demasiado o si te acercas.
 */
public final class WatchAct extends Act {
    private int lookedAt; // sube mientras le miras, baja si no
    /**
     * Set only by the lookedAt or d < 28 test and never cleared.
     */
    private boolean leaving;
    @Nullable private final BlockPos at;
    /**
     * Becomes true once Todd reaches at or gives up travelling there, and then stays true.
     */
    private boolean there;

    public WatchAct(Todd todd) { this(todd, null); }

    /** @param at sitio al que ir primero para vigilarte desde allí, o null */
    public WatchAct(Todd todd, @Nullable BlockPos at) { super(todd); this.at = at; }

    /** Sets off for at, so the first step does not take legs with no goal for arrived. */
    @Override public void start() { if (at != null) todd.legs.goTo(at, Legs.Pace.RUN, 1.5); }

    @Override protected Mode step() {
        ServerPlayer p = todd.mark();
        // Caps are 3200 steps with a destination and 1800 without.
        if (p == null || age > (at != null ? 20 * 160 : 20 * 90))
            return done(Mode.ROUTINE, "done watching");
        double d = todd.m_20270_(p);
        if (leaving) { // se aleja hasta salir de tu vista
            // The age > 40 guard stops the act from ending on its first steps just because seenBy
            // fails. Each leaving step aims 16 blocks straight away from p horizontally.
            if (!todd.seenBy(p, 70) && age > 40) return done(Mode.ROUTINE, "out of your sight");
            Vec3 away = todd.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(16);
            todd.legs.goTo(todd.m_20182_().m_82549_(away), Legs.Pace.WALK, 1.0);
            return null;
        }
        // si hay un sitio al que ir, va allí primero
        if (at != null && !there) {
            // Arrival counts when Todd is within 3 of at by m_123314_, when legs report arrival,
            // or once age passes 1000 (20*50).
            if (todd.m_20183_().m_123314_(at, 3) || todd.legs.arrived() || age > 20 * 50) {
                there = true;
            } else {
                todd.legs.goTo(at, Legs.Pace.RUN, 1.5);
                return null;
            }
        }
        boolean clear = Spots.sees(todd.m_9236_(), todd.m_146892_(), p.m_146892_());
        // Once in place he waits rather than following. This wait ends after 3000 steps, before
        // the 3200 cap.
        if (there && (d > 70 || !clear)) {
            // ya en su sitio y sin verte: espera mirando hacia ti
            todd.legs.stop();
            todd.legs.look(p.m_146892_());
            return age > 20 * 150 ? done(Mode.ROUTINE, "you didn't come this way") : null;
        }
        // Only without at, or before arriving, does he follow at WALK with range 50.
        if (d > 70 || !clear) {
            todd.legs.follow(p, Legs.Pace.WALK, 50);
            return null;
        }
        todd.legs.stop();
        todd.legs.look(p);
        // lookedAt rises by one per step seen and falls by one otherwise, never below 0. Example:
        // 50 seen steps then 8 unseen leave 42, which is over 40 and starts leaving.
        lookedAt = todd.senses.seenByMark ? lookedAt + 1 : Math.max(0, lookedAt - 1);
        if (lookedAt > 40 || d < 28) leaving = true;
        return null;
    }

    @Override public String describe() {
        return leaving ? "leaving" : (at != null && !there) ? "going where you're heading" : "watching you";
    }
}
