// Stand-in for Minecraft's BlockPathTypes: the path cell kinds this mod weighs.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes { WATER, WATER_BORDER, LAVA, DANGER_FIRE, DAMAGE_FIRE, DOOR_WOOD_CLOSED }
