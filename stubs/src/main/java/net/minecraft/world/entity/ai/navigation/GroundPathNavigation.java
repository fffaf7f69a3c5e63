// Stand-in for Minecraft's GroundPathNavigation: plain; walks the mob toward its target in a straight
// line at the movement-speed attribute times the speed given, and, when blocks stand on that line, along
// a path found by a short search over the block grid (steps of one block up, drops of three, wooden
// doors taken as open: the mob opens them).
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GroundPathNavigation {
    private final Mob mob;
    @Nullable private Vec3 target;
    @Nullable private Path path;
    private double speed;

    public GroundPathNavigation(Mob mob, Level level) { this.mob = mob; }

    /** setCanOpenDoors, setCanPassDoors, setCanFloat: doors and water are always taken here */
    public void m_26477_(boolean on) {}
    public void m_148214_(boolean on) {}
    public void m_7008_(boolean on) {}

    /** moveTo: a path only when the straight line is blocked */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        path = clear(mob.m_20182_(), target) ? null : search(mob.m_20183_(), BlockPos.m_274561_(x, y, z));
        return true;
    }
    /** setSpeedModifier */
    public void m_26517_(double speed) { this.speed = speed; }
    /** getPath: null while the way is straight */
    @Nullable public Path m_26570_() { return path; }
    /** isDone */
    public boolean m_26571_() { return target == null; }
    /** stop */
    public void m_26573_() { target = null; path = null; }

    /** tick: done within half a block (horizontally, a block vertically), else steer on (to the next
     *  node of the path, if any), jumping when a block stands in the way. */
    public void m_7638_() {
        if (target == null) return;
        double dx = target.f_82479_ - mob.m_20185_(), dz = target.f_82481_ - mob.m_20189_();
        if (dx * dx + dz * dz < 0.25 && Math.abs(target.f_82480_ - mob.m_20186_()) < 1) {
            m_26573_();
            return;
        }
        Vec3 to = target;
        if (path != null && !path.m_77392_()) {
            Node n = path.m_77401_();
            to = new Vec3(n.f_77271_ + 0.5, n.f_77272_, n.f_77273_ + 0.5);
            double nx = to.f_82479_ - mob.m_20185_(), nz = to.f_82481_ - mob.m_20189_();
            if (nx * nx + nz * nz < 0.1 && Math.abs(to.f_82480_ - mob.m_20186_()) < 1.2) path.m_77393_(path.m_77399_() + 1);
        }
        mob.m_21566_().m_6849_(to.f_82479_, to.f_82480_, to.f_82481_, speed);
        if (mob.f_19862_ && mob.m_20096_()) mob.m_21569_().m_24901_();
    }

    private Level level() { return mob.m_9236_(); }

    private VoxelShape shape(BlockPos p) { return level().m_8055_(p).m_60812_(level(), p); }

    /** The body can be in this cell: nothing solid, or a low block (carpet, bed), or a wooden door. */
    private boolean passable(BlockPos p) {
        BlockState s = level().m_8055_(p);
        if (s.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
        VoxelShape v = shape(p);
        return v.m_83281_() || v.m_83297_(Direction.Axis.Y) <= 0.6 || door(p);
    }

    private boolean door(BlockPos p) { return level().m_8055_(p).m_204336_(BlockTags.f_13095_); }

    /** Feet can rest here: room for the body, and a floor (not a fence) or water to swim in. */
    private boolean standable(BlockPos p) {
        if (!passable(p) || !passable(p.m_7494_())) return false;
        BlockState below = level().m_8055_(p.m_7495_());
        return !shape(p).m_83281_() || !level().m_8055_(p).m_60819_().m_76178_()
                || !shape(p.m_7495_()).m_83281_() && !below.m_204336_(BlockTags.f_13039_) && !below.m_204336_(BlockTags.f_13055_);
    }

    /** Nothing on the straight line blocks a body as wide as the mob (steps and drops allowed). */
    private boolean clear(Vec3 a, Vec3 b) {
        double dx = b.f_82479_ - a.f_82479_, dz = b.f_82481_ - a.f_82481_, len = Math.sqrt(dx * dx + dz * dz);
        double w = mob.m_20205_() / 2;
        int y = (int) Math.floor(a.f_82480_ + 0.2);
        for (double s = 0; s <= len + 0.2; s += 0.4) {
            double x = a.f_82479_ + (len < 1e-6 ? 0 : dx * Math.min(s, len) / len), z = a.f_82481_ + (len < 1e-6 ? 0 : dz * Math.min(s, len) / len);
            int rise = 0;
            for (double ox : new double[]{-w, w}) for (double oz : new double[]{-w, w}) {
                BlockPos c = BlockPos.m_274561_(x + ox, y, z + oz);
                if (door(c) || door(c.m_7494_())) return false; // a door is gone through on a path
                if (passable(c) && passable(c.m_7494_())) continue;
                if (!passable(c.m_7494_()) || !passable(c.m_6630_(2))) return false;
                rise = 1;
            }
            y += rise;
            BlockPos c = BlockPos.m_274561_(x, y, z);
            for (int d = 0; d < 3 && rise == 0 && passable(c.m_7495_()) && shape(c).m_83281_(); d++) c = c.m_7495_();
            y = c.m_123342_();
        }
        return true;
    }

    /** A* over standing cells from start toward goal; the nearest reached cell when goal is not. */
    private Path search(BlockPos start, BlockPos goal) {
        Map<BlockPos, BlockPos> from = new HashMap<>();
        Map<BlockPos, Double> cost = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((p, q) -> Double.compare((double) p[1], (double) q[1]));
        cost.put(start, 0.0);
        open.add(new Object[]{start, 0.0});
        BlockPos best = start;
        for (int n = 0; !open.isEmpty() && n < 4000; n++) {
            BlockPos c = (BlockPos) open.poll()[0];
            if (dist(c, goal) < dist(best, goal)) best = c;
            if (dist(c, goal) < 1.1) break;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (dx != 0 && dz != 0 && !(standable(c.m_7918_(dx, 0, 0)) && standable(c.m_7918_(0, 0, dz)))) continue;
                BlockPos s = c.m_7918_(dx, 0, dz);
                if (!standable(s)) {
                    if (passable(s) && passable(s.m_7494_())) {
                        for (int d = 0; d < 3 && !standable(s) && passable(s.m_7495_()); d++) s = s.m_7495_();
                    } else s = s.m_7494_();
                    if (!standable(s) || s.m_123342_() > c.m_123342_() && !passable(c.m_6630_(2))) continue;
                }
                double g = cost.get(c) + Math.sqrt(dx * dx + dz * dz) + Math.abs(s.m_123342_() - c.m_123342_());
                if (g >= cost.getOrDefault(s, Double.MAX_VALUE)) continue;
                cost.put(s, g);
                from.put(s, c);
                open.add(new Object[]{s, g + dist(s, goal)});
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (BlockPos c = best; c != null; c = from.get(c)) nodes.add(0, new Node(c.m_123341_(), c.m_123342_(), c.m_123343_()));
        return new Path(nodes, goal, dist(best, goal) < 1.1);
    }

    private static double dist(BlockPos a, BlockPos b) { return Math.sqrt(a.m_123331_(b)); }
}
