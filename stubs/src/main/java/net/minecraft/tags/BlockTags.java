// Stand-in for Minecraft's BlockTags: the block tags this mod tests.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/**
 * Each tag is a plain key in the minecraft namespace, and LEAVES and DOORS are the same keys under
 * a second name.
 */
public class BlockTags {
    public static final TagKey<Block> f_13029_ = of("sand");
    public static final TagKey<Block> f_13035_ = of("leaves");
    public static final TagKey<Block> LEAVES = f_13035_;
    public static final TagKey<Block> f_13038_ = of("beds");
    public static final TagKey<Block> f_13039_ = of("fences");
    public static final TagKey<Block> f_13055_ = of("fence_gates");
    public static final TagKey<Block> f_13061_ = of("base_stone_overworld");
    public static final TagKey<Block> f_13076_ = of("fire");
    public static final TagKey<Block> f_13082_ = of("climbable");
    public static final TagKey<Block> f_13095_ = of("wooden_doors");
    public static final TagKey<Block> f_13098_ = of("wooden_fences");
    public static final TagKey<Block> f_13102_ = of("wooden_trapdoors");
    public static final TagKey<Block> f_13103_ = of("doors");
    public static final TagKey<Block> DOORS = f_13103_;
    public static final TagKey<Block> f_13106_ = of("logs");
    public static final TagKey<Block> f_144274_ = of("dirt");
    public static final TagKey<Block> f_144280_ = of("mineable/axe");
    public static final TagKey<Block> f_144282_ = of("mineable/pickaxe");
    public static final TagKey<Block> f_144283_ = of("mineable/shovel");
    public static final TagKey<Block> f_198156_ = of("terracotta");

    private static TagKey<Block> of(String path) { return TagKey.of("block", path); }
}
