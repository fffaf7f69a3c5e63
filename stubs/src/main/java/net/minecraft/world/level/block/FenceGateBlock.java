// Stand-in for Minecraft's FenceGateBlock: a gate, open or shut.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class FenceGateBlock extends Block {
    /** OPEN */
    public static final Property<Boolean> f_53341_ = new Property<>("open", false);

    public FenceGateBlock(Properties p) { super(p, f_53341_); }
}
