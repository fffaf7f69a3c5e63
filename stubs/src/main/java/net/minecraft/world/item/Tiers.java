// Stand-in for Minecraft's Tiers: tool tiers with their digging speed.
package net.minecraft.world.item;

public enum Tiers {
    IRON(6), DIAMOND(8), NETHERITE(9);

    final float speed;

    Tiers(float speed) { this.speed = speed; }
}
