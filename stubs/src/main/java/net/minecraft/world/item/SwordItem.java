// Stand-in for Minecraft's SwordItem: a weapon; nothing of it is read but its kind.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Tiers tier, int attackDamage, float attackSpeed, Properties properties) { super(properties); }
}
