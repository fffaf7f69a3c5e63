/*
 * The facts about himself that Todd can tell a player, or that a player can let slip before
 * being told. Each has its own bit in the bond's told mask and in the Chronicle's known mask.
 */
package com.example.toddfang.mind;

/** A fact Todd can tell, or a player can give away by knowing it too soon. */
public enum Fact {
    NAME, SOLDIER, JAMAL, KATYA, CAMP, WOLF;

    /** This fact's bit in a told or known mask. */
    public int bit() { return 1 << ordinal(); }

    /** Whether this fact is in the mask. */
    public boolean in(int mask) { return (mask & bit()) != 0; }

    /** The facts known in any loop (ever) that were not told in this one (now). */
    public static int slips(int ever, int now) { return ever & ~now; }
}
