// Stand-in for Minecraft's ArmorMaterials: the materials this mod tells apart.
package net.minecraft.world.item;

public enum ArmorMaterials { DIAMOND, NETHERITE }
