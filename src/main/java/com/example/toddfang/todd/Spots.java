/*
 * Static spatial queries that decide where a two-block-tall body can stand, walk, hide or attack
 * from. Almost every search ends in standable, which reads collision shapes and fluid tags around
 * one cell, and ground turns a rough position into such a cell by scanning a vertical column. The
 * finders generate candidate cells by offsets, rings or fanned directions, then filter them with
 * standable and with sight tests built on Level.clip. No state is kept, so the calls can be made
 * in any order.
 */
package com.example.toddfang.todd;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Spots {
    private static final int STEP_OFF_FALL = 6;

    private Spots() {}

    /** Standable floor cell: solid below, two free body cells, no water at the feet, no lava below or at the feet. */
    public static boolean standable(Level lv, BlockPos p) {
        // The floor cell below must have a collision shape while the feet and head cells must have
        // none, giving room for a two-tall body; fluids are read from the fluid state, separately
        // from collision.
        return !lv.getBlockState(p.below()).getCollisionShape(lv, p.below()).isEmpty()
                && lv.getBlockState(p).getCollisionShape(lv, p).isEmpty()
                && lv.getBlockState(p.above()).getCollisionShape(lv, p.above()).isEmpty()
                && !lv.getFluidState(p).is(FluidTags.WATER)
                && !lv.getFluidState(p.below()).is(FluidTags.LAVA)
                && !lv.getFluidState(p).is(FluidTags.LAVA);
    }

    /** Bodies can pass: samples the centre line plus two side lanes 0.35m out, in 0.5m steps. */
    public static boolean walkable(Level lv, Vec3 a, Vec3 b) {
        // Height is dropped, so only horizontal distance counts; every sample takes its height
        // from a, raised 0.2 so the point falls inside the feet cell rather than on the floor
        // boundary.
        Vec3 d = b.subtract(a).multiply(1, 0, 1);
        double len = d.length();
        // Below half a metre no sample would be taken, so the move counts as passable with no
        // check at all.
        if (len < 0.5) return true;
        d = d.scale(1 / len);
        // Perpendicular to the heading, so r = -1, 0, 1 gives two side lanes and the centre line.
        // Example: a 2m move along +x gives side (0,0,0.35) and samples l = 0.5, 1.0, 1.5 at three
        // z offsets, nine cells; b itself is never sampled because l stays below len.
        Vec3 side = new Vec3(-d.z, 0, d.x).scale(0.35);
        for (double l = 0.5; l < len; l += 0.5)
            for (int r = -1; r <= 1; r++)
                if (!standable(lv, BlockPos.containing(a.add(d.scale(l)).add(side.scale(r)).add(0, 0.2, 0))))
                    return false;
        return true;
    }

    /** Step-off: take the visible standable floor nearest the given point, preferring higher cells. */
    public static @Nullable BlockPos stepOff(Level lv, BlockPos body, Vec3 toward) {
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        Vec3 eye = Vec3.atBottomCenterOf(body).add(0, 1.2, 0);
        for (int dx = -5; dx <= 5; dx++)
            for (int dz = -5; dz <= 5; dz++) {
                // Skips the body's own column and keeps a disc of radius 5: offset (3,4) gives 25
                // and is kept, (4,4) gives 32 and is skipped.
                if (dx == 0 && dz == 0 || dx * dx + dz * dz > 25) continue;
                // Scans from one above down to six below and stops at the first standable cell, so
                // only the highest floor in each column is scored, even when that cell then fails
                // the sight check.
                for (int dy = 1; dy >= -6; dy--) {
                    BlockPos c = body.offset(dx, dy, dz);
                    if (standable(lv, c)) {
                        // Half a block is subtracted per level of dy, so higher cells are
                        // favoured: a cell one up and 3.0 away scores 2.5, beating a level cell
                        // 2.8 away.
                        double d = Vec3.atBottomCenterOf(c).distanceTo(toward) - dy * 0.5;
                        if (d < bd && sees(lv, eye, Vec3.atBottomCenterOf(c).add(0, 0.5, 0))) {
                            bd = d; best = c.immutable();
                        }
                        break;
                    }
                }
            }
        return best;
    }

    /** Column scan for the nearest standable floor. */
    public static @Nullable BlockPos ground(Level lv, BlockPos around, int range) {
        // At each distance the cell below is tried before the one above, so the lower wins ties;
        // dy = 0 checks around itself twice.
        for (int dy = 0; dy <= range; dy++)
            for (int s : new int[]{-1, 1}) {
                BlockPos c = around.above(dy * s);
                if (standable(lv, c)) return c;
            }
        return null;
    }

    /**
     * A stand spot, closest to {@code from}, from which the target is hittable:
     * an eye-height raycast reaches the target or ends near it.
     */
    public static @Nullable BlockPos reachStand(Level lv, BlockPos target, BlockPos from) {
        BlockPos best = null;
        double bd = Double.MAX_VALUE, maxEye = 16.0;
        Vec3 c = Vec3.atCenterOf(target);
        // The box spans 4 below to 2 above the target and 3 to each side, 7x7x7 = 343 candidates.
        for (BlockPos f : BlockPos.betweenClosed(target.offset(-3, -4, -3), target.offset(3, 2, 3))) {
            // Excludes the target's own cell and the cells where the target would be the floor or
            // the head cell.
            if (f.equals(target) || f.above().equals(target) || f.below().equals(target)) continue;
            // Eye sits 1.62 above the floor; with maxEye 16 as a squared bound, the eye must lie
            // within 4 blocks of the target centre.
            Vec3 eye = Vec3.atBottomCenterOf(f).add(0, 1.62, 0);
            // compared against the squared distance
            if (eye.distanceToSqr(c) > maxEye) continue;
            if (!standable(lv, f) || !touches(lv, eye, target)) continue;
            // Ranks by squared block distance to from; on a tie the cell found first is kept.
            double d = f.distSqr(from);
            if (d < bd) { bd = d; best = f.immutable(); }
        }
        return best;
    }

    /** Line of sight from this eye to the target cell, or a hit close enough to it. */
    static boolean touches(Level lv, Vec3 eye, BlockPos target) {
        BlockHitResult hr = lv.clip(new ClipContext(eye, Vec3.atCenterOf(target),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        // Block centres are compared strictly under 1.8, so a hit on a face or edge neighbour (1
        // or about 1.41) or a corner neighbour (about 1.73) still counts, but not one two cells
        // away.
        return hr.getType() == HitResult.Type.MISS || hr.getBlockPos().closerThan(target, 1.8);
    }

    /**
     * True if the place lies outside the player's view cone of the given half-angle,
     * measured on the horizontal bearing from the player's look direction.
     */
    public static boolean behind(Player p, Vec3 at, double visionFov) {
        Vec3 look = p.getViewVector(1).multiply(1, 0, 1).normalize();
        Vec3 to = at.subtract(p.position()).multiply(1, 0, 1);
        if (to.lengthSqr() < 1e-4) return true; // under/at the player
        // With visionFov 60 the threshold is cos 120 = -0.5, so the result is true only when the
        // bearing is more than 120 degrees off the horizontal look direction.
        return look.dot(to.normalize()) < Math.cos(Math.toRadians(180.0 - visionFov));
    }

    /** Block-only line of sight from an eye to a point. */
    public static boolean sees(Level lv, Vec3 eye, Vec3 at) {
        return lv.clip(new ClipContext(eye, at, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, null)).getType() == HitResult.Type.MISS;
    }

    /** Approach point: the given distance directly behind the player, grounded. */
    public static @Nullable BlockPos behindPlayer(ServerLevel lv, Player p, double dist) {
        // Reverses the horizontal look, then ground searches up to 4 cells up or down from that
        // column.
        Vec3 back = p.getViewVector(1).multiply(-1, 0, -1).normalize().scale(dist);
        return ground(lv, BlockPos.containing(p.position().add(back)), 4);
    }

    /** Concealed ground cells: roofed, under or beside leaves, or next to a door;
     * scanned ring by ring, capped at {@code max}. */
    public static List<BlockPos> hidingSpots(ServerLevel lv, BlockPos around, int radius, int max) {
        List<BlockPos> out = new ArrayList<>();
        for (int r = 2; r <= radius && out.size() < max; r += 2)
            for (int i = 0; i < 8 && out.size() < max; i++) {
                // Adding r shifts each ring's eight spokes by r radians, so spokes on successive
                // rings do not line up.
                double a = i * Math.PI / 4 + r;
                // Offsets are rounded to whole blocks at around's height; two spokes can round to
                // the same cell, and then it can be added twice.
                BlockPos g = ground(lv, around.offset((int) Math.round(Math.cos(a) * r), 0,
                        (int) Math.round(Math.sin(a) * r)), 3);
                if (g == null) continue;
                boolean roof = !lv.canSeeSky(g.above());
                boolean leaves = lv.getBlockState(g.above(2)).is(BlockTags.LEAVES)
                        || lv.getBlockState(g.north()).is(BlockTags.LEAVES);
                boolean door = lv.getBlockState(g.north()).is(BlockTags.DOORS)
                        || lv.getBlockState(g.south()).is(BlockTags.DOORS)
                        || lv.getBlockState(g.east()).is(BlockTags.DOORS)
                        || lv.getBlockState(g.west()).is(BlockTags.DOORS);
                if (roof || leaves || door) out.add(g);
            }
        return out;
    }

    /** First grounded spot, fanning out around the away direction, that the player cannot see. */
    public static @Nullable BlockPos outOfSight(ServerLevel arena, Player p, Vec3 anchor, double min, double max) {
        // Horizontal direction from the player toward the anchor; falls back to behind the
        // player's look when the anchor is directly above or below the player.
        Vec3 away = anchor.subtract(p.position()).multiply(1, 0, 1);
        if (away.lengthSqr() < 1e-4) away = p.getViewVector(1).multiply(-1, 0, -1);
        away = away.normalize();
        for (int i = 0; i < 12; i++) {
            // Angles run 0, 0, +0.45, -0.45, +0.9 and on to -2.25 radians, alternating sides and
            // widening; the straight direction is tried twice, at different distances.
            double a = (i % 2 == 0 ? 1 : -1) * (i / 2) * 0.45;
            Vec3 dir = new Vec3(away.x * Math.cos(a) - away.z * Math.sin(a), 0,
                    away.x * Math.sin(a) + away.z * Math.cos(a));
            // i*37%10 gives 0,7,4,1,8,5,2,9,6,3,0,7; with min 4 and max 14 the first two tries
            // land 4 and 11 blocks out.
            double dist = min + (max - min) * (i * 37 % 10) / 10.0; // pseudo-random spread
            BlockPos c = ground(arena, BlockPos.containing(p.position().add(dir.scale(dist))), 5);
            if (c == null) continue;
            // Tests sight to a point 1.6 above the floor; the first hidden cell in try order is
            // returned, not the nearest.
            if (!sees(arena, p.getEyePosition(), Vec3.atBottomCenterOf(c).add(0, 1.6, 0))) return c;
        }
        return null;
    }
}
