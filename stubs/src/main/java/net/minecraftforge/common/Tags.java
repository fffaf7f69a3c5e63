// Stand-in for Forge's Tags: the forge: block tags the mod tests.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = new TagKey<>("block", new ResourceLocation("forge", "ores"));
    }
}
