// Stand-in for Minecraft's MoveControl: plain; turns the mob toward a wanted point and sets its speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    public enum Operation { WAIT, MOVE_TO, JUMPING }

    /** mob, wantedX/Y/Z, speedModifier, operation */
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_, f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x;
        f_24976_ = y;
        f_24977_ = z;
        f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    /** tick */
    public void m_8126_() {
        Mob m = f_24974_;
        float speed = (float) (f_24978_ * m.m_21133_(Attributes.f_22279_));
        if (f_24981_ == Operation.MOVE_TO) {
            f_24981_ = Operation.WAIT;
            double dx = f_24975_ - m.m_20185_(), dy = f_24976_ - m.m_20186_(), dz = f_24977_ - m.m_20189_();
            // This stub stops by zeroing speed; Minecraft zeroes forward input (zza) instead.
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) { m.m_7910_(0); return; }
            m.m_146922_(m_24991_(m.m_146908_(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90, 90));
            m.m_7910_(speed);
            // Minecraft also jumps when a tall collision shape, other than a door or fence, stands
            // at the mob's feet; this stub does not.
            if (dy > m.getStepHeight() && dx * dx + dz * dz < Math.max(1, m.m_20205_())) {
                m.m_21569_().m_24901_();
                f_24981_ = Operation.JUMPING;
            }
        } else if (f_24981_ == Operation.JUMPING) {
            m.m_7910_(speed);
            if (m.m_20096_()) f_24981_ = Operation.WAIT;
        } else {
            m.m_7910_(0);
        }
    }

    /** rotlerp: from turned toward to by at most max degrees */
    protected float m_24991_(float from, float to, float max) {
        float d = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-max, Math.min(max, d));
    }
}
