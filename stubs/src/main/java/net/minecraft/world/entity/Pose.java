// Stand-in for Minecraft's Pose: the poses this mod reads and the entities take.
package net.minecraft.world.entity;

public enum Pose { STANDING, SLEEPING, SWIMMING, CROUCHING }
