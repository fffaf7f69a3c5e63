/*
 * Turns commands such as goTo, follow, steer and stop into per-tick movement for Todd. The
 * commands only record a goal, pace and stop distance, and tick does the work each game tick. tick
 * hands control first to Boating, then to any active ledge pause or step-off detour, and otherwise
 * either steers straight or re-paths on a timer, trimming the path and checking doors. progress
 * samples position every ten ticks to measure stalls, which drive unstick attempts and step-off
 * detours. aim runs last to choose where head and body point; it clears look and face requests, so
 * callers must renew them every tick.
 */
package com.example.toddfang.todd;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Movement: destination, gait, anti-stuck, and body aim. Pathfinding stays
 * vanilla; this adds judgment on top.
 */
public final class Legs {

    /** The gait for this stroll. Names are the feel; mult is its speed. */
    public enum Pace {
        /**
         * Multipliers relative to WALK: the calm behaviour and ease-off in tick apply only at WALK
         * or slower, and Boating is asked for speed from RUN upward.
         */
        SNEAK (0.55),  // crouch-walking
        STROLL(0.86),  // poky relaxed dawdling
        WALK  (1.00),  // his zero: a slow, unhurried step
        JOG   (1.12),
        RUN   (1.20),
        SPRINT(1.27);

        public final double mult;
        Pace(double mult) { this.mult = mult; }
    }

    // How far, in degrees, the body may swing from its rest while calmly facing a person.
    private static final float GAZE_BODY = 25;
    // Steepest slope of his gaze at a person's eyes, as a fraction of the flat distance.
    private static final double GAZE_CHIN = 0.7;

    private final Todd todd;
    private Pace pace = Pace.WALK;
    /**
     * The multiplier actually in force, kept apart from pace because the raw-speed follow can set
     * any value while pace stays WALK.
     */
    private double mult = Pace.WALK.mult;
    @Nullable private Vec3 goal;
    @Nullable private Entity follow;
    /**
     * Arrival radius in blocks, compared squared in arrived and directly in tick.
     */
    private double stopAt = 1.5;
    /**
     * Set only by steer: no pathfinding at all, and unreachable always reports false.
     */
    private boolean direct;
    /**
     * Countdown to the next forced re-path, reset to 10 ticks when hostile and 30 otherwise.
     */
    private int repathIn;
    /**
     * Goal as of the last re-path; once the goal drifts more than 1.5 blocks from it, tick paths
     * again.
     */
    private Vec3 lastGoalPathed = Vec3.f_82478_;
    private Vec3 stuckFrom = Vec3.f_82478_;
    /**
     * Stall time that resets after each successful unstick, while sinceProgress keeps counting so
     * step-offs and stuck() see the whole stall.
     */
    private int stuckTicks;
    private int sinceProgress;          // ticks since any real progress

    @Nullable private Vec3 lookAt;
    @Nullable private Entity lookEntity;
    @Nullable private Vec3 faceAt;
    // Break out around an obstacle by steering to a waypoint beside it; at most
    // two tries per trip, each timing out after a while.
    @Nullable private Vec3 stepOff; private int stepOffTicks;
    /**
     * Tick before which no new step-off may start, pushed 60 ticks ahead on every attempt.
     */
    private int stepOffReadyAt;          // cooldown
    /**
     * Step-offs used so far; only stop() resets it, so the two-try limit lasts until the next
     * stop.
     */
    private int stepOffs;
    /**
     * Body yaw that the calm gaze is anchored to, and the tick it was last used; a gap of more
     * than one tick re-anchors it.
     */
    private float gazeFrom; private int gazeTick;
    /** A closed door in our way this tick. */
    @Nullable public BlockPos doorInTheWay;
    /** Brief stand at the lip before a drop of two or more blocks, looking at the edge. */
    private int hesitate; private int hesitateReadyAt; private Vec3 edge = Vec3.f_82478_;

    Legs(Todd todd) { this.todd = todd; }

    // ---- Commands ----

