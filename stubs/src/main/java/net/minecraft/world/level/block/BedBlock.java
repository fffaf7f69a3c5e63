// Stand-in for Minecraft's BedBlock: a bed half, facing a way.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    /** FACING, PART */
    public static final Property<Direction> f_54117_ = new Property<>("facing", Direction.NORTH);
    public static final Property<BedPart> f_49440_ = new Property<>("part", BedPart.FOOT);

    public BedBlock(Properties p) { super(p, f_54117_, f_49440_); }
}
