// Stand-in for Minecraft's TagKey: plain data, the registry's name and the tag's id; the owners of
// blocks, items, fluids and damage types decide membership.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(String registry, ResourceLocation location) {
    static <T> TagKey<T> of(String registry, String path) { return new TagKey<>(registry, new ResourceLocation("minecraft", path)); }
}