    /** Fresh destination, adopt {@code pace}. */
    public void goTo(Vec3 p, Pace pace, double stop) { follow = null; set(p, pace, stop, false); }
    public void goTo(BlockPos p, Pace pace, double stop) { goTo(Vec3.m_82539_(p), pace, stop); }

    /** Follow an entity at {@code pace}. */
    public void follow(Entity e, Pace pace, double stop) { follow = e; set(e.m_20182_(), pace, stop, false); }

    /** Head straight for a point without pathfinding, ignoring obstacles. */
    public void steer(Vec3 p, Pace pace) { follow = null; set(p, pace, 0.3, true); }

    /** Follow an entity at a raw speed multiplier and stop distance. */
    public void follow(Entity e, double mult, double stop) {
        // Pace is set to WALK and then the multiplier is overridden, so pace() reports WALK while
        // the real speed is mult; with mult 1.4, calm in tick is false because 1.4 exceeds 1.00.
        follow = e; set(e.m_20182_(), Pace.WALK, stop, false); setMult(mult);
    }

    private void setMult(double m) {
        // Calls into the navigator only when the value changes by more than 0.001, so a command
        // repeated every tick doesn't push the same speed again.
        if (Math.abs(m - mult) > 1e-3) todd.m_21573_().m_26517_(m);
        mult = m;
    }

    private void set(Vec3 p, Pace pace, double stop, boolean direct) {
        setMult(pace.mult); this.pace = pace; this.stopAt = stop; this.direct = direct;
        // Pace, stop and direct always update, but the goal is replaced only when the new point is
        // more than 0.01 blocks away (squared 1e-4).
        if (goal == null || goal.m_82557_(p) > 1e-4) goal = p;
    }

    /**
     * Pace, mult and any pending ledge pause survive; a pause still counting down resumes as soon
     * as there is a new goal.
     */
    public void stop() {
        goal = null; follow = null; direct = false;
        stuckTicks = 0; sinceProgress = 0; stepOffTicks = 0; stepOffs = 0;
        todd.m_21573_().m_26573_();
    }

    // ---- Where to look ----

    public void look(Entity e) { lookEntity = e; lookAt = null; }
    public void look(Vec3 p) { lookAt = p; lookEntity = null; }
    /** Turn the body toward a point this tick, if standing. */
    public void face(Vec3 p) { faceAt = p; }

    public void crouch(boolean on) { todd.gait.crouch = on; }
    /** Allow sprint-jumps. */
    public void sprintJumps(boolean on) { todd.gait.allowSprintJump = on; }

    // ---- Queries ----

    public boolean moving() { return goal != null; }
    public Pace pace() { return pace; }
    @Nullable public Vec3 goal() { return goal; }
    /**
     * True with no goal at all; the squared comparison means stopAt 1.5 accepts a squared distance
     * up to 2.25.
     */
    public boolean arrived() { return goal == null || todd.m_20182_().m_82557_(goal) <= stopAt * stopAt; }
    /**
     * Needs more than 60, so at least seven stalled 10-tick samples in progress; arriving, boating
     * and ledge pauses all reset it.
     */
    public boolean stuck() { return sinceProgress > 60; }       // stopped making headway

    /** The current path can't reach the goal and ends more than 2.5 blocks short
     *  of it. Goals in water never count. */
    public boolean unreachable() {
        Path p = todd.m_21573_().m_26570_();
        // A missing path, a path with no end node, or direct travel never counts as unreachable.
        if (goal == null || direct || p == null || p.m_77395_() == null) return false;
        if (Boating.wet(todd.m_9236_(), goal)) return false;       // across water is a ride, not a chasm
        // A path that cannot reach and ends 3 blocks from the goal returns true; one ending 2
        // blocks short returns false.
        return !p.m_77403_() && Vec3.m_82539_(p.m_77395_().m_77288_()).m_82554_(goal) > 2.5;
    }

    // ---- Travel ----

