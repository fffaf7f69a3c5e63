/*
 * Searches for the player after losing sight of them, one `step` per tick. `step` first checks for
 * the player being gone, seen again (handing off to `HuntAct` through the director) or a siege. It
 * then layers noise and glimpse reactions over a walk toward a single `goal`. When a goal is
 * reached, `arrive` either starts the siege at a known refuge or queues glances and hiding spots.
 * `canvass` and `listen` hold Todd still while their timers run, and only once `goal` is null does
 * `step` poll the next spot. `goTo` is the one place that changes the goal, and it resets the
 * glance and listening state each time.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Flight;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cercare dopo averti perso. Todd va al punto in cui ti ha visto l'ultima volta
 * (o dove prevede che tu sia fuggito), all'arrivo si guarda intorno, ispeziona i
 * nascondigli vicini (Spots), ogni tanto si ferma ad ascoltare e segue i rumori.
 * Se sa dove ti sei rifugiato ci va e si apposta fuori ad aspettarti. Finiti i
 * nascondigli o il tempo, se ne va.
 */
public final class SearchAct extends Act {

    /**
     * Compared with `age` through `limit`, which noises can raise but never beyond `GIVE_UP_MAX`.
     */
    private static final int GIVE_UP = 1100; // tick prima di arrendersi
    /**
     * For example, a noise at age 1300 asks for limit 1700, which is capped to 1600.
     */
    private static final int GIVE_UP_MAX = 1600; // tetto quando i rumori allungano la ricerca

    private final ServerPlayer p;
    /**
     * Not final: `arrive` turns it on when the reached goal is the refuge, and from then on `step`
     * only calls `waitOutside`.
     */
    private boolean siege; // assedio: aspetta fuori che tu esca
    private final @Nullable BlockPos refuge;   // dove ti sei chiuso, se sa di una casa
    /**
     * Holds the refuge's position instead of the sighting whenever a refuge was given.
     */
    private final Vec3 lastSeen;
    private final Vec3 velocity;
    /** Nascondigli da controllare, riempiti all'arrivo quando la coda è vuota. */
    private final Deque<BlockPos> spots = new ArrayDeque<>();
    /** Punti verso cui guardare all'arrivo, nelle direzioni piu' aperte. */
    private final Deque<Vec3> glances = new ArrayDeque<>();
    /**
     * Null means there is no current destination, and `step` then takes the next queued hiding
     * spot.
     */
    private @Nullable Vec3 goal;
    private @Nullable Vec3 glance;
    private Legs.Pace pace = Legs.Pace.JOG;
    /**
     * Ticks left on the current glance; `canvass` picks the next one when this reaches zero or
     * below.
     */
    private int glanceHold;
    private int listening; // tick di ascolto silenzioso
    private int staring; // tick da fermo a guardare un'apparizione
    private int sideGlance; // tick a guardare a lato mentre cammina
    private int limit = GIVE_UP;
    /**
     * Countdowns decremented only on ticks that reach their checks; the starting values delay the
     * first call and the first listening pause.
     */
    private int nextCall = 120;
    private int nextListen = 160;
    /**
     * The `heardTick` of the last noise acted on; `start` sets it so that noises heard before the
     * search are ignored.
     */
    private int handledNoise = -1;
    /**
     * Earliest `age` for another glimpse bark, pushed 300 ticks ahead after each one.
     */
    private int nextGlimpseLine;
    // Sguardi laterali: punto da guardare e lati trovati aperti all'ultimo controllo.
    private @Nullable Vec3 sideAt;
    /**
     * Indexed by the two lateral sides in `sideGlances`; it remembers the last check so that only
     * a closed-to-open change triggers a glance.
     */
    private final boolean[] sideOpen = new boolean[2];
    /**
     * Re-rolled for every glance in `canvass`.
     */
    private boolean bodyTurn;

    public SearchAct(Todd todd, ServerPlayer p, Vec3 lastSeen, Vec3 velocity,
            boolean siege) {
        this(todd, p, lastSeen, velocity, siege, null);
    }

    public SearchAct(Todd todd, ServerPlayer p, Vec3 lastSeen, Vec3 velocity,
            boolean siege, @Nullable BlockPos refuge) {
        super(todd);
        this.p = p;
        this.siege = siege;
        this.refuge = refuge;
        this.velocity = velocity;
        // Con un rifugio noto si va dritti li'.
        this.lastSeen = refuge != null ? Vec3.m_82539_(refuge) : lastSeen;
        // Starts at the sighting or refuge; `start` may replace it with a predicted flight point.
        this.goal = this.lastSeen;
    }

