/*
 * Keeps one world-wide memory for the mod and mirrors it to a single data file. It holds the death
 * count, a pressure value, the facts each player has learned, a death intensity per chunk, an
 * absence day, a generation counter, a stash, a bandage flag and a death day. init builds the
 * instance and loads the file, every setter rewrites the whole file at once, and shutdown saves
 * once more before clearing the instance. Pressure is not lowered on a timer; it drops only when a
 * caller passes in the current day.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Fact;

import java.io.File;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Memoria del mondo. Persiste nella cartella del mondo, cosi' sopravvive
 * alle reinstallazioni del mod ma NON al DELETE di un mondo.
 */
public final class Chronicle {

    /**
     * Set by init and cleared by shutdown, so static readers must cope with null between server
     * sessions.
     */
    private static Chronicle INSTANCE;

    private final File file;

    /** Quante volte e' morto il giocatore. */
    private int deaths;
    /** Pressione: sale di uno a ogni morte (max 20) e cala di uno al giorno. */
    private int pressure;
    /** Ultimo giorno del mondo in cui e' stato applicato il calo. */
    private long pressureDay = -1L;

    /** Giocatore (UUID) -> bit dei Fact che conosce. */
    private CompoundTag known = new CompoundTag();
    /** Chunk dove si e' morto: chunkKey -> intensita' (max 50). */
    private CompoundTag instinct = new CompoundTag();

    /** Giorno fino a cui resta via. -1 = nessuno. */
    private long absentUntilDay = -1L;

    /** Generazione corrente. 0 = quella originale. */
    private int gen;
    /**
     * Null means no stash; save then writes no key for it, and load turns a missing key back into
     * null.
     */
    @Nullable private CompoundTag stash;
    private boolean returnBandaged;
    private long diedDay = -1L;

    private Chronicle(MinecraftServer server) {
        // The constructor loads at once, so every field keeps its default when the file is missing
        // or cannot be read.
        this.file = new File(server.m_129843_(LevelResource.f_78182_).toFile(), "todd_fang_chronicle.dat");
        load();
    }

    public static void init(MinecraftServer server) {
        INSTANCE = new Chronicle(server);
    }

    public static void shutdown() {
        if (INSTANCE != null) {
            // Saving before clearing keeps the last state; a second shutdown sees null and does
            // nothing.
            INSTANCE.save();
        }
        INSTANCE = null;
    }

    @Nullable
    public static Chronicle get() {
        return INSTANCE;
    }

    public static int deathCount() {
        // Returns 0 when no chronicle exists, which Loop.plan reads the same way as a world with
        // no deaths.
        return INSTANCE == null ? 0 : INSTANCE.deaths;
    }

    /* ---- scritture ------------------------------------------------------ */

    public void onPlayerDeath(long day, long chunkKey) {
        // Decay runs before the increment so days already passed are subtracted first; pressure 5
        // last lowered on day 10 with a death on day 13 gives 5-3=2, then 3.
        decay(day);
        deaths++;
        pressure = Math.min(20, pressure + 1);

        String k = Long.toString(chunkKey);
        // The chunk key is stored as a decimal string; a chunk with no deaths reads as 0, so its
        // first death gives 1, and the value stops at 50.
        int cur = instinct.m_128451_(k);
        instinct.m_128405_(k, Math.min(50, cur + 1));

        save();
    }

    public int pressure(long day) {
        // Reading pressure can change it through decay, but the change is not saved here; it is
        // written by the next save.
        decay(day);
        return pressure;
    }

    private void decay(long day) {
        // The first call only anchors the day and lowers nothing.
        if (pressureDay < 0) {
            pressureDay = day;
        }
        // A day at or before the anchor, such as after the clock is set back, leaves both pressure
        // and anchor as they are.
        if (day > pressureDay) {
            pressure = (int) Math.max(0, pressure - (day - pressureDay));
            pressureDay = day;
        }
    }

    public int instinct(long chunkKey) {
        return instinct.m_128451_(Long.toString(chunkKey));
    }

