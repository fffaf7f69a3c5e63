// Stand-in for Minecraft's TrapDoorBlock: a trapdoor, open or shut.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class TrapDoorBlock extends Block {
    /** OPEN */
    public static final Property<Boolean> f_57514_ = new Property<>("open", false);

    public TrapDoorBlock(Properties p) { super(p, f_57514_); }
}
