/*
 * Chooses where a Todd's camp goes, works out the digging, filling and piece placement still left
 * there, and places pieces one at a time. choose and chooseNear both go through search, which
 * tries candidate points, levels each with floor and scores it by the earthwork that jobs reports.
 * jobs, needed, tentUp, complete and place all map layout pieces to world positions through world
 * with one center and quarter, so callers must keep the site together with the quarter that search
 * wrote into out[0]. place builds one piece, laying the bed head together with the foot and
 * patterning the banner once it is set.
 */
package com.example.toddfang.world;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.Tags;

/**
 * Picks a camp site, lists the work left at it and places the shelter pieces.
 */
public final class Camp {

    private Camp() {
    }

    /** What a worker does next. */
    public enum Work {DIG, FILL, PIECE}

    /**
     * search accepts only sites whose dig plus fill count is at most this; bestWork starts one
     * above it, so a site with 240 earthwork jobs still qualifies and one with 241 never does.
     */
    static final int MAX_WORK = 240;

    /**
     * piece is set only for PIECE jobs; DIG and FILL jobs carry null, and needed reads piece only
     * in the PIECE case.
     */
    public record Job(Work work, BlockPos pos, @Nullable ShelterLayout.Piece piece) {
    }

    /**
     * Where the camp goes. Without a player, close around the Todd; with one, on a far ring
     * around the player, away from the player's home and facing the player.
     */
    @Nullable
    public static BlockPos choose(ServerLevel level, Todd todd, @Nullable ServerPlayer p, int[] out) {
        // Without a player the search uses the close spiral around the Todd, faces nothing so the
        // quarter stays 0, and has no home to avoid.
        if (p == null) return search(level, todd.m_20183_(), false, null, null, out);
        // With a player the same position serves as ring center and facing target, and Bond's home
        // rules out candidates within 40 of it.
        return search(level, p.m_20183_(), true, p.m_20183_(), Bond.of(p).home, out);
    }

    /** A new spot close around a given position, facing {@code faceTo}. */
    @Nullable
    public static BlockPos chooseNear(ServerLevel level, BlockPos around, BlockPos faceTo, int[] out) {
        // Close spiral with no home exclusion; out[0] is written only when some site is found.
        return search(level, around, false, faceTo, null, out);
    }

    /**
     * Tries 48 candidate points and keeps the one with the fewest dig and fill jobs; a tie keeps
     * the earlier point because only a strictly smaller count replaces it. Returns null and leaves
     * out untouched when every point is unloaded, near home, uneven or unusable.
     */
    @Nullable
    private static BlockPos search(ServerLevel level, BlockPos origin, boolean far,
                                   @Nullable BlockPos faceTo, @Nullable BlockPos home, int[] out) {
        BlockPos best = null;
        int bestWork = MAX_WORK + 1;
        for (int i = 0; i < 48; i++) {
            // Each step turns the angle by a further 2.39996 radians, so consecutive points fall
            // on different sides of the origin rather than in a line.
            double a = i * 2.39996;
            // Close searches widen by one block per step, radius 6 to 53; far searches cycle
            // through 50, 60, 70 and 80, so i = 5 gives radius 60 at angle 12.0.
            double r = far ? 50 + (i % 4) * 10 : 6 + i;
            BlockPos c = origin.m_7918_((int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r));
            // The 8-block loaded check comes first so the height and block reads below never reach
            // into unloaded chunks.
            if (!level.isAreaLoaded(c, 8) || home != null && home.m_123314_(c, 40.0)) continue;
            // The quarter turns the layout toward faceTo from this candidate; with no target every
            // site uses quarter 0.
            int q = faceTo == null ? 0
                : ShelterLayout.quarterToward(faceTo.m_123341_() - c.m_123341_(), faceTo.m_123343_() - c.m_123343_());
            Integer floor = floor(level, c, q);
            if (floor == null) continue;
            // Re-anchor at the floor height, or the plan sits where the ring point fell.
            BlockPos at = new BlockPos(c.m_123341_(), floor, c.m_123343_());
            List<Job> jobs = jobs(level, at, q, at);
            if (jobs == null) continue;
            // Only digging and filling count as work; missing pieces do not.
            int w = (int) jobs.stream().filter(j -> j.work() != Work.PIECE).count();
            if (w >= bestWork) continue;
            best = at;
            bestWork = w;
            // out[0] is overwritten on every improvement, so it always ends with the quarter of
            // the returned site.
            out[0] = q;
            // Returning here is the only way the loop stops before all 48 points.
            if (w == 0) return best;   // no earthwork at all, nothing can beat it
        }
        return best;
    }

