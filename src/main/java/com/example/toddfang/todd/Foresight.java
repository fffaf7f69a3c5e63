/*
 * Uses what is known of a player's habits to guess his route and destination and to produce lines
 * that show he has been watched. intercept picks a waiting spot from the habit route first and
 * from his current heading second; refuge checks whether his flight points at his home or his
 * mine; knowsLine picks one known fact, fills a line template and starts a cooldown on the bond.
 * All three return null when the foresight or knows-lines setting is off or nothing qualifies.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.talk.Lines;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Tracks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * What Todd knows of the player's habits: where to cut him off, where he is
 * fleeing to, and lines that let the player know he has been watched.
 */
public final class Foresight {

    /** Cooldown before the next "knows" line. */
    public static int KNOWS_COOLDOWN_S = 600;

    public static double interceptChance = 0.6;

    private Foresight() {}

    /**
     * Picks a point ahead of the player to wait at: from the route he keeps
     * walking, or, when he is seen moving, from his velocity. Null when none fits.
     */
    @Nullable
    public static BlockPos intercept(Todd todd, ServerPlayer p) {
        if (!ToddConfig.foresight.get()) return null;
        ServerLevel level = (ServerLevel) todd.m_9236_();
        boolean seen = todd.senses.toddSees;
        // When the player is not seen, the last known position from Tracks is used instead.
        Vec3 at = seen ? p.m_20182_() : Tracks.lastKnown(p, 6);
        if (at == null) return null;
        // Velocity is flattened to the horizontal and is zero when unseen, so both velocity checks
        // below pass over an unseen player.
        Vec3 vel = seen ? todd.senses.markVelocity.m_82542_(1, 0, 1) : Vec3.f_82478_;
        Habits h = Tracks.habits(p);
        int here = Habits.keyAt(at.f_82479_, at.f_82481_);
        if (h.confident()) {
            // read the route 3, then 2 waypoints ahead
            for (int ahead = 3; ahead >= 2; ahead--) {
                Habits.Guess g = h.ahead(here, ahead);
                // Guesses below 30% confidence are skipped.
                if (!g.known() || g.confidence() < 0.3) continue;
                BlockPos meet = Tracks.groundAt(level, g.key());
                if (meet == null) continue;
                double far = Math.sqrt(meet.m_203193_(at));
                if (far < 6 || far > 110) continue;   // too near, or too far
                // when he is seen moving, skip a spot that is not roughly ahead of him
                if (vel.m_82556_() > 0.004) {
                    Vec3 toward = Vec3.m_82512_(meet).m_82546_(at).m_82542_(1, 0, 1).m_82541_();
                    // A dot product of at least 0.30 keeps spots within about 72 degrees of his
                    // heading.
                    if (vel.m_82541_().m_82526_(toward) < 0.30) continue;
                }
                ToddFangMod.LOGGER.info(
                    "[Todd] sa: fai sempre questa strada, ti aspetta a {} ({} passi, fiducia {}%)",
                    meet.m_123344_(), ahead, Math.round(g.confidence() * 100));
                return meet;
            }
        }
        // The direct guess needs more speed (squared length 0.012) than the heading check above
        // (0.004).
        if (!seen || vel.m_82556_() < 0.012) return null;   // not seen, or standing still
        // Aims 60 blocks along his heading at his current height, then looks for ground within 8
        // blocks of it.
        Vec3 ahead = p.m_20182_().m_82549_(vel.m_82541_().m_82490_(60));
        BlockPos meet = Spots.ground(level, BlockPos.m_274561_(ahead.f_82479_, p.m_20186_(), ahead.f_82481_), 8);
        if (meet != null) {
            ToddFangMod.LOGGER.info(
                "[Todd] sa: ti ha visto andare verso {}, ti taglia la strada", meet.m_123344_());
        }
        return meet;
    }

    // ------------------------------------------------------------ escape geography