    @Override
    public void start() {
        todd.setArmed(true);
        // In a siege the goal stays at `lastSeen`; without a refuge, `start` aims at the point
        // predicted by `fled` from the last velocity.
        if (siege) {
            Talk.bark(todd, p, "walled.in");
        } else if (refuge == null) {
            // Senza rifugio noto punta a dove dovresti essere fuggito
            goal = fled((ServerLevel) todd.m_9236_(), lastSeen, velocity);
        }
        // Marks every noise heard so far as handled, so only later ones redirect the search.
        handledNoise = todd.senses.heardTick;
    }

    /** Punto di fuga predetto dalla velocita', appoggiato su un blocco calpestabile. */
    private static Vec3 fled(ServerLevel level, Vec3 from, Vec3 vel) {
        // `Flight.predict` asks the lambda for footing at each candidate column. The lambda tries
        // heights `ny`, `ny+1`, `ny-1` and `ny-2` in that order and returns the first that passes
        // both level tests, or `Integer.MIN_VALUE` when none does. The three returned ints are
        // used as x, y and z.
        BlockPos b = BlockPos.m_274446_(from);
        int[] at = Flight.predict((x, z, ny) -> {
            for (int dy : new int[] { 0, 1, -1, -2 }) {
                BlockPos c = new BlockPos(x, ny + dy, z);
                if (level.m_46805_(c) && Spots.standable(level, c)) return ny + dy;
            }
            return Integer.MIN_VALUE;
        }, b.m_123341_(), b.m_123342_(), b.m_123343_(), vel.f_82479_, vel.f_82481_);
        return Vec3.m_82539_(new BlockPos(at[0], at[1], at[2]));
    }

