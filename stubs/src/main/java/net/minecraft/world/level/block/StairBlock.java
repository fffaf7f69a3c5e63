// Stand-in for Minecraft's StairBlock: stairs facing a way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class StairBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_56841_ = new Property<>("facing", Direction.NORTH);

    public StairBlock(Properties p) { super(p, f_56841_); }
}
