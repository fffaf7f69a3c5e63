// Stand-in for Minecraft's EntityDataSerializer: names a synched value's type.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
