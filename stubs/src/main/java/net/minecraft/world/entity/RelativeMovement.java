// Stand-in for Minecraft's RelativeMovement: the relative teleport parts this mod uses.
package net.minecraft.world.entity;

public enum RelativeMovement { Y_ROT, X_ROT }
