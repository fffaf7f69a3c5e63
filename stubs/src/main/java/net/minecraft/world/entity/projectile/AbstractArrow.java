// Stand-in for Minecraft's AbstractArrow: plain; flies under gravity, hits the first living entity on
// its way (onHitEntity) or sticks in a block, and a touching player may pick it up.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Entity {
    public enum Pickup { DISALLOWED, ALLOWED }

    /** pickup, inGround */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    protected boolean f_36703_;
    @Nullable private Entity owner;
    private double baseDamage = 2;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_7678_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), 0, 0);
        owner = shooter;
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    /** getOwner */
    @Nullable public Entity m_19749_() { return owner; }
    /** setBaseDamage */
    public void m_36781_(double damage) { baseDamage = damage; }
    /** getPickupItem */
    protected abstract ItemStack m_7941_();
    /** getDefaultHitGroundSoundEvent (no sound is played here) */
    protected abstract SoundEvent m_7239_();

    /** shoot: along (x,y,z) at velocity, without spread */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(velocity));
        face(m_20184_());
    }

    private void face(Vec3 m) {
        m_146922_((float) Math.toDegrees(Math.atan2(m.f_82479_, m.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(m.f_82480_, Math.sqrt(m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_))));
    }

    /** canHitEntity */
    protected boolean m_5603_(Entity e) {
        return e != owner && e.m_6084_() && !(e instanceof Player p && p.m_5833_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            if (++life >= 1200) m_146870_();
            else if (f_36705_ == Pickup.ALLOWED && !m_9236_().f_46443_)
                for (Player p : m_9236_().m_45976_(Player.class, m_20191_().m_82400_(1)))
                    if (!m_213877_() && p.m_150109_().m_36054_(m_7941_())) m_146870_();
            return;
        }
        Vec3 from = m_20182_(), m = m_20184_();
        int steps = (int) Math.ceil(m.m_82553_() / 0.25);
        // Only living entities are tested, sampled every 0.25 blocks along the step; vanilla tests
        // any hittable entity against its box along the whole path.
        for (int i = 1; i <= steps && !m_9236_().f_46443_; i++) {
            Vec3 at = from.m_82549_(m.m_82490_((double) i / steps));
            for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, new AABB(at, at).m_82400_(2)))
                if (m_5603_(e) && e.m_20191_().m_82400_(0.3).m_82390_(at)) {
                    m_5790_(new EntityHitResult(e, at));
                    return;
                }
        }
        if (move(m)) {
            f_36703_ = true;
            m_20256_(Vec3.f_82478_);
        } else {
            m_20256_(m.m_82490_(0.99).m_82520_(0, -0.05, 0));
            face(m);
        }
    }

    /** onHitEntity: damage by speed times base damage; a hit arrow is gone, a refused one bounces back. */
    protected void m_5790_(EntityHitResult hit) {
        Entity e = hit.m_82443_();
        // No critical bonus here; vanilla adds a random extra to a critical arrow's damage.
        float damage = (float) Math.ceil(m_20184_().m_82553_() * baseDamage);
        if (e.m_6469_(owner instanceof LivingEntity l ? m_269291_().m_269333_(l) : m_269291_().m_269264_(), damage)) {
            if (e instanceof LivingEntity l) l.m_21317_(l.m_21234_() + 1);
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }
}
