/*
 * Trails the player from a distance while staying hidden, one `step` per tick. The `seen` counter
 * rises by 1 on each tick Todd is seen by his mark and drops by 2 otherwise. Above 12 it sends him
 * to a cover spot for 60 ticks, and above 40 within 40 blocks the act ends as caught. When unseen,
 * he keeps to a band of 18 to 34 blocks, following if too far and backing off if too close.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pedinare a distanza. Se ti accorgi di lui si ferma e si accuccia; se lo
 * guardi a lungo cerca copertura fuori dal tuo sguardo. Se lo cogli troppo a
 * lungo da vicino se ne va, e dopo un po' si stufa comunque.
 */
public final class ShadowAct extends Act {

    private final ServerPlayer p;
    private int seen; // sale mentre lo guardi, scende di 2 quando non lo guardi
    /**
     * Comes from `Spots.outOfSight`; when it is null the retreat branch is skipped and Todd just
     * crouches in place.
     */
    private BlockPos cover;
    private int coverFor;

    public ShadowAct(Todd todd, ServerPlayer p) {
        super(todd);
        this.p = p;
    }

    @Override
    public void start() {
        todd.setArmed(false);
    }

    @Override
    protected Mode step() {
        if (!p.m_6084_() || p.m_9236_() != todd.m_9236_()) {
            return done(Mode.ROUTINE, "gone");
        }
        // Hard limit of 4800 ticks, whatever happens.
        if (age > 4800) return done(Mode.ROUTINE, "tired of following you");

        double d = todd.m_20270_(p);
        boolean seenNow = todd.senses.seenByMark;
        // For example, 10 seen ticks followed by 3 unseen ones leave 10 - 6 = 4.
        seen = seenNow ? seen + 1 : Math.max(0, seen - 2);

        // Lo guardi troppo a lungo da vicino: si sente scoperto.
        if (seen > 40 && d < 40) {
            // Checked before the retreat branch, so staring at Todd while he retreats can still
            // end the act.
            Talk.bark(todd, p, "caught.shadow");
            return done(Mode.LEAVE, "caught following you", Episodes.Kind.SHADOW_CAUGHT);
        }

        // Dopo essersi ritratto resta per un po' verso la copertura, accucciato.
        if (coverFor > 0 && cover != null) {
            coverFor--;
            todd.legs.goTo(cover, Legs.Pace.WALK, 1.0);
            todd.legs.crouch(true);
            return null;
        }
        if (seenNow) {
            todd.legs.stop();
            todd.legs.crouch(true);
            if (seen > 12) { // lo osservi a lungo: si ritrae
                // Asks for cover between max(18, d) and d + 10 from the player, measured from
                // Todd's position.
                cover = Spots.outOfSight((ServerLevel) todd.m_9236_(), p, todd.m_20182_(),
                        Math.max(18, d), d + 10);
                coverFor = 60;
            }
            return null;
        }

        // Non visto, segue a distanza di sicurezza.
        todd.legs.crouch(d < 22);
        // Todd crouches whenever he is within 22 blocks. Beyond 34 he follows to about 26, jogging
        // past 60.
        if (d > 34) {
            todd.legs.follow(p, d > 60 ? Legs.Pace.JOG : Legs.Pace.WALK, 26.0);
        } else if (d < 18) {
            // Within 18 blocks he sneaks toward a point 6 blocks directly away from the player.
            todd.legs.goTo(
                    todd.m_20182_().m_82549_(todd.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(6)),
                    Legs.Pace.SNEAK, 1.0);
        } else {
            todd.legs.stop();
        }
        todd.legs.look(p);
        return null;
    }

    @Override
    public boolean hidden() {
        // Always hidden for the whole act.
        return true;
    }

    @Override
    public String describe() {
        return "following you at " + Math.round(todd.m_20270_(p)) + " blocks";
    }
}
