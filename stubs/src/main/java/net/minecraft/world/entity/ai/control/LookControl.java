// Stand-in for Minecraft's LookControl: turns the head (and pitch) toward a point, kept within the
// mob's head turn from its body.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private double x, y, z;
    private float yMax, xMax;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24964_(Vec3 at) { m_24946_(at.f_82479_, at.f_82480_, at.f_82481_); }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMax, xMax); }
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10, 40); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yMax = yMax;
        this.xMax = xMax;
        looking = true;
    }

    /** tick */
    public void m_8128_() {
        if (looking) {
            // A look request lasts one tick here; Minecraft's LookControl keeps it for two.
            looking = false;
            double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
            mob.f_20885_ = turn(mob.f_20885_, (float) Math.toDegrees(Math.atan2(dz, dx)) - 90, yMax);
            mob.m_146926_(turn(mob.m_146909_(), (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), xMax));
        } else {
            mob.f_20885_ = turn(mob.f_20885_, mob.f_20883_, 10);
        }
        // This stub clamps the head to the body every tick; Minecraft does so only while
        // navigation is not done.
        float off = wrap(mob.f_20885_ - mob.f_20883_), max = mob.m_8085_();
        if (Math.abs(off) > max) mob.f_20885_ = mob.f_20883_ + Math.copySign(max, off);
    }

    private static float wrap(float d) { return ((d % 360) + 540) % 360 - 180; }
    private static float turn(float from, float to, float max) { return from + Math.max(-max, Math.min(max, wrap(to - from))); }
}