    /**
     * Guesses where a fleeing player is heading: his home, or else his mine,
     * if it lies ahead along the flight direction. Null otherwise.
     */
    @Nullable
    public static BlockPos refuge(Todd todd, ServerPlayer p, Vec3 awayFrom) {
        if (!ToddConfig.foresight.get()) return null;
        Vec3 flat = awayFrom.m_82542_(1, 0, 1);
        // Returns null for a flight with almost no horizontal direction, before normalising it.
        if (flat.m_82556_() < 1.0e-4) return null;
        flat = flat.m_82541_();
        Bond b = Bond.of(p);
        Vec3 from = todd.senses.lastSeenAt;
        // Home is checked before the mine, so a home in the flight direction always wins.
        if (b.home != null && toward(from, flat, Vec3.m_82512_(b.home))) {
            ToddFangMod.LOGGER.info("[Todd] sa: scappi verso casa");
            return b.home;
        }
        Habits.Guess mine = Tracks.habits(p).mine();
        if (mine.known()) {
            BlockPos mouth = Tracks.groundAt((ServerLevel) todd.m_9236_(), mine.key());
            if (mouth != null && toward(from, flat, Vec3.m_82512_(mouth))) {
                ToddFangMod.LOGGER.info("[Todd] sa: scappi verso la tua miniera");
                return mouth;
            }
        }
        return null;
    }

    private static boolean toward(Vec3 from, Vec3 dir, Vec3 point) {
        Vec3 v = point.m_82546_(from).m_82542_(1, 0, 1);
        double dist = v.m_82553_();
        // Example: a point 50 blocks off counts when it lies within about 57 degrees of the flight
        // direction (dot product above 0.55); points 12 blocks or closer, or 220 or farther, never
        // count.
        return dist > 12 && dist < 220 && dir.m_82526_(v.m_82541_()) > 0.55;
    }

    // ---------------------------------------------------------- recognition speech

    /**
     * Now and then lets the player know Todd has learned his mine, the hour he
     * goes out, or his home. Null when on cooldown, disabled, or nothing fits.
     */
    @Nullable
    public static String knowsLine(Todd todd, ServerPlayer p, Rng rng) {
        Bond b = Bond.of(p);
        if (b.knowsCooldown > 0 || !ToddConfig.knowsLines.get()) return null;
        Habits h = Tracks.habits(p);
        if (!h.confident()) return null;
        String line = null;
        String what = null;
        Habits.Guess g = h.mine();
        Habits.Part out = h.outingPart(b.home == null ? null
            : Habits.keyAt(b.home.m_123341_(), b.home.m_123343_()));
        // The random start only changes which fact is tried first; all three are tried in turn and
        // the first that yields a line wins.
        int pick = rng.nextInt(3);
        for (int i = 0; i < 3 && line == null; i++) switch ((pick + i) % 3) {
            case 0 -> {   // the mine
                // The mine is mentioned only above 35% confidence.
                if (g.known() && g.confidence() > 0.35) {
                    double[] xZ = Habits.center(g.key());
                    line = fill(rng, "knows.mine",
                        compass(p.m_20185_(), p.m_20189_(), xZ[0], xZ[1]), null);
                    what = "la tua miniera";
                }
            }
            case 1 -> {   // the hour of leaving
                // outingPart can give null, in which case this option yields nothing.
                if (out != null) { line = fill(rng, "knows.outing", null, partWord(out));
                    what = "a che ora esci (" + out + ")"; }
            }
            default -> {   // the home
                if (b.home != null) { line = fill(rng, "knows.home",
                    compass(p.m_20185_(), p.m_20189_(), b.home.m_123341_(), b.home.m_123343_()), null);
                    what = "dov'e' casa tua"; }
            }
        }
        if (line == null) return null;
        // The cooldown is set only when a line was actually produced.
        b.knowsCooldown = KNOWS_COOLDOWN_S;
        b.save(p);
        ToddFangMod.LOGGER.info("[Todd] sa: te lo fa capire ({})", what);
        return line;
    }

    @Nullable
    private static String fill(Rng rng, String key, @Nullable String dir, @Nullable String part) {
        // The pool is always taken from the FRIEND phase.
        String[] pool = Lines.pool(key, Intent.Phase.FRIEND);
        // A missing pool leaves line null, so the loop above moves on to the next fact.
        if (pool == null) return null;
        String s = pool[rng.nextInt(pool.length)];
        if (dir != null) s = s.replace("{dir}", dir);
        if (part != null) s = s.replace("{part}", part);
        return s;
    }

    static String compass(double fx, double fz, double tx, double tz) {
        double dx = tx - fx, dz = tz - fz;
        // The larger axis wins and ties go to north or south; dx=10, dz=-3 gives "out east", dx=3,
        // dz=-10 gives "up north".
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? "out east" : "out west";
        return dz > 0 ? "down south" : "up north";
    }

    static String partWord(Habits.Part p) {
        return switch (p) {
            case MORNING -> "at first light";
            case AFTERNOON -> "after noon";
            case EVENING -> "come dusk";
            case NIGHT -> "in the dead of night";
        };
    }
}
