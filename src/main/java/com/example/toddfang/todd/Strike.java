/*
 * Eight strikes, each tied to a Todd action with a windup, a swing direction given relative to the
 * attacker's horizontal facing, a height and side slot on the victim's bounding box, and an edged
 * flag. choose turns the target's height difference, distance, size, ground contact, sprinting and
 * blocking into a weight table and rolls once. worldDirection and aimPoint then turn the chosen
 * constant's numbers into world vectors for a given facing.
 */
package com.example.toddfang.todd;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The strike set: when each strike is picked and where on the target it lands.
 */
public enum Strike {
    /**
     * Columns after the windup are the forward, right and up parts of the swing, the height as a
     * fraction of victim height, and the side as a fraction of victim width.
     */
    CHOP    (Todd.Action.CHOP,    6, 0.55, 0.00, -0.85, 0.85,  0.00, true),
    SLASH   (Todd.Action.SLASH,   4, 0.35, -.94, 0.00, 0.66,  0.30, true),
    BACKSLASH(Todd.Action.BACKSLASH,4,0.35, 0.94, 0.00, 0.66, -0.30, true),
    RISING  (Todd.Action.RISING,  4, 0.50, 0.35,  0.80, 0.40,  0.20, true),
    THRUST  (Todd.Action.THRUST,  4, 1.00, 0.00,  0.05, 0.62,  0.00, true),
    SWEEP   (Todd.Action.SWEEP,   6, 0.30, -.95, -0.05, 0.22,  0.25, true),
    BASH    (Todd.Action.BASH,    5, 0.90, 0.00, -0.25, 0.88,  0.00, false),
    KICK    (Todd.Action.KICK,    8, 1.00, 0.00,  0.20, 0.36,  0.00, false);

    public final Todd.Action action; public final int windup;
    private final double fwd, right, up, height, side; public final boolean edged;
    Strike(Todd.Action action, int windup, double fwd, double right, double up, double height, double side, boolean edged) {
        this.action = action; this.windup = windup; this.fwd = fwd; this.right = right; this.up = up;
        this.height = height; this.side = side; this.edged = edged;
    }

    public Vec3 worldDirection(Vec3 facing) {
        Vec3 r = new Vec3(-facing.z, 0, facing.x);
        // SLASH facing +x: 0.35*(1,0,0) plus -0.94*(0,0,1), normalised, gives about
        // (0.35,0,-0.94).
        return facing.scale(fwd).add(r.scale(right)).add(0, up, 0).normalize();
    }

    /** Where on the victim the motion lands: height slot + lateral aim. */
    public Vec3 aimPoint(LivingEntity victim, Vec3 facing) {
        Vec3 r = new Vec3(-facing.z, 0, facing.x);
        // CHOP on a 1.8-tall victim lands 0.85*1.8 = 1.53 above its feet, centred; SLASH lands at
        // 0.66 of the height, shifted 0.3 widths along r.
        return victim.position().add(0, height * victim.getBbHeight(), 0)
                .add(r.scale(side * victim.getBbWidth()));
    }

    /** Weighted pick from the situation: injury bits 0x3 → KICK (none if bits 0xa0 are also set),
     *  target below or short → CHOP/THRUST, target above or airborne → RISING, sprinting → SWEEP,
     *  shield → SWEEP/KICK/BASH, default → horizontal slashes. A repeat of the last strike
     *  is discounted. */
    public static Strike choose(Todd me, LivingEntity target, Strike last, int injuries) {
        // The injury check comes before everything else and returns null, not a strike, when bits
        // from both masks are set.
        if ((injuries & 3) != 0) return (injuries & 0xa0) != 0 ? null : KICK;
        double dy = target.getY() - me.getY();
        double dist = me.distanceTo(target);
        double[] w = new double[values().length];
        w[CHOP.ordinal()] = 25; w[SLASH.ordinal()] = 30; w[BACKSLASH.ordinal()] = 20;
        w[RISING.ordinal()] = 8; w[THRUST.ordinal()] = 15; w[SWEEP.ordinal()] = 8;
        // BASH has no weight beyond 1.5 blocks unless the blocking bonus below adds some.
        w[BASH.ordinal()] = dist < 1.5 ? 18 : 0; w[KICK.ordinal()] = 4;
        // Low or short targets take precedence; the airborne branch is reached only when this one
        // fails.
        if (dy < -0.8 || target.getBbHeight() < 1.0) {
            w[CHOP.ordinal()] += 40; w[THRUST.ordinal()] += 20; w[SLASH.ordinal()] = w[BACKSLASH.ordinal()] = 5; w[SWEEP.ordinal()] = 0;
        } else if (dy > 0.8 || !target.onGround()) { w[RISING.ordinal()] += 40; w[CHOP.ordinal()] = 5; }
        if (target.isSprinting()) w[SWEEP.ordinal()] += 22;
        if (target.isBlocking()) { w[SWEEP.ordinal()] += 25; w[KICK.ordinal()] += 25; w[BASH.ordinal()] += dist < 2 ? 15 : 0; }
        // A repeat keeps 35% of its weight, so SLASH at 30 drops to 10.5.
        if (last != null) w[last.ordinal()] *= 0.35;
        double total = 0; for (double x : w) total += x;
        double roll = me.getRandom().nextDouble() * total;
        // Roulette pick: beyond 1.5 blocks the base total is 110, so a roll under 25 gives CHOP,
        // the next 30 SLASH, and so on in declaration order.
        for (int i = 0; i < w.length; i++) { roll -= w[i]; if (roll < 0) return values()[i]; }
        return CHOP;
    }
}
