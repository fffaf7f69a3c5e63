// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are on; nothing of it is read.
package net.minecraft.world.item;

public interface TooltipFlag {
}
