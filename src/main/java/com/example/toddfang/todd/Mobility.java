/*
 * Moves Todd through terrain he cannot simply walk: it breaks blocks over many ticks, opens doors
 * and gates on his path, and chooses among climbing, pillaring, breaking, chopping, gap jumps,
 * bridging or a small push toward a goal. Only one block is broken at a time. That block and its
 * counters are set by dig or startBreaking, advanced by tickBreaking once per tick, and cleared by
 * cancel or on completion. Work digs (dig) pass through todd.stock and the held tool. Forced
 * breaks (from unstick) instead log the block.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.world.Camp;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class Mobility {
    private final Todd todd;
    /**
     * Null means nothing is being broken; breakTicks, breakNeed, work and tool only mean something
     * while this is non-null.
     */
    private BlockPos breaking;
    private int breakTicks;
    private int breakNeed;
    /**
     * True for a dig started by dig, false for a forced break started by startBreaking; it selects
     * the reach, animation, sound and drop handling in tickBreaking.
     */
    private boolean work;
    private ItemStack tool = ItemStack.f_41583_;

    public static final double REACH = 4.0;
    private static final int MIN_WORK_TICKS = 10;

    Mobility(Todd todd) {
        this.todd = todd;
    }

    /**
     * Returns true on every tick that a break is still under way or just finished, and false when
     * idle or when the break is abandoned.
     */
    boolean tickBreaking() {
        if (breaking == null) {
            return false;
        }
        ServerLevel level = (ServerLevel) todd.m_9236_();
        BlockState st = level.m_8055_(breaking);
        // Work digs measure from m_146892_ against 20.25 (4.5 squared); forced breaks measure from
        // the entity against 16.0 (4 squared), so work digs tolerate half a block more distance.
        boolean far = work
                ? todd.m_146892_().m_82557_(Vec3.m_82512_(breaking)) > 20.25
                : todd.m_20238_(Vec3.m_82512_(breaking)) > 16.0;
        if (st.m_60795_() || far) {
            // Sending -1 clears the progress shown for this entity before the state is dropped;
            // skipping it would leave a stale crack on the block.
            level.m_6801_(todd.m_19879_(), breaking, -1);
            breaking = null;
            return false;
        }
        todd.m_21563_().m_24964_(Vec3.m_82512_(breaking));
        breakTicks++;
        if (work) {
            // With MIN_WORK_TICKS of 10, the mining action plays on ticks 1, 11, 21 and so on, and
            // the quieter hit sound plays on ticks 4, 12, 20.
            if (breakTicks % MIN_WORK_TICKS == 1) {
                todd.playAction(Todd.Action.MINE);
            }
            if (breakTicks % 8 == 4) {
                level.m_5594_(null, breaking, st.m_60827_().m_56778_(), SoundSource.BLOCKS, 0.5f, 0.5f);
            }
        } else if (breakTicks % 6 == 1) {
            // Forced breaks repeat every 6 ticks (1, 7, 13…), using KICK for blocks in that tag
            // and BASH otherwise, with a louder sound.
            todd.playAction(st.m_204336_(BlockTags.f_13103_) ? Todd.Action.KICK : Todd.Action.BASH);
            level.m_5594_(null, breaking, st.m_60827_().m_56778_(), SoundSource.BLOCKS, 1.0f, 0.8f);
        }
        // Stage is breakTicks*10/breakNeed capped at 9; for breakNeed 30 and breakTicks 15 it is
        // 5. breakNeed is at least 6 from either starter, so the division never sees zero.
        level.m_6801_(todd.m_19879_(), breaking, Math.min(9, breakTicks * 10 / breakNeed));
        if (breakTicks >= breakNeed) {
            level.m_6801_(todd.m_19879_(), breaking, -1);
            if (work) {
                // stock.dug runs before the block is removed, so it still receives the original
                // state and position.
                todd.stock.dug(level, breaking, st, todd, tool);
            }
            // The drop flag is the inverse of work, so only forced breaks pass true here.
            level.m_46953_(breaking, !work, todd);
            if (work && todd.mode() != Mode.ROUTINE) {
                todd.manner.hold(ItemStack.f_41583_);
            }
            if (!work) {
                ToddFangMod.LOGGER.info("[Todd] spacca {} a {}", st.m_60734_().m_7705_(), breaking.m_123344_());
            }
            breaking = null;
        }
        return true;
    }

    /**
     * Rejects air, blocks with a block entity, negative hardness, three specific blocks and one
     * tag. A werewolf can then break anything with hardness up to 2.5; otherwise hardness must be
     * at most 0.8, or the block must match one of the listed tags or sound type.
     */
    public boolean canBreak(BlockState st, BlockPos pos) {
        if (st.m_60795_() || st.m_155947_() || st.m_60800_(todd.m_9236_(), pos) < 0.0f) {
            return false;
        }
        if (st.m_60713_(Blocks.f_50166_) || st.m_60713_(Blocks.f_50376_) || st.m_60713_(Blocks.f_50080_)) {
            return false;
        }
        if (st.m_204336_(BlockTags.f_13038_)) {
            return false;
        }
        float h = st.m_60800_(todd.m_9236_(), pos);
        if (todd.isWerewolf()) {
            return h <= 2.5f;
        }
        return h <= 0.8f
                || st.m_204336_(BlockTags.f_13095_)
                || st.m_204336_(BlockTags.f_13102_)
                || st.m_204336_(BlockTags.f_13098_)
                || st.m_204336_(BlockTags.f_13055_)
                || st.m_204336_(BlockTags.f_13035_)
                || st.m_60827_() == SoundType.f_56744_;
    }

    /**
     * Sets up a work dig. The tick cost is hardness times 30 when the block needs no correct tool
     * or the tool fits, otherwise times 100, divided by the tool's speed (at least 1), rounded up
     * and raised to at least 10. Example: hardness 2, fitting tool, speed 4 gives ceil(60/4)=15;
     * the same block with an unfitting speed-1 tool gives 200; hardness 0 or less gives 10.
     */
    public void dig(BlockPos pos, ItemStack tool) {
        BlockState st = todd.m_9236_().m_8055_(pos);
        float h = st.m_60800_(todd.m_9236_(), pos);
        boolean ok = !st.m_60834_() || tool.m_41735_(st);
        breaking = pos.m_7949_();
        breakTicks = 0;
        work = true;
        this.tool = tool;
        RandomSource r = todd.m_217043_();
        // Only once the previous gait.crouchUntil has passed, a 12% chance pushes it 20 to 60 ticks
        // ahead.
        if (todd.f_19797_ >= todd.gait.crouchUntil && r.m_188501_() < 0.12f) {
            todd.gait.crouchUntil = todd.f_19797_ + 20 + r.m_188503_(41);
        }
        breakNeed = Math.max(MIN_WORK_TICKS, h <= 0f ? 1
                : (int) Math.ceil(h * (ok ? 30f : 100f) / Math.max(1.0f, tool.m_41691_(st))));
    }

    public boolean digging() {
        return breaking != null;
    }

    /**
     * Clears the shown progress before dropping the target; unlike completion, no block change and
     * no stock call happen.
     */
    public void cancel() {
        if (breaking != null) {
            todd.m_9236_().m_6801_(todd.m_19879_(), breaking, -1);
        }
        breaking = null;
    }

    /**
     * Sets up a forced break. Hardness is floored at 0.2 and the result truncated: hardness 0.5
     * costs 8 ticks for a werewolf (6+2) and 14 otherwise (10+4).
     */
    private void startBreaking(BlockPos pos, BlockState st) {
        breaking = pos;
        breakTicks = 0;
        work = false;
        float h = Math.max(0.2f, st.m_60800_(todd.m_9236_(), pos));
        breakNeed = (int) (todd.isWerewolf() ? 6 + h * 4 : 10 + h * 8);
    }

    /**
     * Looks at the current path node and the one after it, skipping any farther than 2.5 blocks
     * (6.25 squared). It checks each node block and the block above it, and acts at most once per
     * call.
     */
    static void doors(Todd todd, Legs legs) {
        Path path = todd.m_21573_().m_26570_();
        if (path == null || path.m_77392_()) {
            return;
        }
        for (int i = path.m_77399_(); i < Math.min(path.m_77398_(), path.m_77399_() + 2); i++) {
            Node n = path.m_77375_(i);
            BlockPos pos = new BlockPos(n.f_77271_, n.f_77272_, n.f_77273_);
            if (todd.m_20238_(Vec3.m_82512_(pos)) > 6.25) {
                continue;
            }
            for (BlockPos p : new BlockPos[]{pos, pos.m_7494_()}) {
                BlockState st = todd.m_9236_().m_8055_(p);
                // A door in the tag whose state property is false is opened through the door block
                // with a hand swing. If mayOpenDoor refuses, the door is stored in
                // legs.doorInTheWay and navigation is stopped instead.
                if (st.m_60734_() instanceof DoorBlock door
                        && st.m_204336_(BlockTags.f_13095_)
                        && !st.m_61143_(DoorBlock.f_52727_)) {
                    if (!todd.mayOpenDoor(p)) {
                        legs.doorInTheWay = p;
                        todd.m_21573_().m_26573_();
                        return;
                    }
                    door.m_153165_(todd, todd.m_9236_(), st, p, true);
                    todd.m_6674_(InteractionHand.MAIN_HAND);
                    return;
                }
                // Gates and trapdoors are only forced in hostile modes, by setting their state
                // property to true directly with flags 10.
                if (st.m_60734_() instanceof FenceGateBlock
                        && !st.m_61143_(FenceGateBlock.f_53341_)
                        && todd.mode().hostile) {
                    todd.m_9236_().m_7731_(p, st.m_61124_(FenceGateBlock.f_53341_, true), 10);
                    return;
                }
                if (st.m_60734_() instanceof TrapDoorBlock
                        && st.m_204336_(BlockTags.f_13102_)
                        && !st.m_61143_(TrapDoorBlock.f_57514_)
                        && todd.mode().hostile) {
                    todd.m_9236_().m_7731_(p, st.m_61124_(TrapDoorBlock.f_57514_, true), 10);
                    return;
                }
            }
        }
    }

    /**
     * Decide e agisce per avvicinarsi a goal. Ritorna true se ha fatto qualcosa.
     */
    static boolean unstick(Todd todd, Vec3 goal) {
        // Each branch returns on its first action, so their order is the priority; the m_20159_
        // case is handled before anything else.
        if (todd.m_20159_()) {
            todd.m_8127_();
            return true;
        }
        Mobility m = todd.mobility;
        // A break already in progress counts as acting, so no other strategy is tried until
        // tickBreaking finishes it.
        if (m.breaking != null) {
            return true;
        }
        Vec3 to = goal.m_82546_(todd.m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
        // A goal straight above or below (horizontal offset under 0.01 squared) returns false,
        // since flat could not be normalised.
        if (flat.m_82556_() < 1.0E-4) {
            return false;
        }
        flat = flat.m_82541_();
        boolean hostile = todd.mode().hostile;
        // For a goal more than 1.5 up, it scans a 9×4×9 box around the feet and paths to the first
        // block in that tag.
        if (to.f_82480_ > 1.5 && !todd.m_6147_()) {
            for (BlockPos q : BlockPos.m_121940_(todd.m_20183_().m_7918_(-4, -1, -4),
                    todd.m_20183_().m_7918_(4, 2, 4))) {
                if (todd.m_9236_().m_8055_(q).m_204336_(BlockTags.f_13082_)) {
                    todd.m_21573_().m_26519_(q.m_123341_() + 0.5, q.m_123342_(), q.m_123343_() + 0.5, 1.0);
                    return true;
                }
            }
        }
        // Hostile and the goal is high but close: the pillar result is returned directly, so a
        // failed pillar ends the call with false.
        if (hostile && to.f_82480_ > 2.5 && Math.hypot(to.f_82479_, to.f_82481_) < 3.5 && todd.m_20096_()) {
            return m.pillar();
        }
        // When the goal is only slightly above and every side is blocked, pillaring is tried, and
        // a failure falls through to later options.
        if (to.f_82480_ > 0.5 && todd.m_20096_() && walledIn(todd) && m.pillar()) {
            return true;
        }
        if (hostile) {
            // Checks the block 0.9 ahead at head height first, then at the feet, and starts a
            // forced break on the first solid block canBreak allows.
            BlockPos feet = BlockPos.m_274561_(todd.m_20185_() + flat.f_82479_ * 0.9,
                    todd.m_20186_() + 0.2, todd.m_20189_() + flat.f_82481_ * 0.9);
            for (BlockPos p : new BlockPos[]{feet.m_7494_(), feet}) {
                BlockState st = todd.m_9236_().m_8055_(p);
                if (!st.m_60812_(todd.m_9236_(), p).m_83281_() && m.canBreak(st, p)) {
                    m.startBreaking(p, st);
                    return true;
                }
            }
        }
        if (!hostile && !todd.isWerewolf()) {
            BlockPos feet = BlockPos.m_274561_(todd.m_20185_() + flat.f_82479_ * 0.9,
                    todd.m_20186_() + 0.2, todd.m_20189_() + flat.f_82481_ * 0.9);
            for (BlockPos p : new BlockPos[]{feet.m_7494_(), feet, feet.m_6630_(2)}) {
                BlockState st = todd.m_9236_().m_8055_(p);
                // Leaves count only when the LeavesBlock property is absent or false; otherwise
                // only two specific blocks qualify. The head, feet and two-above positions are
                // checked.
                boolean wild = st.m_204336_(BlockTags.f_13035_)
                        ? (!st.m_61138_(LeavesBlock.f_54419_) || !st.m_61143_(LeavesBlock.f_54419_))
                        : st.m_60713_(Blocks.f_50191_) || st.m_60713_(Blocks.f_50685_);
                if (wild) {
                    ItemStack axe = Camp.toolFor(st);
                    todd.manner.hold(axe);
                    m.dig(p, axe);
                    return true;
                }
            }
        }
        if (todd.m_20096_() && Math.abs(to.f_82480_) < 3.0) {
            // Counts empty columns up to 4 blocks ahead at foot level until the first solid one.
            // Example: two empty columns and landing level with the feet gives a height of 0, so
            // JumpPhysics.reach must be at least 2.7.
            int gap = 0;
            BlockPos land = null;
            for (int i = 1; i <= 4; i++) {
                BlockPos col = BlockPos.m_274561_(todd.m_20185_() + flat.f_82479_ * i,
                        todd.m_20186_() - 0.5, todd.m_20189_() + flat.f_82481_ * i);
                if (!todd.m_9236_().m_8055_(col).m_60812_(todd.m_9236_(), col).m_83281_()) {
                    land = col;
                    break;
                }
                gap++;
            }
            if (gap > 0 && land != null
                    && JumpPhysics.reach(0.28, true, land.m_123342_() + 1 - todd.m_20186_()) >= gap + 0.7) {
                todd.m_6858_(true);
                todd.m_21569_().m_24901_();
                // Non-hostile jumps have an 8% chance of the weak 0.08 push instead of 0.22, which
                // may fall short of the landing.
                boolean missed = !hostile && todd.m_217043_().m_188501_() < 0.08f;
                todd.m_20256_(todd.m_20184_().m_82549_(flat.m_82490_(missed ? 0.08 : 0.22)));
                return true;
            }
        }
        if (hostile && Math.abs(to.f_82480_) < 2.5) {
            // When both the block 1.2 ahead below the feet and the block under it are air, a block
            // is placed there.
            BlockPos ahead = BlockPos.m_274561_(todd.m_20185_() + flat.f_82479_ * 1.2,
                    todd.m_20186_() - 0.5, todd.m_20189_() + flat.f_82481_ * 1.2);
            if (todd.m_9236_().m_8055_(ahead).m_60795_()
                    && todd.m_9236_().m_8055_(ahead.m_7495_()).m_60795_()) {
                return m.place(ahead);
            }
        }
        if (todd.m_20096_()) {
            // Fallback: jump plus a 0.12 push toward the goal; off the ground nothing is done and
            // false is returned.
            todd.m_21569_().m_24901_();
            todd.m_20256_(todd.m_20184_().m_82549_(flat.m_82490_(0.12)));
            return true;
        }
        return false;
    }

    /**
     * True only when all eight positions at feet and head level on the four horizontal sides have
     * a non-empty collision shape.
     */
    private static boolean walledIn(Todd todd) {
        BlockPos feet = todd.m_20183_();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (BlockPos p : new BlockPos[]{feet.m_121945_(d), feet.m_7494_().m_121945_(d)}) {
                if (todd.m_9236_().m_8055_(p).m_60812_(todd.m_9236_(), p).m_83281_()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Needs empty collision in the two blocks above the feet, and outside hostile modes it spends
     * one item from stock. It jumps, then after 5 ticks places a block at the old feet if Todd has
     * risen at least one block. It returns true even if that later placement does not happen.
     */
    private boolean pillar() {
        BlockPos feet = todd.m_20183_();
        for (BlockPos p : new BlockPos[]{feet.m_7494_(), feet.m_6630_(2)}) {
            if (!todd.m_9236_().m_8055_(p).m_60812_(todd.m_9236_(), p).m_83281_()) {
                return false;
            }
        }
        if (!todd.mode().hostile && !todd.stock.take(Items.f_42594_, 1)) {
            return false;
        }
        todd.m_21569_().m_24901_();
        todd.delayed(5, () -> {
            if (todd.m_20186_() >= feet.m_123342_() + 1.0) {
                place(feet);
            }
        });
        return true;
    }

    /**
     * Only places into a replaceable state, with flags 3, followed by a sound and a swing.
     */
    private boolean place(BlockPos at) {
        if (!todd.m_9236_().m_8055_(at).m_247087_()) {
            return false;
        }
        todd.m_9236_().m_7731_(at, Blocks.f_50652_.m_49966_(), 3);
        todd.m_9236_().m_5594_(null, at, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0f, 0.9f);
        todd.m_6674_(InteractionHand.MAIN_HAND);
        return true;
    }

    static boolean someoneNear(Todd todd, BlockPos door) {
        // Takes the nearest player within 24 blocks of the door centre, ignoring one for whom
        // m_5833_ is true.
        Player p = todd.m_9236_().m_45924_(door.m_123341_() + 0.5, door.m_123342_(),
                door.m_123343_() + 0.5, 24.0, true);
        return p != null && !p.m_5833_();
    }
}
