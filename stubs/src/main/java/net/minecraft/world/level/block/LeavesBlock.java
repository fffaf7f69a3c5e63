// Stand-in for Minecraft's LeavesBlock: leaves, natural or placed (persistent).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    /** PERSISTENT */
    public static final Property<Boolean> f_54419_ = new Property<>("persistent", false);

    public LeavesBlock(Properties p) { super(p, f_54419_); }
}
