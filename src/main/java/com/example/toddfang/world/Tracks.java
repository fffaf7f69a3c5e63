/*
 * Records a player's position every EVERY ticks into a fixed ring of RING slots of FIELDS ints,
 * kept with a running sequence number under ROOT in the player's persistent data. Each slot holds
 * x, z, y, its sequence and flags: the day part in bits 0-1, 4 for underground, and 8 once a Todd
 * has turned the slot into habits. tick writes a slot and, if a hunting Todd sees the player,
 * feeds Habits at once; read feeds unmarked slots later at a lower weight. Both set bit 8, which
 * lastKnown, wasNearAtNight and prevKey require, so only seen or read tracks ever count as known.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Le tracce del player. Ogni {@link #EVERY} tick, per un player già incontrato,
 * si registra una traccia (x, z, y, parte del giorno, sotto terra) in un anello
 * fisso nei dati del player. Se un Todd lo sta guardando la traccia entra subito
 * nei suoi abiti ({@link Habits}); le altre Todd le legge dopo, attenuate.
 *
 * Tracce e abiti vivono nei dati del player, quindi sopravvivono ai riavvii.
 */
public final class Tracks {

    /**
     * Name of the compound holding seq, ring and habits; wipe removes it whole.
     */
    private static final String ROOT = "ToddTracks4";

    /** Ogni quanto si lascia una traccia (tick). */
    public static final int EVERY = 200;

    /** Finestra di tracce per player (ultime 64 tracce). */
    public static final int RING = 64;

    /** Raggio di default entro cui Todd legge le tracce. */
    public static double readRadius = 48.0;

    /** Peso di un ABITO da osservazione diretta, e di uno da traccia letta. */
    private static final double SEEN_WEIGHT = 1.0;
    /**
     * Weight passed to observe for tracks read after the fact, lower than SEEN_WEIGHT for live
     * sightings.
     */
    private static final double TRACK_WEIGHT = 0.6;

    /** Oltre questa carica gli abiti si attenuano un po'. */
    private static final double FADE_ABOVE = 400.0;

    /** Dati per traccia: x, z, y, seq, flags (parte in 0-1, 4 = sotto terra, 8 = vista/letta). */
    private static final int FIELDS = 5;

    private Tracks() {
    }

    /** Lascia la traccia del player, ogni EVERY tick. */
    public static void tick(ServerPlayer sp) {
        // Returns unless sp.f_19797_ is a multiple of 200, m_5833_ is false and the foresight
        // config is on.
        if (sp.f_19797_ % EVERY != 0 || sp.m_5833_() || !ToddConfig.foresight.get()) return;
        if (!Bond.of(sp).met) return; // niente tracce prima del primo incontro

        CompoundTag t = root(sp);
        int[] ring = ring(t);
        // The sequence is bumped and stored before use, so live tracks start at 1. Its value
        // modulo RING picks the slot, so seq 65 lands at offset (65 mod 64) * 5 = 5 and overwrites
        // track 1.
        int seq = t.m_128451_("seq") + 1;
        t.m_128405_("seq", seq);
        int slot = Math.floorMod(seq, RING) * FIELDS;

        ServerLevel level = sp.m_284548_();
        BlockPos at = sp.m_20183_();
        // Underground only when m_45527_ is false and y is more than 6 below the heightmap top;
        // with a top of 64, y 57 counts and y 58 does not.
        boolean under = !level.m_45527_(at)
                && at.m_123342_() < level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_()) - 6;
        Habits.Part part = Habits.Part.of(level.m_46468_());

        ring[slot] = at.m_123341_();
        ring[slot + 1] = at.m_123343_();
        ring[slot + 2] = at.m_123342_();
        ring[slot + 3] = seq;
        // Assigning the flags outright clears any bit 8 left by the track that used this slot
        // before.
        ring[slot + 4] = part.ordinal() | (under ? 4 : 0);

        // se un Todd lo sta guardando, l'abito si forma subito
        Todd watcher = watcher(sp);
        if (watcher != null) {
            ring[slot + 4] |= 8; // flag 8: osservata dal vivo
            Habits h = habits(sp);
            // prevKey links this cell to the previous track's cell only when that track was itself
            // seen or read.
            h.observe(Habits.keyAt(at.m_123341_(), at.m_123343_()), part, under, SEEN_WEIGHT, prevKey(ring, seq));
            saveHabits(sp, h);
        }

