// Stand-in for Minecraft's AxeItem: digs blocks under mineable/axe at its tier's speed.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class AxeItem extends Item {
    public AxeItem(Tiers tier, float attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.mineable = BlockTags.f_144280_;
    }
}
