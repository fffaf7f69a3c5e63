/*
 * Decides when Todd arrives in the world and keeps a single live copy. Every 100 server ticks,
 * onServerTick checks game rule, config, absence and death cooldowns. It then picks a candidate
 * player and finds a spot behind and out of sight of that player with farSpot. The spot is built
 * from standable and visible. It spawns Todd there, restoring any stashed state. onJoin runs
 * whenever a Todd joins a level: it gives a fresh one the next generation and removes the others,
 * and it cancels copies whose generation is older than the Chronicle's. stash and relocateNear are
 * the entry points for saving Todd's state and moving him away from a player.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.todd.Todd;
import com.rezero.authcore.api.ModGate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * L'arrivo di Todd. Ogni 100 tick del server decide se è il momento di farlo
 * comparire lontano da un giocatore, fuori dalla sua vista, e tiene una sola
 * copia viva di Todd alla volta.
 */
@Mod.EventBusSubscriber(modid = "toddfang")
public final class Arrival {
    public static final double MIN_DIST = 96.0;
    /** Tick online minimi del giocatore prima del primo arrivo (3 minuti). */
    private static final int FIRST_ARRIVAL_TICKS = 20 * 60 * 3;

    private Arrival() {}

    /** Controllo periodico dell'arrivo. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Ticks fire in two phases; acting only on END keeps this to one check per tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Game time modulo 100 limits the rest of the work to one tick in every hundred.
        if (server == null || server.m_129921_() % 100 != 0) return;
        ServerLevel ow = server.m_129783_();
        if (!ow.m_46469_().m_46207_(ToddGameRules.ENABLED)) return;
        if (!ToddConfig.spawns()) return;
        Chronicle c = Chronicle.get();
        // Any live Todd in any dimension blocks a new arrival, which keeps to one at a time.
        if (c == null || loadedTodd(server) != null) return;
        // Days are game time divided by 24000; for example, time 250000 is day 10.
        long day = ow.m_46468_() / 24000L;
        // A negative absentUntilDay means no absence; with absentUntilDay 12, day 11 still waits
        // and day 12 goes on.
        if (c.absentUntilDay() >= 0 && day < c.absentUntilDay()) return;
        // Dopo una morte: almeno 10 giorni di gioco prima di tornare
        if (c.diedDay() >= 0 && day - c.diedDay() < 10) return;
        ServerPlayer p = candidate(ow, c);
        if (p == null) return;
        // il gate del mod deve consentirlo per questo giocatore
        if (!ModGate.allows(p, "toddfang")) return;

        // Arrivals use a radius of 100 to 140, wider than the 80 to 110 used by relocateNear.
        Vec3 at = farSpot(ow, p, 100, 140);
        if (at == null) return; // nessun posto credibile, riprova tra poco
        // Creating the entity can yield null, in which case the tick simply gives up.
        Todd t = ToddRegistry.TODD.get().m_20615_(ow);
        if (t == null) return;

        boolean fromStash = c.stash() != null;
        if (fromStash) {
            CompoundTag tag = c.stash().m_6426_();
            tag.m_128473_("Pos"); // posizione di quando è partito, non quella nuova
            // Loading comes before the position call, so the new spot and the random yaw always
            // overwrite what the stash held.
            t.m_20258_(tag);
        }
        t.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, ow.f_46441_.m_188501_() * 360f, 0f);

        // The generation is set before the entity is added, so onJoin sees a nonzero generation
        // and does not treat this Todd as a fresh one that would discard the others.
        t.setGen(c.nextGen());
        t.setMark(p);
        // Both flags are cleared here, so the bandaged return happens once per absence.
        if (c.returnBandaged()) { // ritorno bendato dopo l'assenza
            t.setBandaged(true);
            c.setReturnBandaged(false);
            c.setAbsentUntilDay(-1);
        }
        c.setStash(null);
        // Adding the entity fires onJoin, whose generation checks let this newest Todd through.
        ow.m_7967_(t);
        ToddFangMod.LOGGER.info("[Todd] {} a {} blocchi da {} ({})",
                fromStash ? "torna dal viaggio" : "arriva",
                Math.round(at.m_82554_(p.m_20182_())), p.m_7755_().getString(),
                t.isBandaged() ? "bendato" : "gen " + c.gen());
    }

    /**
     * Returns the first player in level order who passes all the tests, or null. It skips players
     * that the first test rules out, those not yet ready to be visited, and those who killed Todd
     * within the last 10 days.
     */
    @Nullable
    private static ServerPlayer candidate(ServerLevel ow, Chronicle c) {
        long day = ow.m_46468_() / 24000L;
        for (ServerPlayer p : ow.m_6907_()) {
            if (p.m_5833_() || p.m_7500_()) continue;
            // con uno stash pronto subito; altrimenti dopo i primi minuti online
            // del giocatore o quando il mondo ha già 7200 tick
            boolean quiet = c.stash() != null || p.f_19797_ >= FIRST_ARRIVAL_TICKS
                    || ow.m_46467_() >= 7200;
            if (!quiet) continue;
            // dopo un'uccisione, niente arrivi da questo giocatore per 10 giorni
            Bond b = Bond.of(p);
            // killedDay -1 means never, so this check never blocks players who have not killed
            // Todd.
            if (b.killedDay >= 0 && day - b.killedDay < 10) continue;
            return p;
        }
        return null;
    }

