// Stand-in for Minecraft's (ranged) Attribute: plain, its default and allowed range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    final String id;
    final double defaultValue, min, max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    @Override public String toString() { return id; }
}
