// Stand-in for Minecraft's ItemEntity: plain; an item stack lying in the world, falling under gravity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(null, level);
        this.stack = stack;
        m_7678_(x, y, z, 0, 0);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(0.25f, 0.25f); }

    /** getItem */
    public ItemStack m_32055_() { return stack; }

    /**
     * No pickup delay, merging or 6000-tick despawn here, and ground friction is always 0.6,
     * unlike vanilla's block-dependent slipperiness.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        move(m_20184_().m_82520_(0, -0.04, 0));
        double f = m_20096_() ? 0.6 * 0.98 : 0.98;
        m_20256_(new Vec3(m_20184_().f_82479_ * f, m_20184_().f_82480_ * 0.98, m_20184_().f_82481_ * f));
    }
}
