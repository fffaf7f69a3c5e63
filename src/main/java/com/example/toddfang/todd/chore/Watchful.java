/*
 * Two jobs for Todd, both driven by repeated step calls that return true once the job is over.
 * Investigate walks to a fixed point and then stands there for a timed sequence: at a set step it
 * plays a look-around action, at a later one it may speak to its marked player, and then it ends.
 * Defend keeps finding a hostile mob near the camp and engaging it until none are left. Defend
 * also marks itself urgent, and its stop undoes the arming and the combat target that step sets.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Todd;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Watchful {
    private Watchful() {}

    /**
     * Va a vedere un punto: ci arriva, si guarda intorno e, se il suo bersaglio
     * è vicino, fa un commento; poi ha finito.
     */
    public static final class Investigate extends Chore {
        /**
         * Point to inspect, fixed at construction and used both as the walk target and as the look
         * target.
         */
        private final Vec3 at;
        /**
         * Counts the steps spent on the spot and sets the timeline: the action plays at 30, a
         * possible remark comes at 70, and the job ends above 90.
         */
        private int looked;

        public Investigate(Todd t, Vec3 at) { super(t); this.at = at; }

        @Override
        protected boolean step(ServerLevel level) {
            // Hard cap: once age passes 1000 the job ends, even if Todd never got there.
            if (age > 1000) return true;
            // Walking goes on while the point is more than 7 away; if the legs report stuck, the
            // current spot counts as arrival and the looking starts there.
            if (todd.m_20182_().m_82554_(at) > 7.0 && !todd.legs.stuck()) {
                todd.legs.goTo(at, Legs.Pace.JOG, 6.0);
                return false;
            }
            // sul posto: torce la testa verso il punto, come chi cerca la fonte
            todd.legs.stop();
            todd.legs.look(at);
            // The pre-increment makes the action play exactly once, on the 30th step spent on the
            // spot.
            if (++looked == 30) todd.playAction(Todd.Action.LOOK_AROUND);

            // a metà ispezione: se il bersaglio è vicino, ne parla
            if (looked == 70) {
                ServerPlayer p = todd.mark();
                // Speaks only if there is a mark within 18; otherwise the step passes silently and
                // the timer keeps running to 90.
                if (p != null && todd.m_20270_(p) < 18f) Talk.bark(todd, p, "noise.seen");
            }
            return looked > 90; // fine del sopralluogo
        }

        @Override public String name() { return "going to see what that was"; }
    }

    /**
     * Difesa del campo: finché è vicino al campo affronta i mostri che lo
     * minacciano; finisce quando non ce ne sono più.
     */
    public static final class Defend extends Chore {
        /**
         * Kept between steps so the same mob stays engaged until it is no longer alive.
         */
        @Nullable private LivingEntity foe;

        public Defend(Todd t) { super(t); }

        /**
         * Finds no raider without a camp or when the camp check against Todd's position with 40
         * fails. It searches a box around the camp grown by 14 for living Enemy mobs and returns
         * the first in list order, not the nearest.
         */
        @Nullable
        public static Mob raider(ServerLevel level, Todd todd) {
            BlockPos c = todd.camp;
            if (c == null || !c.m_123314_(todd.m_20183_(), 40)) return null;
            List<Mob> all = level.m_6443_(Mob.class,
                    new AABB(c).m_82400_(14),
                    m -> m instanceof Enemy && m.m_6084_());
            return all.isEmpty() ? null : all.get(0);
        }

        @Override protected boolean step(ServerLevel level) {
            // nessuna minaccia: lavoro finito
            if (foe == null || !foe.m_6084_()) foe = raider(level, todd);
            if (foe == null) return true;
            todd.setArmed(true);
            todd.combat.engage(foe);
            return false;
        }

        @Override public boolean urgent() { return true; }
        /**
         * Reverses what step sets: disarms and clears the combat target.
         */
        @Override public void stop() {
            todd.setArmed(false);
            todd.combat.setTarget(null);
        }
        @Override public String name() { return "defending the camp"; }
    }
}
