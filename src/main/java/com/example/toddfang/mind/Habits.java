/*
 * Accumulates weighted position samples into at most 128 grid cells and 192 directed roads between
 * nearby cells. Each cell splits its weight across the four parts of the day and also keeps an
 * underground share. observe feeds both lists, and fade decays every weight alike. Each read-out
 * picks the heaviest cell or road and reports its share of the matching total. When a list is
 * full, the lightest entry is evicted, and an evicted cell takes its roads with it. save and load
 * round-trip everything through a flat int array in sixteenths.
 */
package com.example.toddfang.mind;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's pattern of life: where they stand, when, and which way they
 * walk. Built from sampled positions and saved as a flat int array.
 *
 * Three read-outs:
 *   usual(part) — where they usually are at this time of day
 *   mine()      — where they usually are when underground
 *   next(cell)  — after this place, the one they head for
 */
public final class Habits {

    public enum Part {
        MORNING, AFTERNOON, EVENING, NIGHT;
        /**
         * Wraps dayTime into one 24000-tick day, even when negative, and splits it into 6000-tick
         * quarters: 30500 wraps to 6500, which is AFTERNOON, and -100 wraps to 23900, which is
         * NIGHT.
         */
        public static Part of(long dayTime) {
            int t = (int) Math.floorMod(dayTime, 24000L);
            if (t < 6000) return MORNING;
            if (t < 12000) return AFTERNOON;
            if (t < 18000) return EVENING;
            return NIGHT;
        }
    }

    /** Side of a habit cell, in blocks. */
    public static final int CELL = 16;
    /** Most cells and most road edges it ever remembers; the quietest fall out. */
    public static final int MAX_CELLS = 128;
    public static final int MAX_ROADS = 192;
    /** Below this many samples the habits are not trusted. */
    public static final double MIN_SAMPLES = 12;

    /** Packs a cell coordinate into one int, 16 bits per axis. */
    public static int key(int cellX, int cellZ) {
        // Each axis keeps only its low 16 bits, so cell coordinates outside -32768..32767 wrap; a
        // cell x of -1 becomes 0xffff in the top half.
        return ((cellX & 0xffff) << 16) | (cellZ & 0xffff);
    }
    public static int keyAt(double x, double z) {
        // floor, not truncation, keeps negative positions in the right cell: x = -0.5 gives
        // floor(-0.03125) = -1, not 0.
        return key((int) Math.floor(x / CELL), (int) Math.floor(z / CELL));
    }
    /**
     * The short casts sign-extend each 16-bit half, undoing key(): a half of 0xffff comes back as
     * -1.
     */
    public static int cx(int key) { return (short) (key >>> 16); }
    public static int cz(int key) { return (short) (key & 0xffff); }

    /** Centre of a cell, in blocks. */
    public static double[] center(int key) {
        // Cell 2 spans blocks 32..47, so its centre is 2*16+8 = 40.
        return new double[]{cx(key) * CELL + CELL / 2.0, cz(key) * CELL + CELL / 2.0};
    }

    /** Euclidean distance between two cells, in cells. */
    public static double cellDist(int a, int b) {
        return Math.hypot(cx(a) - cx(b), cz(a) - cz(b));
    }

    private static final class Cell {
        final int key;
        /**
         * Weight per Part, indexed by Part.ordinal(); under is counted on top of these, not as a
         * fifth share.
         */
        final double[] time = new double[4];
        double under;                       // time spent underground here
        Cell(int key) { this.key = key; }
        double total() { return time[0] + time[1] + time[2] + time[3]; }
    }

    private static final class Road {
        final int from, to;
        /**
         * Accumulated weight of moves from this cell to the other; roads are directed, so from→to
         * and to→from are separate entries.
         */
        double weight;
        Road(int from, int to) { this.from = from; this.to = to; }
    }

    private final List<Cell> cells = new ArrayList<>();
    private final List<Road> roads = new ArrayList<>();
    /**
     * Sum of all observed weight, faded with everything else, so it can fall back below
     * MIN_SAMPLES and make confident() false again.
     */
    private double samples;

    public double samples() { return samples; }
    public boolean confident() { return samples >= MIN_SAMPLES; }

