// Stand-in for Minecraft's Direction: plain, only what this mod calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    final int x, y, z;
    private final int data2d;

    Direction(int x, int y, int z, int data2d) { this.x = x; this.y = y; this.z = z; this.data2d = data2d; }

    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    /**
     * UP and DOWN give SOUTH here, and NORTH from the next method; Minecraft throws
     * IllegalStateException for both.
     */
    public Direction m_122427_() { return BY_2D[(data2d + 1) & 3]; }
    public Direction m_122428_() { return BY_2D[(data2d + 3) & 3]; }
    public int m_122416_() { return data2d; }
    public static Direction m_122407_(int v) { return BY_2D[Math.abs(v % 4)]; }

    /** The direction whose step best matches the given vector. */
    public static Direction m_122366_(double dx, double dy, double dz) {
        Direction best = NORTH;
        double most = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = dx * d.x + dy * d.y + dz * d.z;
            if (dot > most) { most = dot; best = d; }
        }
        return best;
    }
    public static Direction m_122372_(float dx, float dy, float dz) { return m_122366_(dx, dy, dz); }

    public enum Axis { X, Y, Z }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override public Iterator<Direction> iterator() { return Arrays.asList(NORTH, EAST, SOUTH, WEST).iterator(); }
    }
}
