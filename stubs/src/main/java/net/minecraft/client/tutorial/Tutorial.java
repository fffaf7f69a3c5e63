// Stand-in for Minecraft's Tutorial: plain; no tutorial hints are shown.
package net.minecraft.client.tutorial;

public class Tutorial {
    public void onOpenInventory() {}
}
