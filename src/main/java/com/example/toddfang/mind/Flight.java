/*
 * Estimates where a fleeing body will end up by spreading ring by ring over columns while skipping
 * those behind the heading. The caller's Ground decides which columns can be stood on and at what
 * height. Spreading stops after MAX_STEPS rings, at an empty ring, or once a ring exceeds
 * MAX_PER_STEP. The result is the explored column nearest the centre of the last non-empty ring.
 */
package com.example.toddfang.mind;

/** Predicts where a fleeing body will end up by flooding the walkable ground ahead of its
 *  heading. */
public final class Flight {
    public static final int NONE = Integer.MIN_VALUE;
    static final int MAX_STEPS = 24;
    static final int MAX_PER_STEP = 25;

    /** Standing height at column (x, z) reachable from fromY, or NONE. */
    public interface Ground { int feet(int x, int z, int fromY); }

    /** End of the escape route. (vx,vz) is the heading; too slow a heading returns the start. */
    public static int[] predict(Ground g, int x0, int y0, int z0, double vx, double vz) {
        double len = Math.sqrt(vx * vx + vz * vz);
        // A heading shorter than 0.03 gives no usable direction, so the start is returned as a new
        // array.
        if (len < 0.03) return new int[]{x0, y0, z0};      // going nowhere interesting
        double dx = vx / len, dz = vz / len;
        // Frontier expansion so each depth keeps its own squares.
        java.util.Set<Long> seen = new java.util.HashSet<>();
        java.util.List<int[]> front = new java.util.ArrayList<>();
        front.add(new int[]{x0, y0, z0});
        seen.add(key(x0, z0));
        java.util.List<int[]> hot = front;       // last non-empty frontier
        java.util.List<int[]> all = new java.util.ArrayList<>(front); // everything to judge by
        int[][] DIRS = {{1,0},{-1,0},{0,1},{0,-1}};
        for (int step = 0; step < MAX_STEPS && !front.isEmpty(); step++) {
            java.util.List<int[]> next = new java.util.ArrayList<>();
            for (int[] c : front) for (int[] d : DIRS) {
                int nx = c[0] + d[0], nz = c[2] + d[1];
                // This projects the offset onto the unit heading. Sideways columns project to
                // about 0 and stay, so the flood can fan out. With heading +x, the column at
                // (x0-1, z0) projects to -1 and is skipped.
                if ((nx - x0) * dx + (nz - z0) * dz < -0.5) continue; // behind
                // The column is marked seen before the ground check, so an unstandable column is
                // never retried from another neighbour.
                if (!seen.add(key(nx, nz))) continue;
                // Height is asked relative to the parent's feet, so climbs and drops chain along
                // each path.
                int y = g.feet(nx, nz, c[1]);
                if (y != NONE) next.add(new int[]{nx, y, nz});
            }
            // The loop stops here without touching hot, so hot keeps the previous ring.
            if (next.isEmpty()) break;  // walled in
            hot = next;
            all.addAll(next);
            // The oversized ring is already recorded in hot and all before the loop stops.
            if (next.size() > MAX_PER_STEP) break; // open ground: deeper is guess, not read
            front = next;
        }
        // Centre of the last frontier, then the explored square nearest to it.
        double cx = 0, cz = 0;
        for (int[] c : hot) { cx += c[0]; cz += c[2]; }
        cx /= hot.size(); cz /= hot.size();
        // hot always holds at least the start, so get(0) is valid. Only a strictly smaller
        // distance replaces best, so ties keep the first column in all.
        int[] best = hot.get(0); double bd = Double.MAX_VALUE;
        for (int[] c : all) {
            double d = (c[0] - cx) * (c[0] - cx) + (c[2] - cz) * (c[2] - cz);
            if (d < bd) { bd = d; best = c; }
        }
        return best;
    }

    /**
     * x fills the high 32 bits and z's unsigned bits the low 32. Masking z keeps a negative z from
     * sign-extending over x.
     */
    private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

    private Flight() {}
}
