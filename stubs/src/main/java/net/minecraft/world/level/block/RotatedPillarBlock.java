// Stand-in for Minecraft's RotatedPillarBlock: a log or pillar lying along an axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class RotatedPillarBlock extends Block {
    /** AXIS */
    public static final Property<Direction.Axis> f_55923_ = new Property<>("axis", Direction.Axis.Y);

    public RotatedPillarBlock(Properties p) { super(p, f_55923_); }
}