        // Written back because ring may be a new zeroed array when the stored one was missing or
        // of another length.
        t.m_128385_("ring", ring);
    }

    /** Il Todd che ha il player come preda e lo vede, se vicino. */
    @Nullable
    private static Todd watcher(ServerPlayer sp) {
        // Searches 64 blocks around the player's box and returns the first Todd whose markId is
        // this player and whose senses have toddSees set.
        for (Todd t : sp.m_284548_().m_45976_(Todd.class, sp.m_20191_().m_82400_(64))) {
            if (sp.m_20148_().equals(t.markId()) && t.senses.toddSees) return t;
        }
        return null;
    }

    /** Legge le tracce non ancora lette entro il raggio (e alla stessa quota) e le
     *  passa agli abiti del player, attenuate. Ogni traccia si legge una volta sola. */
    public static int read(Todd todd, ServerPlayer sp) {
        return read(todd, sp, readRadius);
    }

    /** Come {@link #read(Todd, ServerPlayer)}, senza limite di raggio né di quota. */
    public static int readAll(Todd todd, ServerPlayer sp) {
        // 10 000 000 is above the 1 000 000 threshold in read, so the height check is also
        // skipped.
        return read(todd, sp, 10_000_000);
    }

    private static int read(Todd todd, ServerPlayer sp, double radius) {
        CompoundTag t = root(sp);
        int[] ring = ring(t);
        int seq = t.m_128451_("seq");
        Habits h = null;
        int read = 0;
        double r2 = radius * radius;
        // Goes oldest first, so a read track's predecessor is already marked when prevKey checks
        // it.
        for (int s = seq - RING + 1; s <= seq; s++) {
            if (s <= 0) continue;
            int i = Math.floorMod(s, RING) * FIELDS;
            // Skips slots overwritten by a newer track, where the stored sequence differs, and
            // tracks already seen or read.
            if (ring[i + 3] != s || (ring[i + 4] & 8) != 0) continue;
            // Horizontal distance only, from the block centre to Todd's position.
            double dx = ring[i] + 0.5 - todd.m_20185_();
            double dz = ring[i + 1] + 0.5 - todd.m_20189_();
            if (dx * dx + dz * dz > r2) continue;
            // sullo stesso piano (niente piani diversi che si mescolano)
            if (radius < 1_000_000 && Math.abs(ring[i + 2] - todd.m_20186_()) > 24) continue;
            // Habits are loaded only once a track qualifies, and only once per call.
            if (h == null) h = habits(sp);
            h.observe(Habits.keyAt(ring[i], ring[i + 1]), Habits.Part.values()[ring[i + 4] & 3],
                    (ring[i + 4] & 4) != 0, TRACK_WEIGHT, prevKey(ring, s));
            ring[i + 4] |= 8; // flag 8: traccia letta
            read++;
        }
        if (read > 0) {
            t.m_128385_("ring", ring);
            // Ring and habits are saved only if something was read; if nothing was read, h is
            // still null here and nothing is saved.
            saveHabits(sp, h);
            ToddFangMod.LOGGER.debug("[Todd] sa: ha letto {} tue tracce ({})", read, h.describe());
        }
        return read;
    }

    /**
     * Cell key of track seq - 1 if its slot still holds that track and it is marked seen or read,
     * otherwise null; seq 1 always gives null.
     */
    private static Integer prevKey(int[] ring, int seq) {
        int i = Math.floorMod(seq - 1, RING) * FIELDS;
        return seq - 1 > 0 && ring[i + 3] == seq - 1 && (ring[i + 4] & 8) != 0
                ? Habits.keyAt(ring[i], ring[i + 1]) : null;
    }

    /** C'è una traccia già vista, di sera o di notte, vicino a questo punto? */
    public static boolean wasNearAtNight(Player p, BlockPos at, double radius) {
        int[] ring = ring(root(p));
        double r2 = radius * radius;
        for (int i = 0; i < ring.length; i += FIELDS) {
            // Scans every slot in any order, skipping empty slots (sequence 0) and tracks never
            // seen or read; unlike read, it measures distance from block corners.
            if (ring[i + 3] == 0 || (ring[i + 4] & 8) == 0) continue;
            int part = ring[i + 4] & 3;
            if (part != Habits.Part.EVENING.ordinal() && part != Habits.Part.NIGHT.ordinal()) continue;
            double dx = ring[i] - at.m_123341_();
            double dz = ring[i + 1] - at.m_123343_();
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }

    /** L'ultima traccia vista della preda, entro le ultime maxAge tracce. */
    @Nullable
    public static Vec3 lastKnown(Player p, int maxAge) {
        CompoundTag t = root(p);
        int[] ring = ring(t);
        int seq = t.m_128451_("seq");
        // Walks back from the newest track, at most maxAge steps and never below sequence 1. It
        // returns the newest marked track centred in its block, so x 10, y 64, z -3 gives (10.5,
        // 64, -2.5).
        for (int s = seq; s > seq - maxAge && s > 0; s--) {
            int i = Math.floorMod(s, RING) * FIELDS;
            if (ring[i + 3] == s && (ring[i + 4] & 8) != 0) {
                return new Vec3(ring[i] + 0.5, ring[i + 2], ring[i + 1] + 0.5);
            }
        }
        return null;
    }

    // ---- la memoria del cacciatore ----
    public static Habits habits(Player p) {
        return Habits.load(p.getPersistentData().m_128469_(ROOT).m_128465_("habits"));
    }

    public static void saveHabits(Player p, Habits h) {
        // While samples exceed 400, every save calls fade(0.85) first.
        if (h.samples() > FADE_ABOVE) h.fade(0.85); // la memoria sfoca un po'
        root(p).m_128365_("habits", new IntArrayTag(h.save()));
    }

    /** Dimenticare tutto: tracce e abiti ripartono da zero. */
    public static void wipe(Player p) {
        p.getPersistentData().m_128473_(ROOT);
    }

    private static CompoundTag root(Player p) {
        CompoundTag data = p.getPersistentData();
        // Replaces ROOT when it is missing or not a compound (NBT type id 10), so writes through
        // this tag land in the player data.
        if (!data.m_128425_(ROOT, 10)) data.m_128365_(ROOT, new CompoundTag());
        return data.m_128469_(ROOT);
    }

    private static int[] ring(CompoundTag t) {
        int[] r = t.m_128465_("ring");
        // A missing or wrongly sized ring becomes a zeroed array whose sequence fields of 0 match
        // no live track.
        return r.length == RING * FIELDS ? r : new int[RING * FIELDS];
    }

    /** Il punto a terra transitabile al centro di una cella degli abiti; null se non c'è. */
    @Nullable
    public static BlockPos groundAt(ServerLevel level, int key) {
        // Floors the cell centre, takes the heightmap top in that column and lets Spots.ground
        // look for a walkable spot with 6 as its limit.
        double[] c = Habits.center(key);
        int x = (int) Math.floor(c[0]);
        int z = (int) Math.floor(c[1]);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return Spots.ground(level, new BlockPos(x, y, z), 6);
    }
}
