// Stand-in for Minecraft's TridentItem: a ranged weapon; nothing of it is read but its kind.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }
}
