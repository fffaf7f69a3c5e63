// Stand-in for Minecraft's Items: the items this mod names and the few its blocks give, under vanilla ids.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers each item under a minecraft id in the built-in registry as the class loads, with a
 * fixed tag set; block() also records it in Item.BY_BLOCK, which Block's asItem reads, falling
 * back to air. Vanilla takes item tags from data packs, not fixed sets.
 */
public class Items {
    public static final Item f_41852_ = item("air");
    public static final Item f_42329_ = block("dirt", Blocks.f_50493_);
    public static final Item f_42594_ = block("cobblestone", Blocks.f_50652_);
    public static final Item f_41838_ = block("spruce_log", Blocks.f_50000_, "logs");
    public static final Item f_42700_ = item("spruce_planks", "planks");
    /**
     * White wool, spruce planks and the three ore blocks are plain items here, tied to no block,
     * unlike vanilla, where they are block items.
     */
    public static final Item f_41870_ = item("white_wool", "wool");
    public static final Item f_41937_ = block("red_wool", Blocks.f_50108_, "wool");
    public static final Item f_41938_ = block("black_wool", Blocks.f_50109_, "wool");
    public static final Item f_42198_ = block("black_carpet", Blocks.f_50351_);
    public static final Item f_42571_ = block("black_bed", Blocks.f_50029_);
    public static final Item f_42009_ = block("chest", Blocks.f_50087_);
    public static final Item f_42768_ = block("barrel", Blocks.f_50618_);
    public static final Item f_41960_ = block("crafting_table", Blocks.f_50091_);
    public static final Item f_42039_ = block("spruce_fence", Blocks.f_50479_);
    public static final Item f_42111_ = block("spruce_stairs", Blocks.f_50269_);
    public static final Item f_42727_ = block("red_banner", Blocks.f_50428_);
    public static final Item f_42778_ = block("lantern", Blocks.f_50681_);
    public static final Item f_42781_ = block("campfire", Blocks.f_50683_);
    public static final Item f_42000_ = block("torch", Blocks.f_50081_);
    public static final Item f_41912_ = item("gold_block");
    public static final Item f_41959_ = item("diamond_block");
    public static final Item f_42110_ = item("emerald_block");
    public static final Item f_42792_ = item("ancient_debris");
    public static final Item f_42384_ = reg("iron_shovel", new ShovelItem(Tiers.IRON, 1.5f, -3, new Item.Properties()));
    public static final Item f_42385_ = reg("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8f, new Item.Properties()));
    public static final Item f_42390_ = reg("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8f, new Item.Properties()));
    public static final Item f_42395_ = reg("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8f, new Item.Properties()));
    public static final Item f_42388_ = reg("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4f, new Item.Properties()));
    public static final Item f_42393_ = reg("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4f, new Item.Properties()));
    public static final Item f_42740_ = item("shield");
    public static final Item f_42409_ = item("flint_and_steel");
    public static final Item f_42523_ = item("fishing_rod");
    public static final Item f_42574_ = item("shears");
    public static final Item f_42398_ = item("stick");
    public static final Item f_42413_ = item("coal");
    public static final Item f_151050_ = item("raw_iron");
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42418_ = item("netherite_ingot");
    public static final Item f_42419_ = item("netherite_scrap");
    public static final Item f_42747_ = item("totem_of_undying");
    public static final Item f_42455_ = reg("milk_bucket", new MilkBucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42446_ = item("bucket");
    public static final Item f_42579_ = item("beef");
    public static final Item f_42580_ = item("cooked_beef");
    public static final Item f_42485_ = item("porkchop");
    public static final Item f_42486_ = item("cooked_porkchop");
    public static final Item f_42658_ = item("mutton");
    public static final Item f_42659_ = item("cooked_mutton");
    public static final Item f_42581_ = item("chicken");
    public static final Item f_42582_ = item("cooked_chicken");
    public static final Item f_42697_ = item("rabbit");
    public static final Item f_42698_ = item("cooked_rabbit");
    public static final Item f_42526_ = item("cod");
    public static final Item f_42530_ = item("cooked_cod");

    private static Item item(String id, String... tags) { return reg(id, new Item(new Item.Properties()), tags); }

    private static Item block(String id, Block block, String... tags) {
        Item i = item(id, tags);
        Item.BY_BLOCK.put(block, i);
        return i;
    }

    private static Item reg(String id, Item item, String... tags) {
        item.tags = Set.of(tags);
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
    }
}
