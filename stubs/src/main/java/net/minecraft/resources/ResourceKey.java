// Stand-in for Minecraft's ResourceKey: plain data, the registry's id and the entry's id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
}
