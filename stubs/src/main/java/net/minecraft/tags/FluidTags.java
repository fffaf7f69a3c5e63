// Stand-in for Minecraft's FluidTags: water and lava.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

/**
 * WATER and LAVA reuse these keys.
 */
public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagKey.of("fluid", "water");
    public static final TagKey<Fluid> WATER = f_13131_;
    public static final TagKey<Fluid> f_13132_ = TagKey.of("fluid", "lava");
    public static final TagKey<Fluid> LAVA = f_13132_;
}