    /** Il primo Todd vivo caricato, in qualunque dimensione. */
    @Nullable
    public static Todd loadedTodd(MinecraftServer server) {
        // Walks every entity of every level, so the cost grows with the number of loaded entities.
        for (ServerLevel l : server.m_129785_())
            for (Entity e : l.m_8583_())
                if (e instanceof Todd t && t.m_6084_()) return t;
        return null;
    }

    /** Un punto libero a distanza min..max (blocchi), fuori dalla vista di p. */
    @Nullable
    public static Vec3 farSpot(ServerLevel level, ServerPlayer p, double min, double max) {
        // generatore del loop, in versione amichevole se l'intento è FRIEND
        Rng rng = Bond.of(p).intent.phase() == Intent.Phase.FRIEND
                ? Loop.friendly(level, 2679) : Loop.plan(level, 2679);
        // alle spalle del giocatore; il ventaglio si allarga dopo 12 tentativi
        Vec3 look = p.m_20252_(1f).m_82542_(1, 0, 1);
        // This is the yaw of the horizontal look direction, turned half a turn. Looking along +z
        // gives base π, and the formulas below then place the spot at x unchanged and z minus d,
        // straight behind.
        double base = Math.atan2(-look.f_82479_, look.f_82481_) + Math.PI;
        for (int i = 0; i < 24; i++) {
            // The first 12 tries spread ±π/2 around the back direction; the last 12 widen to
            // ±0.9π, almost the full circle.
            double ang = base + (rng.nextDouble() - 0.5) * Math.PI * (i < 12 ? 1.0 : 1.8);
            // The distance is uniform between min and max.
            double d = min + rng.nextDouble() * (max - min);
            int x = (int) Math.floor(p.m_20185_() - Math.sin(ang) * d);
            int z = (int) Math.floor(p.m_20189_() + Math.cos(ang) * d);
            // Columns that fail this level check are skipped before any height lookup.
            if (!level.m_46805_(new BlockPos(x, 0, z))) continue;
            // Takes the top of the heightmap that ignores leaves, so spots land on the ground
            // under trees rather than on the canopy.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            if (!standable(level, feet)) continue;
            Vec3 at = Vec3.m_82539_(feet);
            // The first standable spot whose head point is hidden wins; if all 24 tries fail, the
            // result is null and callers skip this round.
            if (!visible(level, p, at)) return at;
        }
        return null;
    }

