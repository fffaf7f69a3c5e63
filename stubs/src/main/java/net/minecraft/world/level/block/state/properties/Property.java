// Stand-in for Minecraft's Property: a named state property with its default, equal by value as vanilla's are shared.
package net.minecraft.world.level.block.state.properties;

public record Property<T extends Comparable<T>>(String name, T dflt) {
    @Override public String toString() { return name; }
}
