// Stand-in for Minecraft's LanternBlock: a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LanternBlock extends Block {
    /** HANGING */
    public static final Property<Boolean> f_153459_ = new Property<>("hanging", false);

    public LanternBlock(Properties p) { super(p, f_153459_); }
}
