// Stand-in for Minecraft's Axis: plain; a rotation is kept as axis and angle (JOML's Quaternionf is not served).
package com.mojang.math;

@FunctionalInterface
public interface Axis {
    Axis XP = a -> new Rotation(1, 0, 0, a);
    Axis YP = a -> new Rotation(0, 1, 0, a);
    Axis ZP = a -> new Rotation(0, 0, 1, a);
    Axis f_252529_ = XP;
    Axis f_252436_ = YP;
    Axis f_252403_ = ZP;

    /** rotation, in radians */
    Rotation m_252961_(float radians);

    /** rotationDegrees */
    default Rotation m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }

    default Rotation rotationDegrees(float degrees) {
        return m_252977_(degrees);
    }

    /** A turn of `angle` radians about the unit axis (x, y, z). */
    record Rotation(float x, float y, float z, float angle) {}
}
