// Stand-in for Minecraft's BuiltInRegistries: only the item registry this mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    /** ITEM, defaulting to minecraft:air. */
    public static final Registry<Item> f_257033_ = new Registry<>(new ResourceLocation("minecraft", "air"));
}