    void tick() {
        // Reset every tick.
        doorInTheWay = null;

        if (follow != null) {
            // A followed entity that died or changed level cancels the whole trip through stop(),
            // which nulls goal so the idle branch below runs.
            if (follow.m_6084_() && follow.m_9236_() == todd.m_9236_()) goal = follow.m_20182_();
            else stop();
        }
        if (goal == null) {
            // No destination: get out of any boat.
            if (todd.m_20202_() instanceof Boat) todd.m_8127_();
            aim(); return;
        }

        // A player near the goal riding a boat is chased on the water.
        Player prey = todd.m_9236_().m_45924_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 4.0, false);
        // When Boating takes over, arrival, pathing, stall counting and aim are all skipped this
        // tick. The third argument asks for speed at RUN or faster; the fourth says a player
        // within 4 blocks of the goal is in a boat.
        if (Boating.tick(todd, goal, mult >= Pace.RUN.mult, prey != null && prey.m_20202_() instanceof Boat)) {
            sinceProgress = 0;               // out on open water — progressing
            return;                          // afloat and under way
        }

        double d = todd.m_20182_().m_82554_(goal);
        // Arrival halts the navigator but keeps the goal, so moving() stays true until a caller
        // stops.
        if (d <= stopAt) { todd.m_21573_().m_26573_(); sinceProgress = 0; aim(); return; }

        // On a ladder or vine with the goal above: climb.
        if (todd.m_6147_() && goal.f_82480_ > todd.m_20186_() + 0.5)
            todd.m_20334_(todd.m_20184_().f_82479_, 0.2, todd.m_20184_().f_82481_);

        // Ease example: with d 2.5 and stopAt 1.5 it is 1/2 + 0.4 = 0.9, it bottoms out at 0.4 on
        // arrival, and from d 2.7 up it is capped at 1.
        boolean calm = !todd.mode().hostile && mult <= Pace.WALK.mult;
        todd.gait.calm = calm;
        // Ease off over the last stretch when calm; otherwise full speed.
        todd.gait.ease = calm ? (float) Mth.m_14008_((d - stopAt) / 2 + 0.4, 0.4, 1) : 1;

        // Brief stand at a ledge before a committed drop, looking at the edge.
        if (hesitate > 0) {
            // sinceProgress is held at zero so standing at the edge never reads as stuck.
            hesitate--; sinceProgress = 0; todd.m_21573_().m_26573_();
            todd.m_21563_().m_24950_(edge.f_82479_, edge.f_82480_, edge.f_82481_, 30, 30);
            return;
        }

        // stepOff is always set together with stepOffTicks in progress, so it is non-null here;
        // progress does not run during the detour.
        if (stepOffTicks > 0) {                 // enroute to the steer-around waypoint
            stepOffTicks--;
            todd.m_21573_().m_26573_();           // the waypoint is off the path; steer raw
            todd.m_21566_().m_6849_(stepOff.f_82479_, stepOff.f_82480_, stepOff.f_82481_, mult);
            // Within about 0.55 blocks (squared 0.3) the detour ends and the next tick re-paths
            // normally.
            if (todd.m_20182_().m_82557_(stepOff) < 0.3) stepOffTicks = 0;   // reached: repath out
            aim(); return;
        }

