// Stand-in for Minecraft's ItemTags: the item tags this mod tests.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> f_13167_ = TagKey.of("item", "wool");
    public static final TagKey<Item> f_13168_ = TagKey.of("item", "planks");
    public static final TagKey<Item> f_13182_ = TagKey.of("item", "logs");
}
