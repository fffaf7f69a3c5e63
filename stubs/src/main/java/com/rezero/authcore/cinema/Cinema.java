// Stand-in for the maker's core library (authcore) Cinema: plain, runs a scene file's timed steps on server ticks, written from its callers.
package com.rezero.authcore.cinema;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rezero.authcore.cinema.client.CinemaClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Scenes are files at data/&lt;namespace&gt;/cinema/&lt;path&gt;.json on the class path:
 * {"steps": [{"at": tick, "call": callable id, "data": {...}}, {"at": tick, "client": cue id, "data": {...}}]}.
 */
public final class Cinema {

    /** What a callable receives: the viewer, the step's data and the scene's roles. */
    public record Cue(ServerPlayer viewer, JsonObject data, Map<String, ? extends Entity> roles) {
        @Nullable
        public Entity role(String name) { return roles.get(name); }
    }

    private static final class Run {
        final ServerPlayer viewer;
        final Map<String, ? extends Entity> roles;
        final JsonArray steps;
        int tick, next;

        Run(ServerPlayer viewer, Map<String, ? extends Entity> roles, JsonArray steps) {
            this.viewer = viewer;
            this.roles = roles;
            this.steps = steps;
        }
    }

    private static final Map<String, Consumer<Cue>> CALLS = new HashMap<>();
    private static final Map<UUID, Run> RUNS = new LinkedHashMap<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, Cinema::tick);
    }

    private Cinema() {}

    public static void on(String id, Consumer<Cue> call) {
        CALLS.put(id, call);
    }

    /** Starts the scene for the viewer; an unknown id throws IllegalArgumentException. */
    public static void play(ServerPlayer viewer, String id, Map<String, ? extends Entity> roles) {
        String[] ns = id.split(":", 2);
        if (ns.length != 2) throw new IllegalArgumentException("bad scene id " + id);
        JsonArray steps;
        try (InputStream in = Cinema.class.getClassLoader().getResourceAsStream("data/" + ns[0] + "/cinema/" + ns[1] + ".json")) {
            if (in == null) throw new IllegalArgumentException("unknown scene " + id);
            steps = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("steps");
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable scene " + id + ": " + e);
        }
        RUNS.put(viewer.m_20148_(), new Run(viewer, Map.copyOf(roles), steps));
        CinemaClient.watching(true);
    }

    public static boolean isPlaying(ServerPlayer viewer) {
        return RUNS.containsKey(viewer.m_20148_());
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        for (Run r : List.copyOf(RUNS.values())) {
            ServerPlayer p = r.viewer;
            for (; r.next < r.steps.size() && RUNS.get(p.m_20148_()) == r && p.m_6084_(); r.next++) {
                JsonObject s = r.steps.get(r.next).getAsJsonObject();
                if (s.get("at").getAsInt() > r.tick) break;
                JsonObject data = s.has("data") ? s.getAsJsonObject("data") : new JsonObject();
                if (s.has("client")) CinemaClient.cue(s.get("client").getAsString(), data); // skipped with no client
                else {
                    Consumer<Cue> call = CALLS.get(s.get("call").getAsString());
                    if (call != null) call.accept(new Cue(p, data, r.roles));
                }
            }
            r.tick++;
            if (r.next >= r.steps.size() || !p.m_6084_()) RUNS.remove(p.m_20148_(), r);
        }
        CinemaClient.watching(!RUNS.isEmpty());
    }
}
