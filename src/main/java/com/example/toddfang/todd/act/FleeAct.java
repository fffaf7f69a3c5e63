/*
 * Runs from a threat for up to 10 seconds, then returns to ROUTINE. Each step recomputes a
 * horizontal direction away from the threat and sends the legs to a point 12 further along it at
 * RUN pace. threat may be null or dead, in which case the flight point comes from Todd's own
 * position and m_20154_.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Authority;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Scappa dalla minaccia per qualche secondo.
 */
public final class FleeAct extends Act {

    @Nullable
    private final Entity threat;

    public FleeAct(Todd todd, @Nullable Entity threat) {
        super(todd);
        this.threat = threat;
    }

    @Override
    public void start() {
        // Solo davanti a Cecilus c'è una battuta per la fuga.
        if (threat instanceof Player p && Authority.cecilus(p)) Talk.bark(todd, p, "cecilus.flee");
    }

    @Override
    protected Mode step() {
        // 200 ticks is the limit whatever the distance.
        if (age > 20 * 10) return done(Mode.ROUTINE, "flight over");

        Vec3 from = threat != null && threat.m_6084_() ? threat.m_20182_()
                : todd.m_20182_().m_82549_(todd.m_20154_());
        // The vertical component is zeroed, so height differences neither slow nor end the flight.
        Vec3 away = todd.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
        // The distance exit only applies with a living threat; otherwise only the time limit ends
        // it.
        if (threat != null && threat.m_6084_() && away.m_82553_() > 32)
            return done(Mode.ROUTINE, "far enough");

        // A near-zero vector cannot be normalised, so a fixed direction is used instead.
        if (away.m_82556_() < 0.001) away = new Vec3(1, 0, 0);
        // The target is recomputed every step, so the flight keeps turning away as the threat
        // moves.
        todd.legs.goTo(todd.m_20182_().m_82549_(away.m_82541_().m_82490_(12)), Legs.Pace.RUN, 1.0);
        return null;
    }
}
