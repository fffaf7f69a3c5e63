// Stand-in for Minecraft's PickaxeItem: digs blocks under mineable/pickaxe at its tier's speed.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends Item {
    public PickaxeItem(Tiers tier, int attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.mineable = BlockTags.f_144282_;
    }
}
