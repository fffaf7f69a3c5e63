/*
 * Keeps a fixed table of recipes keyed by output name and plans a single next action toward a
 * wanted item. next checks the recipe's workbench need, then walks its ingredients in declaration
 * order, recursing into the first one that is short. It ends at a craft whose inputs are all held,
 * at a raw material to gather, or at placing a held table.
 */
package com.example.toddfang.mind;

/** Hand-crafting recipes, and the next step toward a wanted item. */
public final class Crafts {

    /**
     * makes is the output count, table says whether a workbench must be at hand, and in maps each
     * ingredient name to the count needed.
     */
    public record Recipe(int makes, boolean table, java.util.Map<String, Integer> in) {}

    private static final java.util.Map<String, Recipe> ALL = new java.util.LinkedHashMap<>();

    /**
     * in alternates name and count, so an odd length or wrong types throw. Registering an output
     * name again replaces the earlier recipe.
     */
    private static void add(String out, int makes, boolean table, Object... in) {
        java.util.Map<String, Integer> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < in.length; i += 2) m.put((String) in[i], (Integer) in[i + 1]);
        ALL.put(out, new Recipe(makes, table, m));
    }

    static {
        add("planks", 4, false, "log", 1);
        add("stick", 4, false, "planks", 2);
        add("table", 1, false, "planks", 4);
        add("fence", 3, true, "planks", 4, "stick", 2);
        add("stairs", 4, true, "planks", 6);
        add("chest", 1, true, "planks", 8);
        add("barrel", 1, true, "planks", 7);
        add("bed", 1, true, "wool", 3, "planks", 3);
        add("carpet", 3, false, "wool", 2);
        add("banner", 1, true, "wool", 6, "stick", 1);
        add("torch", 4, false, "coal", 1, "stick", 1);
        add("campfire", 1, true, "stick", 3, "coal", 1, "log", 3);
        add("lantern", 1, true, "iron", 1, "torch", 1);
    }

    private Crafts() {}

    public static Recipe recipe(String out) { return ALL.get(out); }

    public static Iterable<String> all() { return ALL.keySet(); }

    /** A step: a craft, or a GATHER (a material without a recipe). Both null means a table is
     *  held but not placed. */
    public record Step(String craft, String gather) {}

    /** The next concrete step toward {@code want}, resolving the first missing ingredient
     *  recursively. {@code have} counts what is held; {@code table} is whether a workbench is
     *  at hand. */
    public static Step next(String want, java.util.function.ToIntFunction<String> have, boolean table) {
        Recipe r = ALL.get(want);
        if (r == null) return new Step(null, want); // raw material: go get it
        // With a table item held, Step(null, null) asks to place it. Without one, the plan is to
        // craft a table. For example, a fence with no table, no planks and no logs goes fence,
        // table, planks and ends at Step(null, "log").
        if (r.table() && !table) return have.applyAsInt("table") > 0 ? new Step(null, null) : next("table", have, false);
        for (var e : r.in().entrySet())
            if (have.applyAsInt(e.getKey()) < e.getValue()) return next(e.getKey(), have, table);
        // Reached only when every ingredient count is met. makes plays no part in the planning.
        return new Step(want, null);
    }
}