    @Override
    protected Mode step() {
        // Ends the search when the player check fails or the player is in another level.
        if (!p.m_6084_() || p.m_9236_() != todd.m_9236_()) {
            return done(Mode.LEAVE, "gone");
        }
        double d = todd.m_20270_(p);

        // Ti ha visto: torna a cacciarti
        Senses s = todd.senses;
        // A sighting within 40 restarts the hunt; in a siege it counts only when the legs do not
        // report the player as unreachable, so otherwise the wait continues.
        if (s.toddSees && d < 40.0 && !(siege && todd.legs.unreachable())) {
            if (!siege) Talk.bark(todd, p, "search.found");
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "found"),
                    siege ? "you came out" : "found you again");
            return null;
        }
        // The siege bypasses the `limit` give-up check below; `waitOutside` has its own 2400-tick
        // limit.
        if (siege) return waitOutside(); // in assedio aspetta fuori, niente giro

        if (age > limit) {
            Talk.bark(todd, p, "search.giveup");
            return done(Mode.LEAVE, "gave up");
        }

        // Ogni tanto ti chiama, se sei abbastanza vicino.
        if (--nextCall <= 0) {
            // The next call comes 200 to 359 ticks later and is voiced only within 48 blocks.
            nextCall = 200 + todd.m_217043_().m_188503_(160);
            if (d < 48) Talk.bark(todd, p, "search.call");
        }

        // Un rumore: ci va di corsa e allunga la ricerca
        if (s.heardTick > handledNoise) {
            handledNoise = s.heardTick;
            goTo(s.heardAt, Legs.Pace.JOG);
            // This never lowers `limit`. For example, at age 900 with limit 1100 it becomes
            // max(1100, 1300) = 1300; at age 1400 it becomes min(1600, 1800) = 1600.
            limit = Math.min(GIVE_UP_MAX, Math.max(limit, age + 400));
        }

        // Un'apparizione: la fissa per un po', poi ci va camminando.
        if (s.noticing && todd.f_19797_ - s.glimpseTick < 10) {
            // A glimpse counts only for 10 ticks after `glimpseTick`, and `staring` goes back to
            // zero once it lapses.
            todd.legs.look(s.glimpse);
            // The bark is considered only on the first staring tick, at most once per 300 ticks,
            // within 32 blocks and half the time.
            if (++staring == 1 && age > nextGlimpseLine && d < 32
                    && todd.m_217043_().m_188501_() < 0.5F) {
                nextGlimpseLine = age + 300;
                Talk.bark(todd, p, "search.glimpse");
            }
            // Stands still facing the glimpse for ticks 1 to 13; from tick 14 on it walks there,
            // and `goTo` ignores the repeated identical request.
            if (staring < 14) {
                todd.legs.stop();
                todd.legs.face(s.glimpse);
                return null;
            }
            goTo(s.glimpse, Legs.Pace.WALK);
        } else {
            staring = 0;
        }

        // Glances and listening pauses take priority over walking; each returns true while it is
        // holding Todd still this tick.
        if (canvass()) return null;
        if (listen()) return null;

        if (goal != null) {
            todd.legs.goTo(goal, pace, 1.2);
            if (pace == Legs.Pace.WALK) sideGlances();
            // Every 20 ticks, queued spots that have come into view are dropped so they are not
            // visited.
            if (age % 20 == 0) forgetSeenSpots(); // la visuale si pulisce lungo il cammino
            // Being stuck counts as arriving, so a blocked path still moves the search on to the
            // hiding spots.
            if (todd.legs.arrived() || todd.legs.stuck()) arrive(d);
            return null;
        }
        // Prossimo nascondiglio; finiti = si arrende
        BlockPos next = spots.poll();
        if (next == null) {
            Talk.bark(todd, p, "search.giveup");
            return done(Mode.LEAVE, "out of hiding spots");
        }
        goTo(Vec3.m_82539_(next), Legs.Pace.WALK);
        return null;
    }

    private void goTo(Vec3 at, Legs.Pace pace) {
        // Returns early when the requested point is practically the current goal at the same pace,
        // so repeated requests do not wipe the glances and listening each tick.
        if (goal != null && goal.m_82557_(at) < 1 && this.pace == pace) return;
        goal = at;
        this.pace = pace;
        glances.clear();
        glanceHold = 0;
        listening = 0;
    }

    /** Arrivato: se è il rifugio si apposta, altrimenti si guarda intorno e cerca nascondigli. */
    private void arrive(double d) {
        // Captured before `goal` is cleared, because the refuge test and the spot search both need
        // it.
        Vec3 here = goal;
        goal = null;
        // Starts the siege only when the player is within 20 blocks and the reached point lies
        // close to the refuge.
        if (refuge != null && d < 20 && here.m_82557_(Vec3.m_82539_(refuge)) < 4) {
            siege = true;
            Talk.bark(todd, p, "search.refuge");
            return;
        }
        // Plans 2 to 4 glances.
        planGlances(2 + todd.m_217043_().m_188503_(3));
        if (spots.isEmpty()) {
            // Refilled only when empty, so arriving at one hiding spot does not replace the spots
            // still queued.
            spots.addAll(Spots.hidingSpots((ServerLevel) todd.m_9236_(),
                    BlockPos.m_274446_(here), 12, 8));
        }
    }

    /** Sceglie fino a n sguardi tra 8 direzioni, preferendo le piu' aperte e
     *  penalizzando le vicine a quelle gia' scelte. */
    private void planGlances(int n) {
        Vec3 eye = todd.m_146892_();
        double[] open = new double[8];
        for (int i = 0; i < 8; i++) {
            // Eight directions 45 degrees apart.
            double a = Math.PI * i / 4;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            // Openness is the clear distance up to 14 plus a random 0 to 4, which breaks ties
            // between equally open directions.
            open[i] = reach(eye, dir, 14) + todd.m_217043_().m_188500_() * 4;
        }
        for (int k = 0; k < n; k++) {
            int best = 0;
            for (int i = 1; i < 8; i++) if (open[i] > open[best]) best = i;
            // Below 2 every remaining direction counts as closed and planning stops early.
            if (open[best] < 2) break; // tutto chiuso
            // The chosen direction is set to -1 so it is never picked again, and its neighbours
            // lose 3. For example, with scores 14 and 13 side by side and 12 elsewhere, 14 is
            // chosen, its neighbour drops to 10, and the 12 wins next.
            open[best] = -1;
            open[(best + 1) % 8] -= 3;
            open[(best + 7) % 8] -= 3;
            double a = best * Math.PI / 4;
            // The glance point is 8 blocks out, slightly below eye level.
            glances.add(eye.m_82520_(Math.cos(a) * 8, -0.4, Math.sin(a) * 8));
        }
    }

    /** Ispezione d'arrivo: sguardi in sequenza. Nessuno sguardo rimasto = false. */
    private boolean canvass() {
        if (glanceHold <= 0) {
            glance = glances.poll();
            if (glance == null) return false;
            // Holds each glance for 10 to 29 ticks.
            glanceHold = 10 + todd.m_217043_().m_188503_(20);
            // a volte gira anche il corpo, non solo lo sguardo
            bodyTurn = todd.m_217043_().m_188501_() < 0.5F;
        }
        glanceHold--;
        todd.legs.stop();
        todd.legs.look(glance);
        if (bodyTurn) todd.legs.face(glance);
        return true;
    }

    /** Ogni tanto, camminando verso una meta, si ferma ad ascoltare. */
    private boolean listen() {
        // An active pause counts down while keeping Todd still, whatever the pace.
        if (listening > 0) { listening--; todd.legs.stop(); return true; }
        // New pauses start only while walking to a goal, so jogging toward a noise never stops to
        // listen.
        if (goal == null || pace != Legs.Pace.WALK) return false;
        if (--nextListen <= 0) {
            // The next pause comes in 140 to 299 ticks and lasts 30 to 54.
            nextListen = 140 + todd.m_217043_().m_188503_(160);
            listening = 30 + todd.m_217043_().m_188503_(25);
            todd.legs.stop();
            todd.playAction(Todd.Action.LOOK_AROUND);
            return true;
        }
        return false;
    }

    /** Camminando, guarda di lato quando un lato prima chiuso si apre. */
    private void sideGlances() {
        // While a side glance runs, Todd keeps walking and only his look is redirected.
        if (sideGlance > 0) {
            sideGlance--;
            if (sideAt != null) todd.legs.look(sideAt); // in sguardo, continua a marciare
            return;
        }
        // Checks every 10 ticks, and only when the horizontal offset to the goal is large enough
        // to give a direction.
        if (age % 10 != 0 || goal == null) return;
        // The y component is zeroed so the direction stays horizontal.
        Vec3 dir = goal.m_82546_(todd.m_20182_()).m_82542_(1, 0, 1);
        if (dir.m_82556_() < 1) return;
        dir = dir.m_82541_();
        Vec3 eye = todd.m_146892_();
        for (int side = 0; side < 2; side++) {
            // The two horizontal perpendiculars to the walking direction.
            Vec3 lat = side == 0
                    ? new Vec3(-dir.f_82481_, 0, dir.f_82479_) : new Vec3(dir.f_82481_, 0, -dir.f_82479_);
            // A side counts as open when at least 7 of 10 blocks are clear.
            boolean open = reach(eye, lat, 10) >= 7;
            // Glances only when a side changes from closed to open, and then 70% of the time.
            if (open && !sideOpen[side] && todd.m_217043_().m_188501_() < 0.7F) {
                // Looks 8 blocks to the side and 2 blocks ahead.
                sideAt = eye.m_82549_(lat.m_82490_(8)).m_82549_(dir.m_82490_(2));
                sideGlance = 12 + todd.m_217043_().m_188503_(10);
            }
            sideOpen[side] = open;
        }
    }

    /** Toglie dalla coda i punti che ora si vedono dal punto in cui ci troviamo. */
    private void forgetSeenSpots() {
        Vec3 eye = todd.m_146892_();
        Vec3 look = todd.m_20252_(1.0F);
        spots.removeIf(b -> {
            // Tests a point 1.2 above each spot's block.
            Vec3 at = Vec3.m_82539_(b).m_82520_(0, 1.2, 0);
            Vec3 to = at.m_82546_(eye);
            // A spot is dropped only when it passes all three tests: near, within the view cone of
            // the current look, and visible from the eye through `Spots.sees`.
            return to.m_82556_() < 100
                    && look.m_82526_(to.m_82541_()) > 0.5
                    && Spots.sees(todd.m_9236_(), eye, at);
        });
    }

    /** Distanza libera dall'occhio lungo dir, fino a max. */
    private double reach(Vec3 eye, Vec3 dir, double max) {
        Vec3 end = eye.m_82549_(dir.m_82490_(max));
        BlockHitResult hit = todd.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, null));
        // A miss returns the full `max`; otherwise it returns the distance to the hit point.
        return hit.m_6662_() == HitResult.Type.MISS ? max
                : hit.m_82450_().m_82554_(eye);
    }

    /** Si apposta fuori dal tuo rifugio e aspetta che tu esca (o si stufa). */
    private Mode waitOutside() {
        // `age` counts from the start of the act, so time spent searching before the siege also
        // uses up this limit.
        if (age > 2400) return done(Mode.LEAVE, "tired of waiting outside");
        double d = todd.m_20270_(p);
        // Beyond 7 blocks it follows at walking pace; closer in, it stops and crouches, always
        // looking at the player.
        if (d > 7) {
            todd.legs.follow(p, Legs.Pace.WALK, 5.0);
        } else {
            todd.legs.stop();
            todd.legs.crouch(true);
        }
        todd.legs.look(p);
        return null;
    }

    @Override
    public String describe() {
        return siege
                ? "waiting outside"
                : "searching for you (" + spots.size() + " hiding spots, sight "
                        + Math.round(todd.senses.sight.certainty() * 100) + "%)";
    }
}
