// Stand-in for Minecraft's GroundPathNavigation: plain; walks the mob toward its target in a straight
// line at the movement-speed attribute times the speed given (no path search).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation {
    private final Mob mob;
    @Nullable private Vec3 target;
    private double speed;

    public GroundPathNavigation(Mob mob, Level level) { this.mob = mob; }

    /** setCanOpenDoors, setCanPassDoors, setCanFloat: a straight walk has no node rules */
    public void m_26477_(boolean on) {}
    public void m_148214_(boolean on) {}
    public void m_7008_(boolean on) {}

    /** moveTo */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }
    /** setSpeedModifier */
    public void m_26517_(double speed) { this.speed = speed; }
    /** getPath: there is no searched path */
    @Nullable public Path m_26570_() { return null; }
    /** isDone */
    public boolean m_26571_() { return target == null; }
    /** stop */
    public void m_26573_() { target = null; }

    /** tick: done within half a block (horizontally, a block vertically), else steer on, jumping
     *  when a block stands in the way. */
    public void m_7638_() {
        if (target == null) return;
        double dx = target.f_82479_ - mob.m_20185_(), dz = target.f_82481_ - mob.m_20189_();
        if (dx * dx + dz * dz < 0.25 && Math.abs(target.f_82480_ - mob.m_20186_()) < 1) {
            target = null;
            return;
        }
        mob.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, speed);
        if (mob.f_19862_ && mob.m_20096_()) mob.m_21569_().m_24901_();
    }
}
