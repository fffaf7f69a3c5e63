// Stand-in for Minecraft's Options: plain, only what this mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
