// Stand-in for Minecraft's Boat: plain; turns and paddles by its input, floats on water, sinks elsewhere.
package net.minecraft.world.entity.vehicle;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    private boolean left, right, forward, back;
    private float turning;

    public Boat(Level level, double x, double y, double z) {
        super(null, level);
        m_7678_(x, y, z, 0, 0);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(1.375f, 0.5625f); }

    /** setInput */
    public void m_38342_(boolean left, boolean right, boolean forward, boolean back) {
        this.left = left;
        this.right = right;
        this.forward = forward;
        this.back = back;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        turning = (turning + (left ? -1 : 0) + (right ? 1 : 0)) * 0.9f;
        m_146922_(m_146908_() + turning);
        // Turning alone gives no push here; vanilla adds a small forward push when only turning.
        double push = (forward ? 0.04 : 0) - (back ? 0.005 : 0), yaw = Math.toRadians(m_146908_());
        double wet = m_204036_(FluidTags.f_13131_);
        Vec3 m = m_20184_().m_82520_(-Math.sin(yaw) * push, 0, Math.cos(yaw) * push);
        m = new Vec3(m.f_82479_ * 0.9, wet > 0 ? (wet > 0.3 ? 0.02 : 0) : m.f_82480_ - 0.04, m.f_82481_ * 0.9);
        move(m);
    }
}
