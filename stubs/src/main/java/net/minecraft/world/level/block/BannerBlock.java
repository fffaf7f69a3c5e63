// Stand-in for Minecraft's BannerBlock: a standing banner turned in sixteenths.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class BannerBlock extends Block {
    /** ROTATION (0-15) */
    public static final Property<Integer> f_49007_ = new Property<>("rotation", 0);

    public BannerBlock(Properties p) { super(p, f_49007_); }
}
