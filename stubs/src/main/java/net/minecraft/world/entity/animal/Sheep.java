// Stand-in for Minecraft's Sheep: plain; shearing drops 1-3 white wool, saved as "Sheared".
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    /** readyForShearing */
    public boolean m_6220_() { return m_6084_() && !sheared && !m_6162_(); }

    /** shear */
    public void m_5851_(SoundSource source) {
        sheared = true;
        // Drops only white wool and plays no sound; vanilla drops wool of the sheep's own colour,
        // with the shear sound.
        for (int i = 1 + m_217043_().m_188503_(3); i > 0; i--) m_19983_(new ItemStack(Items.f_41870_));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Sheared", sheared);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        sheared = tag.m_128471_("Sheared");
    }
}
