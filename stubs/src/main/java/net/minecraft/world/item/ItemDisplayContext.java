// Stand-in for Minecraft's ItemDisplayContext: the ways of showing an item this mod names.
package net.minecraft.world.item;

public enum ItemDisplayContext { NONE, THIRD_PERSON_RIGHT_HAND, FIXED }