    /**
     * One sample: {@code weight} spent in {@code cell}, underground or not.
     * {@code fromCell} is the previous cell (null = none); when it is a different
     * cell no more than 3 cells away, the road {@code fromCell→cell} gains weight.
     */
    public void observe(int cell, Part part, boolean underground, double weight, Integer fromCell) {
        // Looking up the cell may evict the lightest cell, and its roads, before this sample
        // lands; the road lookup below runs afterwards.
        Cell c = cell(cell, true);
        c.time[part.ordinal()] += weight;
        if (underground) c.under += weight;
        samples += weight;
        // Staying in the same cell records no road, nor does a jump longer than 3 cells, such as 3
        // across and 1 up, a distance of about 3.16.
        if (fromCell != null && fromCell != cell && cellDist(fromCell, cell) <= 3.0) {
            Road r = road(fromCell, cell, true);
            r.weight += weight;
        }
    }

    /** Slow forgetting: scales every weight by {@code factor}. */
    public void fade(double factor) {
        // Every weight, samples included, shrinks by the same factor, so shares and confidences
        // stay the same; only the absolute thresholds in the read-outs start failing.
        for (Cell c : cells) {
            for (int i = 0; i < 4; i++) c.time[i] *= factor;
            c.under *= factor;
        }
        for (Road r : roads) r.weight *= factor;
        samples *= factor;
    }

    /** Where, and how sure: {@code confidence} = its share of the weight observed. */
    public record Guess(int key, double confidence) {
        public static final Guess NONE = new Guess(-1, 0);
        public boolean known() { return confidence > 0; }
    }

    /** The cell they usually are in this part of the day. */
    public Guess usual(Part part) {
        Cell best = null; double sum = 0;
        for (Cell c : cells) {
            sum += c.time[part.ordinal()];
            if (best == null || c.time[part.ordinal()] > best.time[part.ordinal()]) best = c;
        }
        // Needs at least 4 weight in this part across all cells. Confidence is the winner's share:
        // weights 6 and 2 give 6/8 = 0.75. On a tie, the earlier cell wins.
        if (best == null || sum < 4 || best.time[part.ordinal()] <= 0) return Guess.NONE;
        return new Guess(best.key, best.time[part.ordinal()] / sum);
    }

    /** The cell they spend the most underground time in. */
    public Guess mine() {
        Cell best = null; double sum = 0;
        for (Cell c : cells) {
            sum += c.under;
            if (best == null || c.under > best.under) best = c;
        }
        // sum is at least best.under here, so the division below never sees zero.
        if (best == null || best.under < 4) return Guess.NONE;
        return new Guess(best.key, best.under / sum);
    }

    /** The cell they head for next, after standing in {@code from}. */
    public Guess next(int from) {
        Road best = null; double sum = 0;
        for (Road r : roads) {
            if (r.from != from) continue;
            sum += r.weight;
            if (best == null || r.weight > best.weight) best = r;
        }
        // Only roads leaving from are counted, and less than 2 units of outgoing weight is too
        // thin to call.
        if (best == null || sum < 2) return Guess.NONE;
        return new Guess(best.to, best.weight / sum);
    }

    /**
     * Where they will turn up in about {@code steps} cells, following the most
     * likely road each time and stopping at a loop. The confidence is the
     * product of the choices it follows.
     */
    public Guess ahead(int from, int steps) {
        int at = from; double conf = 1;
        List<Integer> seen = new ArrayList<>();
        seen.add(from);
        for (int i = 0; i < steps; i++) {
            Guess g = next(at);
            // Stops at a dead end or at a cell already visited, so a loop is never walked twice.
            if (!g.known() || seen.contains(g.key())) break;
            // Two hops with shares 0.5 and 0.6 give a confidence of 0.3.
            conf *= g.confidence();
            at = g.key();
            seen.add(at);
        }
        // If no step was taken, which includes steps of 0 or less, there is no guess.
        return at == from ? Guess.NONE : new Guess(at, conf);
    }

