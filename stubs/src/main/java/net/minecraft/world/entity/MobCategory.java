// Stand-in for Minecraft's MobCategory: only the category this mod names.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
