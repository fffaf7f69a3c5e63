// Stand-in for Minecraft's MinecraftServer: plain; the world folder and overworld, with tick() and stopServer() for the start.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private int tickCount;
    private final LootDataManager lootData = new LootDataManager();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A level-seed set for the process makes each new world play out the same.
        if (Long.getLong("level-seed") != null) RandomSource.seedAll(Long.getLong("level-seed"));
        this.overworld = new ServerLevel(this);
    }

    /** overworld, getAllLevels */
    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    /** getWorldPath */
    public Path m_129843_(LevelResource r) { return worldDir.resolve(r.id()).normalize(); }
    /** getLootData */
    public LootDataManager m_278653_() { return lootData; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** tickServer's own part: the count goes up and the levels tick (the start posts ServerTickEvent around it). */
    public void tick() {
        tickCount++;
        overworld.tick();
    }

    /** stopServer: the level is saved, then every entity but the players is unloaded with its chunk. */
    public void stopServer() {
        overworld.save();
        for (Entity e : overworld.m_8583_())
            if (!(e instanceof ServerPlayer)) e.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }
}