    /**
     * The single floor the shelter stands on, or null if this patch is no good.
     * <p>
     * The floor is the <b>median</b> of the column tops, not their minimum; any column more
     * than two blocks off it rules the patch out.
     */
    @Nullable
    static Integer floor(ServerLevel level, BlockPos center, int quarter) {
        List<int[]> cells = ShelterLayout.footprint();
        int[] h = new int[cells.size()];
        for (int i = 0; i < h.length; i++) {
            BlockPos col = world(center, quarter, cells.get(i)[0], 0, cells.get(i)[1]);
            h[i] = ground(level, col.m_123341_(), col.m_123343_());
        }
        int[] sorted = h.clone();
        Arrays.sort(sorted);
        // Median trace: tops 63, 64, 64, 64, 70 sort to the same order and index 2 gives 64; the
        // 70 is 6 off, so the patch is rejected. With an even count this picks the upper of the
        // two middle values.
        int floor = sorted[sorted.length / 2];
        for (int v : h) if (Math.abs(v - floor) > 2) return null;
        return floor;
    }

    /** Height of the solid ground in a column, below plants, leaves and logs. */
    static int ground(ServerLevel level, int x, int z) {
        // Starts one block below the top reported by the no-leaves motion-blocking heightmap.
        var m = new BlockPos.MutableBlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
        // walk down through replaceable blocks, logs and leaves; stop at anything else or at fluid
        for (int i = 0; i < 32; i++) {
            BlockState s = level.m_8055_(m);
            if (!s.m_247087_() && !s.m_204336_(BlockTags.f_13106_) && !s.m_204336_(BlockTags.f_13035_)
                || !level.m_6425_(m).m_76178_()) break;
            m.m_122173_(Direction.DOWN);
        }
        // The loop stops on the first block that is kept, so one above it is the ground surface;
        // after 32 steps without such a block the result is simply 32 below the start.
        return m.m_123342_() + 1;
    }

    /**
     * All work left at a site: digging first, then filling, then the pieces. Null if the
     * site cannot be used.
     */
    @Nullable
    public static List<Job> jobs(ServerLevel level, BlockPos center, int quarter, BlockPos from) {
        // With days 0 only pieces whose day is 0 or less are listed.
        return jobs(level, center, quarter, from, 0);
    }