    /**
     * True when the block below passes the solidity test, both the feet and head blocks have empty
     * collision shapes, and the feet and the block below fail their fluid tag checks.
     */
    static boolean standable(Level level, BlockPos feet) {
        return level.m_8055_(feet.m_7495_()).m_60804_(level, feet.m_7495_())
                && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && !level.m_6425_(feet).m_205070_(FluidTags.f_13131_)
                && !level.m_6425_(feet.m_7495_()).m_205070_(FluidTags.f_13132_);
    }

    /**
     * Casts a ray from the player's eyes to 1.6 above the spot, against visual block shapes and
     * ignoring fluids; a MISS means nothing blocks the line, so the spot counts as visible.
     */
    static boolean visible(Level level, ServerPlayer p, Vec3 at) {
        Vec3 eye = p.m_146892_();
        Vec3 head = at.m_82520_(0, 1.6, 0);
        return level.m_45547_(new ClipContext(eye, head,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p)).m_6662_()
                == HitResult.Type.MISS;
    }

    /**
     * Sposta Todd in un punto lontano da p e fuori dalla sua vista, con la
     * stessa logica dell'arrivo ma raggi più stretti. Se il campo resta troppo
     * lontano dal nuovo punto, lo dimentica.
     */
    public static void relocateNear(Todd t, ServerPlayer p) {
        ServerLevel level = (ServerLevel) t.m_9236_();
        // Works only when Todd and p share a level, since farSpot searches around p in Todd's
        // level.
        if (p.m_9236_() != level) return;
        Vec3 at = farSpot(level, p, 80, 110);
        if (at == null) return;
        t.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        t.m_21573_().m_26573_();
        // The camp is kept only if it passes the distance check of 150 against the new spot;
        // otherwise Todd has no camp until it is set again.
        if (t.camp != null && !t.camp.m_123314_(net.minecraft.core.BlockPos.m_274446_(at), 150))
            t.camp = null;
        ToddFangMod.LOGGER.info("[Todd] viaggia: ora a {} blocchi da {}",
                Math.round(at.m_82554_(p.m_20182_())), p.m_7755_().getString());
    }

    /**
     * Tiene una sola copia di Todd: uno nuovo prende la generazione successiva
     * e rimuove gli altri; una copia di generazione più vecchia viene scartata.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        // Client-side joins and non-Todd entities are ignored.
        if (e.getLevel().m_5776_() || !(e.getEntity() instanceof Todd t)) return;
        Chronicle c = Chronicle.get();
        if (c == null) return;
        // Generation 0 means the Todd was added without going through onServerTick, which sets the
        // generation first.
        if (t.gen() == 0) { // appena creato, ancora senza generazione
            t.setGen(c.nextGen());
            c.setStash(null); // uno fresco sostituisce lo stash
            // Every other Todd in every level is removed, so the fresh one is the only copy left.
            for (ServerLevel l : ((ServerLevel) e.getLevel()).m_7654_().m_129785_())
                for (Entity o : l.m_8583_())
                    if (o instanceof Todd old && old != t) old.m_146870_();
            return;
        }
        // Example: a saved entity with generation 3 reloading while the Chronicle is at 5 is
        // cancelled and never joins.
        if (t.gen() < c.gen()) { // generazione più vecchia: è una copia
            e.setCanceled(true);
            ToddFangMod.LOGGER.info("[Todd] copia vecchia (gen {} < {}) scartata",
                    t.gen(), c.gen());
            return;
        }
        // A Todd at the current generation that rejoins, for example from a chunk load, counts as
        // having returned, so the stash is dropped.
        if (c.stash() != null) c.setStash(null); // è rientrato: stash consumato
    }

    /** Salva lo stato di Todd nel registro, se non è una copia vecchia. */
    public static void stash(Todd t) {
        Chronicle c = Chronicle.get();
        // The same generation rule as onJoin: an outdated copy cannot overwrite the stash of the
        // current one.
        if (c == null || t.gen() < c.gen()) return; // le copie vecchie non salvano
        CompoundTag tag = new CompoundTag();
        t.m_20240_(tag);
        c.setStash(tag);
    }
}
