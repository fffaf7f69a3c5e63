// Stand-in for Minecraft's ShovelItem: digs blocks under mineable/shovel at its tier's speed.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class ShovelItem extends Item {
    public ShovelItem(Tiers tier, float attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.mineable = BlockTags.f_144283_;
    }
}