    /** The {@code max} places they have spent the most time in, most first. */
    public List<Integer> haunts(int max) {
        List<Cell> sorted = new ArrayList<>(cells);
        // Sorts a copy, heaviest total first, leaving the stored order untouched.
        sorted.sort((a, b) -> Double.compare(b.total(), a.total()));
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < Math.min(max, sorted.size()); i++) {
            // Once one cell falls under 2, every later one is lighter still, so the loop can stop.
            if (sorted.get(i).total() < 2) break;
            out.add(sorted.get(i).key);
        }
        return out;
    }

    /**
     * The part of day they are mostly seen away from home (cells more than one
     * cell from {@code homeCell}). null when there is too little time away or
     * no part of day stands out.
     */
    public Part outingPart(Integer homeCell) {
        double[] out = new double[4];
        for (Cell c : cells) {
            // Skips only the home cell and its four edge neighbours; diagonal neighbours lie about
            // 1.41 away and count as away. A null homeCell skips nothing.
            if (homeCell != null && cellDist(c.key, homeCell) <= 1.0) continue;
            for (int i = 0; i < 4; i++) out[i] += c.time[i];
        }
        int best = 0; double sum = 0;
        for (int i = 0; i < 4; i++) { sum += out[i]; if (out[i] > out[best]) best = i; }
        // Needs 12 weight spent away and one part holding at least 40% of it; on a tie, the
        // earlier Part wins.
        if (sum < 12 || out[best] / sum < 0.4) return null;
        return Part.values()[best];
    }

    // ---- storage ----------------------------------------------------------

    private Cell cell(int key, boolean create) {
        for (Cell c : cells) if (c.key == key) return c;
        if (!create) return null;
        // Evicts before adding, so the list never exceeds MAX_CELLS. The cell with the lightest
        // total goes, and on a tie the first one goes.
        if (cells.size() >= MAX_CELLS) {
            Cell least = cells.get(0);
            for (Cell c : cells) if (c.total() < least.total()) least = c;
            cells.remove(least);
            // roads through a forgotten place go with it
            int gone = least.key;
            // Dropping these roads keeps next() from starting at, or pointing to, a cell that is
            // no longer stored.
            roads.removeIf(r -> r.from == gone || r.to == gone);
        }
        Cell c = new Cell(key);
        cells.add(c);
        return c;
    }

    private Road road(int from, int to, boolean create) {
        for (Road r : roads) if (r.from == from && r.to == to) return r;
        if (!create) return null;
        // Evicts the road with the least weight, and on a tie the first one.
        if (roads.size() >= MAX_ROADS) {
            Road least = roads.get(0);
            for (Road r : roads) if (r.weight < least.weight) least = r;
            roads.remove(least);
        }
        Road r = new Road(from, to);
        roads.add(r);
        return r;
    }

    public int[] save() {
        // Layout is cell count, road count and samples, then six ints per cell (key, four part
        // times, under) and three per road (from, to, weight).
        int[] out = new int[3 + cells.size() * 6 + roads.size() * 3];
        int i = 0;
        out[i++] = cells.size();
        out[i++] = roads.size();
        // Rounding to sixteenths drops finer weight: 1.03 saves as round(16.48) = 16 and loads as
        // 1.0.
        out[i++] = (int) Math.round(samples * 16);     // weights stored in sixteenths
        for (Cell c : cells) {
            out[i++] = c.key;
            for (int k = 0; k < 4; k++) out[i++] = (int) Math.round(c.time[k] * 16);
            out[i++] = (int) Math.round(c.under * 16);
        }
        for (Road r : roads) {
            out[i++] = r.from; out[i++] = r.to;
            out[i++] = (int) Math.round(r.weight * 16);
        }
        return out;
    }

    public static Habits load(int[] in) {
        Habits h = new Habits();
        // A null or short array, a negative count, or too few ints for the declared counts all
        // yield empty habits instead of an exception.
        if (in == null || in.length < 3) return h;
        int nc = in[0], nr = in[1];
        // Loaded entries bypass cell() and road(), so MAX_CELLS and MAX_ROADS are not enforced
        // here.
        if (nc < 0 || nr < 0 || in.length < 3 + nc * 6 + nr * 3) return h;
        h.samples = in[2] / 16.0;
        int i = 3;
        for (int n = 0; n < nc; n++) {
            Cell c = new Cell(in[i++]);
            for (int k = 0; k < 4; k++) c.time[k] = in[i++] / 16.0;
            c.under = in[i++] / 16.0;
            h.cells.add(c);
        }
        for (int n = 0; n < nr; n++) {
            // Java evaluates arguments left to right, so from is read before to, matching the
            // order save() wrote them.
            Road r = new Road(in[i++], in[i++]);
            r.weight = in[i++] / 16.0;
            h.roads.add(r);
        }
        return h;
    }

    public String describe() {
        return Math.round(samples) + " observations, " + cells.size() + " places, "
                + roads.size() + " roads";
    }
}
