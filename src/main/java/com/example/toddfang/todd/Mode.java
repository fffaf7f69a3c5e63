/*
 * Lists Todd's behaviour modes. Each mode carries armed and hostile flags; hostile opens the
 * forceful moves in Mobility, while meets and calm group modes for callers.
 */
package com.example.toddfang.todd;

public enum Mode {
    ROUTINE(false, false),
    WATCH(false, false),
    APPROACH(false, false),
    TALK(false, false),
    SHADOW(false, true),
    VISIT(false, false),
    AMBUSH(false, true),
    /**
     * Only HUNT, SEARCH and SCENE are armed, and each of them is also hostile.
     */
    HUNT(true, true),
    SEARCH(true, true),
    FLEE(false, false),
    SCENE(true, true),
    TRANSFORM(false, true),
    LEAVE(false, false),
    INTERCEPT(false, false),
    COMPANION(false, false);

    public final boolean armed;
    public final boolean hostile;

    Mode(boolean armed, boolean hostile) {
        this.armed = armed;
        this.hostile = hostile;
    }

    public boolean meets() {
        return this == APPROACH || this == TALK || this == AMBUSH
                || this == HUNT || this == INTERCEPT || this == COMPANION;
    }

    public boolean calm() {
        return this == ROUTINE || this == WATCH || this == SHADOW;
    }
}
