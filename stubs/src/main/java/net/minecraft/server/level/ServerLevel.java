// Stand-in for Minecraft's ServerLevel: plain, only what this mod calls, plus tick() and save() (level.dat) for the start.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final File dataFile;
    private final long seed;
    private int rainTime, sleepTicks;

    /** The server's overworld, read back from level.dat in the world folder when there is one. */
    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        this.dataFile = server.m_129843_(LevelResource.f_78182_).resolve("level.dat").toFile();
        CompoundTag t = new CompoundTag();
        try {
            if (dataFile.exists()) t = NbtIo.m_128937_(dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed = t.m_128441_("Seed") ? t.m_128454_("Seed") : Long.getLong("level-seed", new Random().nextLong());
        gameTime = t.m_128454_("Time");
        dayTime = t.m_128454_("DayTime");
        raining = t.m_128471_("raining");
        rainTime = t.m_128451_("rainTime");
    }

    @Override public MinecraftServer m_7654_() { return server; }
    /** getSeed */
    public long m_7328_() { return seed; }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    /** getEntity(UUID) */
    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    /** removePlayerImmediately, for the start's respawn */
    public void removePlayerImmediately(ServerPlayer p, Entity.RemovalReason reason) {
        p.m_142687_(reason);
        entities.remove(p);
    }
    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }
    /** sendParticles: nothing is shown. */
    public void m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    /**
     * One game tick: the clock and weather move on, a night everyone slept through (100 ticks) ends
     * at the SleepFinishedTimeEvent's time, then block entities and every live entity (players
     * too) take their step and removed entities are dropped.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        if (rainTime > 0) {
            if (--rainTime == 0) raining = !raining;
        } else rainTime = 12000 + f_46441_.m_188503_(raining ? 12000 : 168000);
        List<ServerPlayer> players = m_6907_();
        sleepTicks = !players.isEmpty() && players.stream().allMatch(p -> p.m_5803_()) ? sleepTicks + 1 : 0;
        if (sleepTicks >= 100) {
            sleepTicks = 0;
            SleepFinishedTimeEvent e = new SleepFinishedTimeEvent(this, dayTime + 24000 - dayTime % 24000, dayTime);
            MinecraftForge.EVENT_BUS.post(e);
            dayTime = e.getNewTime();
            raining = false;
            players.forEach(p -> p.m_6145_(false, false));
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) be.tick();
        for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_()) e.m_8119_();
        entities.removeIf(Entity::m_213877_);
    }

    /** Writes level.dat. */
    public void save() {
        CompoundTag t = new CompoundTag();
        t.m_128356_("Seed", seed);
        t.m_128356_("Time", gameTime);
        t.m_128356_("DayTime", dayTime);
        t.m_128379_("raining", raining);
        t.m_128405_("rainTime", rainTime);
        try {
            dataFile.getParentFile().mkdirs();
            NbtIo.m_128944_(t, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
