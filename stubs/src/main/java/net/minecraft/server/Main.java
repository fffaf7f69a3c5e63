// Stand-in for the host's start (Forge loading the mod, Minecraft's server and its console): plain, only what the mod needs to run.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.rezero.authcore.AuthData;
import com.rezero.authcore.talk.Talk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Loads the mod, starts a server with a flat overworld under run/world, lets one operator player
 * join and ticks it 20 times a second, running each line typed on standard input as that
 * player's command (a bare number answers Todd's open question) until {@code stop} or the end of
 * the input. Arguments: {@code client} also runs the client side; {@code rbd} grants the player
 * Return by Death.
 */
public final class Main {
    public final MinecraftServer server;
    /** the operator player; a new object after each respawn, as in Minecraft */
    public ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Path playerFile;
    private static boolean loaded;
    private int deadTicks;
    /** the client side, in client mode (else null) */
    public final net.minecraft.client.main.Main client;

    /** The mod is loaded once a process; each Main is a server started in gameDir. */
    public Main(Path gameDir, boolean client, boolean rbd) throws Exception {
        if (!loaded) {
            Objects.requireNonNull(Items.f_41852_); // Minecraft's bootstrap: the vanilla blocks and items come before anything loads
            StandInLoader.load("com.example.toddfang", gameDir, client);
        }
        loaded = true;
        server = new MinecraftServer(gameDir.resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
        player = new ServerPlayer(server.m_129783_(), "Player", id);
        player.m_6021_(0.5, -60, 0.5);
        playerFile = gameDir.resolve("world/playerdata/" + id + ".dat");
        if (Files.exists(playerFile)) player.m_20258_(NbtIo.m_128937_(playerFile.toFile()));
        if (rbd) AuthData.grant(player, AuthData.RBD);
        else AuthData.revoke(player, AuthData.RBD);
        server.m_129783_().m_7967_(player);
        server.m_129783_().loadEntities();
        this.client = client ? new net.minecraft.client.main.Main(this) : null;
    }

    /** One server tick, with Forge's tick events around it. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        server.tick();
        if (!player.m_21224_()) deadTicks = 0;
        else if (++deadTicks >= 20) respawn();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        if (client != null) client.tick();
        try {
            if (server.m_129921_() % 20 == 0) StandInLoader.reloadConfigs();
        } catch (Exception e) {
            System.out.println("config: " + e);
        }
    }

    /**
     * PlayerList.respawn, pressed at once on the death screen: a new player object at the world
     * spawn on the same connection (its messages go on), the Clone and PlayerRespawnEvent posted
     * as Forge does; the dead one leaves the level.
     */
    private void respawn() {
        ServerPlayer old = player;
        player = new ServerPlayer(server.m_129783_(), "Player", old.m_20148_());
        player.messages.addAll(old.messages);
        player.m_6021_(0.5, -60, 0.5);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        server.m_129783_().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        server.m_129783_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** A typed line: a bare number answers Todd's question, anything else runs as a command. */
    public void type(String line) {
        line = line.strip();
        if (line.matches("\\d+")) {
            if (!Talk.answer(player, Integer.parseInt(line))) System.out.println("(nothing to answer)");
            return;
        }
        CommandSourceStack source = new CommandSourceStack(player, 4);
        try {
            if (client == null || !client.command(line)) commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred: " + e));
            e.printStackTrace(System.out);
        }
    }

    /** Fires ServerStoppedEvent, saves the world and the player's data. */
    public void stop() throws Exception {
        server.stopServer();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        Files.createDirectories(playerFile.getParent());
        NbtIo.m_128944_(player.m_20240_(new CompoundTag()), playerFile.toFile());
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        var argList = java.util.List.of(args);
        Main main = new Main(Path.of("run"), argList.contains("client"), argList.contains("rbd"));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            if (line != null && line.strip().equals("stop")) break;
            if (line != null && !line.isBlank()) main.type(line);
            main.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L);
        }
        main.stop();
        System.out.println("Stopped.");
        System.exit(0);
    }
}
