// Stand-in for Minecraft's Animal: a plain AgeableMob that drops its raw meat on death.
package net.minecraft.world.entity.animal;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    /** The raw meat its loot table drops on death (one piece), so a kill feeds the killer. */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        Item meat = this instanceof Cow ? Items.f_42579_ : this instanceof Pig ? Items.f_42485_ : this instanceof Sheep
                ? Items.f_42658_ : this instanceof Chicken ? Items.f_42581_ : this instanceof Rabbit ? Items.f_42697_ : null;
        if (meat != null) m_19983_(new ItemStack(meat));
    }
}
