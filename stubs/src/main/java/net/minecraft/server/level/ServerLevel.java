// Stand-in for Minecraft's ServerLevel: plain, only what this mod calls, plus tick(), save() and loadEntities() (level.dat) for the start.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final File dataFile;
    private final long seed;
    private int rainTime, sleepTicks;
    private CompoundTag savedEntities;

    /**
     * The server's overworld, read back from level.dat in the world folder when there is one: the
     * clock, the weather and the blocks set on the flat world (its chunks, kept there too).
     */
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
        CompoundTag saved = t.m_128469_("Blocks");
        for (String k : saved.m_128431_()) {
            CompoundTag b = saved.m_128469_(k);
            String[] xyz = k.split(",");
            BlockPos p = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            Block block = Block.BY_ID.get(b.m_128461_("Name"));
            Map<Property<?>, Comparable<?>> values = new HashMap<>(block.m_49966_().m_61148_());
            values.replaceAll((prop, v) -> value(v, b.m_128469_("Properties").m_128461_(prop.name())));
            m_7731_(p, block.state(values), 3);
            if (b.m_128441_("Entity")) m_7702_(p).m_142466_(b.m_128469_("Entity"));
        }
        savedEntities = t.m_128469_("Entities");
    }

    /** A saved property value read back as the default value's type. */
    private static Comparable<?> value(Comparable<?> dflt, String s) {
        if (dflt instanceof Boolean) return Boolean.valueOf(s);
        if (dflt instanceof Integer) return Integer.valueOf(s);
        for (Object c : dflt.getClass().getEnumConstants()) if (((Enum<?>) c).name().equals(s)) return (Comparable<?>) c;
        return dflt;
    }

    /** The saved entities join the level, as their chunks load around the joining player. */
    public void loadEntities() {
        for (String k : savedEntities.m_128431_()) {
            CompoundTag t = savedEntities.m_128469_(k);
            Entity e = ForgeRegistries.ENTITY_TYPES.m_7745_(ResourceLocation.m_135820_(t.m_128461_("id"))).m_20615_(this);
            e.m_20258_(t);
            m_7967_(e);
        }
        savedEntities = new CompoundTag();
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

    /** Writes level.dat, with the blocks set and the live entities of registered types (players are saved apart). */
    public void save() {
        CompoundTag t = new CompoundTag();
        t.m_128356_("Seed", seed);
        t.m_128356_("Time", gameTime);
        t.m_128356_("DayTime", dayTime);
        t.m_128379_("raining", raining);
        t.m_128405_("rainTime", rainTime);
        CompoundTag saved = new CompoundTag();
        blocks.forEach((p, st) -> {
            CompoundTag b = new CompoundTag(), props = new CompoundTag();
            b.m_128359_("Name", st.m_60734_().properties.id);
            st.m_61148_().forEach((prop, v) -> props.m_128359_(prop.name(), v instanceof Enum<?> e ? e.name() : v.toString()));
            b.m_128365_("Properties", props);
            if (m_7702_(p) != null) b.m_128365_("Entity", m_7702_(p).m_187482_());
            saved.m_128365_(p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_(), b);
        });
        t.m_128365_("Blocks", saved);
        CompoundTag ents = new CompoundTag();
        for (Entity e : entities) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.m_7981_(e.m_6095_());
            if (id == null || e.m_213877_()) continue;
            CompoundTag et = e.m_20240_(new CompoundTag());
            et.m_128359_("id", id.toString());
            ents.m_128365_(Integer.toString(ents.m_128431_().size()), et);
        }
        t.m_128365_("Entities", ents);
        try {
            dataFile.getParentFile().mkdirs();
            NbtIo.m_128944_(t, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
