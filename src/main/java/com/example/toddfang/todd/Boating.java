/*
 * Lets Todd use boats. While riding, tick() steers the boat toward a target point and dismounts,
 * hopping toward the target once it reaches dry land. While hostile and in a hurry, it looks for
 * open water next to him, spawns a boat and boards it. The return value tells the caller whether a
 * boat did the steering this tick, and wet() is the water test used for both the target and the
 * launch decision.
 */
package com.example.toddfang.todd;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Boats for Todd: while riding one he steers it toward the goal and gets off
 * near dry ground; when hunting across water he places a boat and climbs in.
 */
final class Boating {
    /**
     * Minimum gap to a wet target before he launches a boat. A prey that is itself in a boat
     * (conjured) lowers the threshold to 6 blocks.
     */
    private static final double FAR = 14.0;

    private Boating() {
    }

    /** Water at the position or immediately below it. */
    static boolean wet(Level level, Vec3 at) {
        BlockPos feet = BlockPos.m_274446_(at);
        return level.m_6425_(feet).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(feet.m_7495_()).m_205070_(FluidTags.f_13131_);
    }

    /** One cycle of boating. {@code keep} = in a hurry toward the goal;
     * {@code conjured} = the prey is in a boat. Returns true when a boat
     * drove this tick (so other steering must stand down). */
    static boolean tick(Todd todd, Vec3 to, boolean keep, boolean conjured) {
        Level level = todd.m_9236_();
        if (todd.m_20202_() instanceof Boat boat) {
            double remaining = boat.m_20182_().m_82554_(to);
            // Arrival needs dry ground at the target and either a remaining distance under 4
            // blocks or a horizontal collision of the boat, such as bumping a shore.
            boolean arrived = !wet(level, to) && (remaining < 4.0 || boat.f_19862_);
            if (keep && !arrived && remaining >= 1.5) {
                double dx = to.f_82479_ - boat.m_20185_();
                double dz = to.f_82481_ - boat.m_20189_();
                // atan2 gives a heading in degrees with +x as zero, and subtracting 90 turns it
                // into entity yaw. Example: a target due south (dx 0, dz 10) gives 90 - 90 = 0,
                // which is yaw facing south.
                float want = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                float err = Mth.m_14177_(want - boat.m_146908_());
                // He turns while the wrapped error is beyond 6 degrees either way and pushes
                // forward only inside 70 degrees, so a large error first turns the boat almost in
                // place.
                boat.m_38342_(err < -6.0f, err > 6.0f, Math.abs(err) < 70.0f, false);
                todd.m_146922_(boat.m_146908_());
                todd.m_21563_().m_24946_(to.f_82479_, to.f_82480_ + 1.0, to.f_82481_);
                return true;
            }
            // Every case that does not steer ends the ride: arrival, no hurry, or being within 1.5
            // blocks.
            todd.m_8127_();
            if (arrived) {
                // A horizontal unit vector toward the target, scaled to 0.3 with 0.42 added
                // upward, makes him hop onto the shore.
                todd.m_20256_(to.m_82546_(todd.m_20182_())
                        .m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(0.3)
                        .m_82520_(0.0, 0.42, 0.0));
            }
            return false;
        }
        if (!keep || !todd.mode().hostile || todd.isWerewolf()) return false;
        double gap = todd.m_20182_().m_82554_(to);
        if (!(conjured && gap > 6.0) && !(wet(level, to) && gap > FAR)) return false;
        BlockPos spot = null;
        BlockPos base = todd.m_20183_();
        // Scans a 5x5 area from one block below his feet up to his own level. The first water
        // block with air above it becomes the launch spot.
        for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-2, -1, -2), base.m_7918_(2, 0, 2))) {
            if (level.m_6425_(p).m_205070_(FluidTags.f_13131_) && level.m_8055_(p.m_7494_()).m_60795_()) {
                spot = p.m_7949_();
                break;
            }
        }
        if (spot == null) return false;
        Boat boat = new Boat(level, spot.m_123341_() + 0.5, spot.m_123342_() + 0.9, spot.m_123343_() + 0.5);
        boat.m_146922_(todd.m_146908_());
        // If the boat's box collides with anything, no boat is added and he stays on foot.
        if (!level.m_45756_(boat, boat.m_20191_())) return false;
        level.m_7967_(boat);
        todd.m_21573_().m_26573_();
        return todd.m_20329_(boat);
    }
}
