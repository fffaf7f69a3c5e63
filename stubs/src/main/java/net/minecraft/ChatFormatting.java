// Stand-in for Minecraft's ChatFormatting: the formats this mod names.
package net.minecraft;

public enum ChatFormatting {
    GRAY, ITALIC
}
