// Stand-in for Minecraft's DamageSources: the damage source factory a Level hands out (new DamageSources()).
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic", Set.of()), MAGIC = new DamageType("magic", Set.of()),
            MOB = new DamageType("mob", Set.of()), KILL = new DamageType("genericKill", Set.of(DamageTypeTags.f_268738_));

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB, mob); }
    /** generic */
    public DamageSource m_269264_() { return new DamageSource(GENERIC, null); }
    /** magic */
    public DamageSource m_269425_() { return new DamageSource(MAGIC, null); }
    /** genericKill: passes invulnerability. */
    public DamageSource m_287172_() { return new DamageSource(KILL, null); }
}