    public void learn(UUID player, Fact f) {
        String k = player.toString();
        int before = known.m_128451_(k);
        // A fact already known returns early, so repeats never trigger a write.
        if ((before & f.bit()) != 0) {
            return;
        }
        // Bits are OR'd, so facts only pile up until wipe.
        known.m_128405_(k, before | f.bit());
        save();
    }

    public int knownEver(UUID player) {
        return known.m_128451_(player.toString());
    }

    public long absentUntilDay() {
        return absentUntilDay;
    }

    public void setAbsentUntilDay(long day) {
        this.absentUntilDay = day;
        save();
    }

    public int gen() {
        return gen;
    }

    public int nextGen() {
        // The generation is incremented and saved before the new value is returned.
        gen++;
        save();
        return gen;
    }

    @Nullable
    public CompoundTag stash() {
        return stash;
    }

    public void setStash(@Nullable CompoundTag stash) {
        this.stash = stash;
        save();
    }

    public boolean returnBandaged() {
        return returnBandaged;
    }

    public void setReturnBandaged(boolean b) {
        this.returnBandaged = b;
        save();
    }

    public long diedDay() {
        return diedDay;
    }

    public void setDiedDay(long d) {
        this.diedDay = d;
        save();
    }

    public void wipe() {
        pressure = 0;
        deaths = 0;
        diedDay = -1L;
        absentUntilDay = -1L;
        pressureDay = -1L;
        known = new CompoundTag();
        instinct = new CompoundTag();
        stash = null;
        returnBandaged = false;
        // Wipe resets everything else but raises gen rather than zeroing it, so each wipe starts a
        // new generation.
        gen++;
        save();
    }

    public String describe(UUID player, long day) {
        // Calls pressure(day), so describing the state also applies decay; known facts are shown
        // as a binary bit string.
        return "deaths " + deaths + ", pressure " + pressure(day)
                + ", you know " + Integer.toBinaryString(knownEver(player))
                + (absentUntilDay >= 0 ? ", away until day " + absentUntilDay : "");
    }

    /* ---- persistenza ---------------------------------------------------- */

    public void save() {
        try {
            // A fresh tag is built on every save rather than edited in place; a null stash simply
            // writes no key.
            CompoundTag t = new CompoundTag();
            t.m_128405_("deaths", deaths);
            t.m_128405_("pressure", pressure);
            t.m_128356_("pressureDay", pressureDay);
            t.m_128356_("absentUntilDay", absentUntilDay);
            t.m_128365_("known", known);
            t.m_128365_("instinct", instinct);
            t.m_128405_("gen", gen);
            if (stash != null) {
                t.m_128365_("stash", stash);
            }
            t.m_128379_("returnBandaged", returnBandaged);
            t.m_128356_("diedDay", diedDay);
            NbtIo.m_128944_(t, file);
        } catch (Exception e) {
            // A failed write is only logged: memory keeps the new state while the file may lag
            // behind.
            ToddFangMod.LOGGER.warn("[Todd] cronaca non salvata: {}", e.getMessage());
        }
    }

    private void load() {
        try {
            if (!file.exists()) {
                return;
            }
            CompoundTag t = NbtIo.m_128937_(file);
            deaths = t.m_128451_("deaths");
            pressure = t.m_128451_("pressure");
            // The presence check keeps -1 as the unset marker, because a missing long would
            // otherwise read back as 0, which is a real day.
            pressureDay = t.m_128441_("pressureDay") ? t.m_128454_("pressureDay") : -1L;
            absentUntilDay = t.m_128441_("absentUntilDay") ? t.m_128454_("absentUntilDay") : -1L;
            known = t.m_128469_("known");
            instinct = t.m_128469_("instinct");
            gen = t.m_128451_("gen");
            stash = t.m_128441_("stash") ? t.m_128469_("stash") : null;
            returnBandaged = t.m_128471_("returnBandaged");
            diedDay = t.m_128441_("diedDay") ? t.m_128454_("diedDay") : -1L;
        } catch (Exception e) {
            // If reading stops partway, fields assigned before the error keep their loaded values
            // and the rest keep their defaults.
            ToddFangMod.LOGGER.warn("[Todd] cronaca illeggibile: {}", e.getMessage());
        }
    }
}
