// Stand-in for Minecraft's DamageSource: plain, its type (with the type's tags) and the entity to blame.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity causing;

    public DamageSource(DamageType type, @Nullable Entity causing) {
        this.type = type;
        this.causing = causing;
    }

    /** getEntity: who is to blame, or null. */
    @Nullable public Entity m_7639_() { return causing; }
    /** is: whether the damage type is in that tag. */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.tags().contains(tag); }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
