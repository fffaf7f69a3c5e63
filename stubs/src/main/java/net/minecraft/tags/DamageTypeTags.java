// Stand-in for Minecraft's DamageTypeTags: the damage type tag this mod tests.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = TagKey.of("damage_type", "bypasses_invulnerability");
}
