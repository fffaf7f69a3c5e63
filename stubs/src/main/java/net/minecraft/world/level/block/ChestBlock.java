// Stand-in for Minecraft's ChestBlock: a chest facing a way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_51478_ = new Property<>("facing", Direction.NORTH);

    public ChestBlock(Properties p) { super(p, f_51478_); }
}