        if (direct) {
            // Straight at the goal: no pathfinding, obstacles ignored.
            todd.m_21573_().m_26573_();
            todd.m_21566_().m_6849_(goal.f_82479_, goal.f_82480_, goal.f_82481_, mult);
        } else {
            // Re-path when the timer runs out, the goal has moved, or the path is done.
            boolean moved = lastGoalPathed.m_82557_(goal) > 1.5 * 1.5;
            boolean done = todd.m_21573_().m_26571_();
            // repathIn is decremented on every pass, so the timer also runs on ticks where moved
            // or done triggers the re-path.
            if (--repathIn <= 0 || moved || done) {
                todd.m_21573_().m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, mult);
                lastGoalPathed = goal;
                repathIn = todd.mode().hostile ? 10 : 30;     // cheap precise chase vs relaxed walk
            }
            // In water, or bound for water, steer straight when the path gives out.
            Path path = todd.m_21573_().m_26570_();
            boolean wetGoal = Boating.wet(todd.m_9236_(), goal);
            // Drops the path and heads straight for the goal when swimming and the path is
            // finished or the goal is wet, or when the goal is wet and the path is finished or
            // cannot reach it.
            if (todd.m_20069_() && (todd.m_21573_().m_26571_() || wetGoal)
                    || wetGoal && (todd.m_21573_().m_26571_() || path != null && !path.m_77403_())) {
                todd.m_21573_().m_26573_();
                todd.m_21566_().m_6849_(goal.f_82479_, goal.f_82480_, goal.f_82481_, mult);
            }
            // Skip waypoints he can walk to in a straight line, so a zigzag sheds its jogs.
            if (todd.f_19797_ % 5 == 0) straighten();
            // Pause at a real drop before committing to it.
            if (calm) lookBeforeLeaping();
        }
        // Doors on the path.
        Mobility.doors(todd, this);
        // Reached only by pathing or direct travel, so the early returns above never count toward
        // a stall.
        progress();
        aim();
    }

    /** Skip ahead to the farthest of the next few waypoints that sits on his level
     *  and can be walked to in a straight line. */
    private void straighten() {
        Path path = todd.m_21573_().m_26570_();
        // Needs an unfinished path and footing under him.
        if (path == null || path.m_77392_() || !todd.m_20096_()) return;
        int i = path.m_77399_();
        // Checks at most the six nodes after the current one.
        int last = Math.min(path.m_77398_(), i + 7);
        int best = i;
        for (int k = i + 1; k < last; k++) {
            Node q = path.m_77375_(k);
            // Stops at the first node whose y differs from his floor (feet plus 0.2, floored) or
            // that Spots.walkable rejects, so a skip never crosses a step or an obstacle.
            if (q.f_77272_ != Mth.m_14107_(todd.m_20186_() + 0.2)
                    || !Spots.walkable(todd.m_9236_(), todd.m_20182_(), Vec3.m_82539_(q.m_77288_()))) break;
            best = k;
        }
        // At node 4, with nodes 5 and 6 level and clear but 7 not, the path jumps straight to 6.
        if (best > i) path.m_77393_(best);
    }

    /** Before a drop of two or more blocks within three blocks, stand a moment at
     *  its edge. */
    private void lookBeforeLeaping() {
        Path path = todd.m_21573_().m_26570_();
        if (path == null || path.m_77392_() || !todd.m_20096_() || todd.f_19797_ < hesitateReadyAt) return;
        Node n = path.m_77401_();
        // Only the next node counts: it must sit at least two blocks below his floored feet and
        // within 3 blocks (squared 9).
        if (n.f_77272_ > Mth.m_14107_(todd.m_20186_()) - 2 || todd.m_20238_(Vec3.m_82539_(n.m_77288_())) > 9) return;
        hesitateReadyAt = todd.f_19797_ + 300;          // cooldown
        // No new pause for 300 ticks after this one, which lasts 14 ticks plus a random extra.
        hesitate = 14 + todd.m_217043_().m_188503_(16);
        edge = Vec3.m_82512_(n.m_77288_());
    }

    // ---- Anti-stuck ----

    private void progress() {
        // Samples every 10 ticks; moved is squared, so 0.25 means half a block.
        if (todd.f_19797_ % 10 != 0) return;
        double moved = todd.m_20182_().m_82557_(stuckFrom);
        stuckFrom = todd.m_20182_();
        if (moved > 0.25) { stuckTicks = 0; sinceProgress = 0; return; }
        stuckTicks += 10; sinceProgress += 10;
        // Once stalled 20 ticks, Mobility.unstick is tried on every sample until it reports
        // success.
        if (stuckTicks >= 20 && goal != null && Mobility.unstick(todd, goal)) stuckTicks = 0;

        // No headway for a while: steer to a nearby step-off spot, at most twice per trip.
        if (sinceProgress >= 40 && goal != null && stepOffs < 2 && todd.f_19797_ >= stepOffReadyAt && todd.m_20096_()) {
            stepOffReadyAt = todd.f_19797_ + 60;
            BlockPos off = Spots.stepOff(todd.m_9236_(), todd.m_20183_(), goal);
            // Gives 40 ticks to reach the waypoint before tick returns to pathing.
            if (off != null) { stepOff = Vec3.m_82539_(off); stepOffTicks = 40; stepOffs++; }
        }
    }

    // ---- Where to look ----

    private void aim() {
        // Unlike calm in tick, this one excludes werewolf form rather than paces above WALK.
        boolean calm = !todd.mode().hostile && !todd.isWerewolf();
        boolean person = lookEntity != null && lookEntity.m_6084_();
        // The body turns only while standing with no goal.
        if (faceAt != null && goal == null) {
            // atan2 of the z and x offsets, converted to degrees and minus 90, gives the yaw that
            // faces faceAt.
            float want = (float) (Mth.m_14136_(faceAt.f_82481_ - todd.m_20189_(), faceAt.f_82479_ - todd.m_20185_()) * (180 / Math.PI)) - 90;
            // Calmly facing a person: keep the body within GAZE_BODY of where it
            // last rested, and turn slowly.
            if (calm && person) {
                // A gap of more than one tick re-anchors, so face has to be requested every tick
                // to keep the same anchor.
                if (todd.f_19797_ - gazeTick > 1) gazeFrom = todd.m_146908_();   // fresh sight-turn: rest it here
                gazeTick = todd.f_19797_;
                // Anchor 10°, want 60°: the wrapped difference 50 clamps to 25, so the target
                // becomes 35°.
                want = gazeFrom + Mth.m_14036_(Mth.m_14177_(want - gazeFrom), -GAZE_BODY, GAZE_BODY);
            }
            // Turns at most 2 degrees a tick when calmly facing a person and 12 otherwise, then
            // copies the new yaw into f_20883_.
            todd.m_146922_(Mth.m_14148_(todd.m_146908_(), want, calm && person ? 2f : 12f));
            todd.f_20883_ = todd.m_146908_();
        }
        faceAt = null;                              // one-time
        // A calm look at a person goes to their eyes, pitch capped by GAZE_CHIN,
        // turning slowly.

        if (person && calm) {
            Vec3 eye = lookEntity.m_146892_();
            double flat = Math.hypot(eye.f_82479_ - todd.m_20185_(), eye.f_82481_ - todd.m_20189_());
            // Eyes 2 blocks up at a flat distance of 2 clamp to a rise of 1.4.
            double up = Mth.m_14008_(eye.f_82480_ - todd.m_20188_(), -flat * GAZE_CHIN, flat * GAZE_CHIN);
            todd.m_21563_().m_24950_(eye.f_82479_, todd.m_20188_() + up, eye.f_82481_, 6, 5);
        } else if (person) todd.m_21563_().m_24960_(lookEntity, 40, 40);
        else if (lookAt != null) todd.m_21563_().m_24950_(lookAt.f_82479_, lookAt.f_82480_, lookAt.f_82481_, calm ? 6 : 40, calm ? 5 : 40);
        else if (goal != null) {
            // Look a few nodes ahead on the path rather than at the far goal, so the
            // head follows the route he's actually walking.
            Path path = todd.m_21573_().m_26570_();
            Vec3 ahead = goal;
            if (path != null && !path.m_77392_()) {
                // Aims three nodes past the current one, clamped to the last node, at his own eye
                // height so the head turns without pitching.
                Node n = path.m_77375_(Math.min(path.m_77398_() - 1, path.m_77399_() + 3));
                ahead = Vec3.m_82539_(n.m_77288_());
            }
            todd.m_21563_().m_24950_(ahead.f_82479_, todd.m_20188_(), ahead.f_82481_, 30, 30);
        }
        // Look requests are one-shot and must be renewed each tick.
        lookEntity = null; lookAt = null;
    }
}
