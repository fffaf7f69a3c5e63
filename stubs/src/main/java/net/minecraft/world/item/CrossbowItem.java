// Stand-in for Minecraft's CrossbowItem: a ranged weapon; nothing of it is read but its kind.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) { super(properties); }
}
