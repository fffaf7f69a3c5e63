// Stand-in for Minecraft's BowItem: a ranged weapon; nothing of it is read but its kind.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }
}