    /**
     * @param days days since the camp was set up; only pieces due by then are listed.
     */
    @Nullable
    public static List<Job> jobs(ServerLevel level, BlockPos center, int quarter, BlockPos from, long days) {
        // The three lists are filled separately and joined at the end, so the list order is always
        // all digging, then filling, then pieces.
        List<Job> dig = new ArrayList<>(), fill = new ArrayList<>(), pieces = new ArrayList<>();
        for (int[] f : ShelterLayout.footprint()) {
            BlockPos col = world(center, quarter, f[0], 0, f[1]);
            // From two below to five above the floor everything must be clear, built or natural.
            for (int y = -2; y <= 5; y++) {
                BlockPos pos = col.m_6630_(y);
                // any fluid in the column rules the site out
                if (!level.m_6425_(pos).m_76178_()) return null;
                BlockState s = level.m_8055_(pos);
                if (y >= 0) {
                    // A cell already holding its own piece is skipped, so a half-built camp does
                    // not count its pieces as digging.
                    if (s.m_60795_() || isBuiltPiece(level, center, quarter, pos)) continue;
                    if (!natural(level, pos, s)) return null;
                    dig.add(new Job(Work.DIG, pos.m_7949_(), null));
                } else if (s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)) {
                    // below the floor only logs and leaves get dug out
                    if (!natural(level, pos, s)) return null;
                    dig.add(new Job(Work.DIG, pos.m_7949_(), null));
                }
            }
            // a log higher up means a tree stands over the site
            for (int y = 6; y <= 17; y++) if (level.m_8055_(col.m_6630_(y)).m_204336_(BlockTags.f_13106_)) return null;
            // fill soft ground under the floor, two deep when both blocks are soft
            boolean low = soft(level, col.m_6625_(2)), high = soft(level, col.m_7495_());
            if (low && high) fill.add(new Job(Work.FILL, col.m_6625_(2), null));
            if (high) fill.add(new Job(Work.FILL, col.m_7495_(), null));
        }
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) {
            // the bed head goes down with the foot; the lantern is left out
            if (p.kind() == ShelterLayout.Kind.BED_HEAD || p.kind() == ShelterLayout.Kind.LANTERN
                || ShelterLayout.day(p) > days) continue;
            BlockPos at = world(center, quarter, p);
            // Only the block is compared, not its properties, so the right block with another
            // facing counts as built.
            if (!level.m_8055_(at).m_60713_(state(p.kind(), quarter).m_60734_()))
                pieces.add(new Job(Work.PIECE, at, p));
        }
        // crafting table first
        pieces.sort(Comparator.comparingInt(j -> j.piece().kind() == ShelterLayout.Kind.TABLE ? 0 : 1));
        // top down, nearest first
        dig.sort(Comparator.<Job>comparingInt(j -> -j.pos().m_123342_())
            .thenComparingDouble(j -> j.pos().m_123331_(from)));
        // Lowest first, so the block two below is filled before the one above it rests on it.
        fill.sort(Comparator.<Job>comparingInt(j -> j.pos().m_123342_()));
        List<Job> out = new ArrayList<>(dig);
        out.addAll(fill);
        out.addAll(pieces);
        return out;
    }

    /** Whether a job still has to be done. */
    public static boolean needed(ServerLevel level, BlockPos center, int quarter, Job j) {
        // Re-checks a queued job against the current world: DIG is done once the cell is air or
        // its own piece, FILL once the cell is no longer soft, PIECE once the right block stands
        // there.
        BlockState s = level.m_8055_(j.pos());
        return switch (j.work()) {
            case DIG -> !s.m_60795_() && !isBuiltPiece(level, center, quarter, j.pos());
            case FILL -> soft(level, j.pos());
            case PIECE -> !s.m_60713_(state(j.piece().kind(), quarter).m_60734_());
        };
    }

    private static boolean soft(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Soft means replaceable with no fluid in the cell, so water-filled cells never get
        // filled, and jobs has already rejected such sites.
        return s.m_247087_() && level.m_6425_(pos).m_76178_();
    }

    /**
     * Whether a block is natural ground or growth that may be dug out. Replaceable and
     * instantly broken blocks always count; persistent leaves do not.
     */
    public static boolean natural(ServerLevel level, BlockPos pos, BlockState s) {
        if (s.m_247087_() || s.m_60800_(level, pos) == 0.0f) return true;
        // Leaves lacking the persistent property count as natural; leaves having it count only
        // while it is false.
        if (s.m_204336_(BlockTags.f_13035_)) return !s.m_61138_(LeavesBlock.f_54419_) || !s.m_61143_(LeavesBlock.f_54419_);
        // Anything else must be in one of these tags or be one of these blocks; everything else
        // makes the site unusable.
        return s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_144274_)
            || s.m_204336_(BlockTags.f_13029_) || s.m_204336_(BlockTags.f_13061_)
            || s.m_204336_(BlockTags.f_198156_) || s.m_204336_(Tags.Blocks.ORES) || s.m_60713_(Blocks.f_49994_)
            || s.m_60713_(Blocks.f_50129_) || s.m_60713_(Blocks.f_50127_) || s.m_60713_(Blocks.f_50062_)
            || s.m_60713_(Blocks.f_50394_) || s.m_60713_(Blocks.f_152544_) || s.m_60713_(Blocks.f_152543_);
    }

    /** The tool used to break a block, or an empty stack. */
    public static ItemStack toolFor(BlockState s) {
        // The first matching tag wins, so a block in several tags gets the tool checked earliest;
        // leaves fall under the Todd axe.
        if (s.m_204336_(BlockTags.f_144282_)) return new ItemStack(Items.f_42385_);
        if (s.m_204336_(BlockTags.f_144280_) || s.m_204336_(BlockTags.f_13035_)) return new ItemStack(ToddItems.TODD_AXE.get());
        if (s.m_204336_(BlockTags.f_144283_)) return new ItemStack(Items.f_42384_);
        return ItemStack.f_41583_;
    }

    /** True when nothing collides with the state placed here. */
    public static boolean free(ServerLevel level, BlockPos at, BlockState st) {
        return level.m_45752_(st, at, CollisionContext.m_82749_());
    }

    public static BlockPos world(BlockPos center, int quarter, ShelterLayout.Piece p) {
        return world(center, quarter, p.x(), p.y(), p.z());
    }

    /**
     * Only x and z are turned by the quarter; y passes straight through as a height above center.
     */
    static BlockPos world(BlockPos center, int quarter, int x, int y, int z) {
        int[] r = ShelterLayout.rotate(x, z, quarter);
        return center.m_7918_(r[0], y, r[1]);
    }

    private static Rotation rotation(int quarter) {
        // floorMod keeps negative quarters valid, so quarter -1 behaves like 3.
        return switch (Math.floorMod(quarter, 4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** The block state a piece is built from, turned to the quarter. */
    public static BlockState state(ShelterLayout.Kind k, int quarter) {
        BlockState s = switch (k) {
            case TENT_RED -> Blocks.f_50108_.m_49966_();
            case TENT_BLACK -> Blocks.f_50109_.m_49966_();
            case POLE -> Blocks.f_50479_.m_49966_();
            case CARPET -> Blocks.f_50351_.m_49966_();
            case WOODPILE -> Blocks.f_50000_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
            case STUMP -> Blocks.f_50000_.m_49966_();
            case TRIM_E -> Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.EAST);
            case TRIM_W -> Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.WEST);
            case RIDGE -> Blocks.f_50000_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
            case BARREL -> Blocks.f_50618_.m_49966_();
            case COARSE -> Blocks.f_50546_.m_49966_();
            case PATH -> Blocks.f_152481_.m_49966_();
            case BED_FOOT -> Blocks.f_50029_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.SOUTH).m_61124_(BedBlock.f_49440_, BedPart.FOOT);
            case BED_HEAD -> Blocks.f_50029_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.SOUTH).m_61124_(BedBlock.f_49440_, BedPart.HEAD);
            case CHEST -> Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH);
            case LANTERN -> Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
            case CAMPFIRE -> Blocks.f_50683_.m_49966_();
            case BENCH -> Blocks.f_50000_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
            case TABLE -> Blocks.f_50091_.m_49966_();
            case BANNER -> Blocks.f_50428_.m_49966_().m_61124_(BannerBlock.f_49007_, 8);
        };
        // Rotating after choosing the state turns facing properties with the layout, so one layout
        // serves all four quarters.
        return s.m_60717_(rotation(quarter));
    }

    /** True once at least four fifths of the tent cloth is up. */
    public static boolean tentUp(ServerLevel level, BlockPos center, int quarter) {
        int up = 0, all = 0;
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) {
            if (p.kind() != ShelterLayout.Kind.TENT_RED && p.kind() != ShelterLayout.Kind.TENT_BLACK) continue;
            all++;
            if (level.m_8055_(world(center, quarter, p)).m_60713_(state(p.kind(), quarter).m_60734_())) up++;
        }
        // Trace: with 20 cloth pieces, 16 up gives 80 >= 80 and the tent is up, 15 up gives 75 and
        // it is not. A layout without cloth counts as up.
        return up * 5 >= all * 4;
    }

    /**
     * Uses day 0 jobs, so later-day pieces, the lantern and the bed head never block completion;
     * an unusable site is never complete.
     */
    public static boolean complete(ServerLevel level, BlockPos center, int quarter) {
        List<Job> j = jobs(level, center, quarter, center);
        return j != null && j.isEmpty();
    }

    /**
     * The first layout piece at pos decides; a position outside the layout is never a built piece.
     */
    public static boolean isBuiltPiece(ServerLevel level, BlockPos center, int quarter, BlockPos pos) {
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) {
            if (world(center, quarter, p).equals(pos))
                return level.m_8055_(pos).m_60713_(state(p.kind(), quarter).m_60734_());
        }
        return false;
    }

    /** True if pos holds a built piece that is not ground work. */
    public static boolean isShelterPiece(ServerLevel level, BlockPos center, int quarter, BlockPos pos) {
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) {
            if (world(center, quarter, p).equals(pos)) {
                // Ground kinds are excluded even when built, so only pieces that stand above the
                // ground count here.
                return !p.kind().ground() && level.m_8055_(pos).m_60713_(state(p.kind(), quarter).m_60734_());
            }
        }
        return false;
    }

    /** Whole days since the camp was set up, never negative. */
    public static long days(Todd t) {
        // Divides the level time by 24000 ticks per day and subtracts campDay; time 50000 with
        // campDay 1 gives 2 - 1 = 1. The max keeps a campDay ahead of the clock at 0.
        return Math.max(0L, t.m_9236_().m_46468_() / 24000L - t.campDay);
    }

    public static boolean lanternUp(ServerLevel level, BlockPos center, int quarter) {
        BlockPos at = pieceAt(center, quarter, ShelterLayout.Kind.LANTERN);
        // Only the block is checked, so the lantern's hanging property does not matter.
        return at != null && level.m_8055_(at).m_60713_(Blocks.f_50681_);
    }

    /** The layout's lantern piece. */
    public static ShelterLayout.Piece lanternPiece() {
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) if (p.kind() == ShelterLayout.Kind.LANTERN) return p;
        // Reached only when the layout has no lantern piece.
        throw new IllegalStateException();
    }

    /**
     * Returns true only when a block was set. Ground pieces need natural non-air ground in their
     * cell; other pieces need a replaceable cell that nothing blocks.
     */
    public static boolean place(ServerLevel level, Todd todd, BlockPos center, int quarter,
                                ShelterLayout.Piece p) {
        BlockPos at = world(center, quarter, p);
        BlockState cur = level.m_8055_(at);
        BlockState st = state(p.kind(), quarter);
        if (p.kind().ground()) {
            // ground pieces replace natural ground in place
            if (cur.m_60795_()) return false;
            if (!natural(level, at, cur)) return false;
            level.m_7731_(at, st, 3);
            level.m_5594_(null, at, SoundEvents.f_12406_, SoundSource.BLOCKS, 1f, 1f);
            todd.playAction(Todd.Action.MINE);
            return true;
        }
        if (cur.m_247087_() && free(level, at, st)) {
            // connect the fence to its neighbours
            if (p.kind() == ShelterLayout.Kind.POLE) st = Block.m_49931_(st, level, at);
            level.m_7731_(at, st, 3);
            level.m_5594_(null, at, st.m_60827_().m_56777_(), SoundSource.BLOCKS, 1f, 0.9f);
            todd.playAction(Todd.Action.PLACE);
            if (p.kind() == ShelterLayout.Kind.BED_FOOT) {
                // The head is set without any check of its cell, since jobs never lists a BED_HEAD
                // job of its own; whatever is there is replaced.
                for (ShelterLayout.Piece h : ShelterLayout.pieces())
                    if (h.kind() == ShelterLayout.Kind.BED_HEAD)
                        level.m_7731_(world(center, quarter, h), state(h.kind(), quarter), 3);
            } else if (p.kind() == ShelterLayout.Kind.BANNER) blackTrim(level, at);
            return true;
        }
        return false;
    }

    /** The item a piece is built with. */
    public static ItemStack item(ShelterLayout.Kind k) {
        // Every ground kind is built with the same item; other kinds use the item of their block,
        // and quarter 0 suffices because turning never changes the block.
        if (k.ground()) return new ItemStack(Items.f_42384_);
        return new ItemStack(state(k, 0).m_60734_().m_5456_());
    }

    private static void blackTrim(ServerLevel level, BlockPos at) {
        // Does nothing unless the block entity at the cell is a banner.
        if (level.m_7702_(at) instanceof BannerBlockEntity be) {
            CompoundTag t = be.m_187482_();
            ListTag patterns = new ListTag();
            // black pattern layers on the banner
            for (String code : new String[]{"bo", "cs"}) {
                CompoundTag p = new CompoundTag();
                p.m_128359_("Pattern", code);
                p.m_128405_("Color", DyeColor.BLACK.m_41060_());
                patterns.add(p);
            }
            // The two black layers replace any existing Patterns list rather than adding to it.
            t.m_128365_("Patterns", patterns);
            be.m_142466_(t);
            be.m_6596_();
            BlockState st = level.m_8055_(at);
            // The same state is passed as old and new because only the banner data changed, not
            // the block.
            level.m_7260_(at, st, st, 3);
        }
    }

    /** World position of the first piece of a kind, or null. */
    @Nullable
    public static BlockPos pieceAt(BlockPos center, int quarter, ShelterLayout.Kind kind) {
        // Returns the first piece of the kind in layout order, or null when the layout has none.
        for (ShelterLayout.Piece p : ShelterLayout.pieces()) if (p.kind() == kind) return world(center, quarter, p);
        return null;
    }
}
