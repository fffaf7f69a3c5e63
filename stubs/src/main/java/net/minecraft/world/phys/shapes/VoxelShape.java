// Stand-in for Minecraft's VoxelShape: one box in block-local coordinates, or empty.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    public boolean m_83281_() { return box == null; }
    public boolean isEmpty() { return m_83281_(); }

    /** min along an axis; positive infinity when empty. */
    public double m_83288_(Direction.Axis axis) {
        if (box == null) return Double.POSITIVE_INFINITY;
        return switch (axis) { case X -> box.f_82288_; case Y -> box.f_82289_; case Z -> box.f_82290_; };
    }

    /** max along an axis; negative infinity when empty. */
    public double m_83297_(Direction.Axis axis) {
        if (box == null) return Double.NEGATIVE_INFINITY;
        return switch (axis) { case X -> box.f_82291_; case Y -> box.f_82292_; case Z -> box.f_82293_; };
    }
}
