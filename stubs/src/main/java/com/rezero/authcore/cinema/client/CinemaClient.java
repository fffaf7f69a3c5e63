// Stand-in for the maker's core library (authcore) CinemaClient: plain, the client side of a scene, written from its callers.
package com.rezero.authcore.cinema.client;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Client cues of a scene; handlers exist only once client code registered them. */
public final class CinemaClient {
    private static final Map<String, Consumer<JsonObject>> CUES = new HashMap<>();
    private static boolean active;

    private CinemaClient() {}

    public static void on(String id, Consumer<JsonObject> cue) {
        CUES.put(id, cue);
    }

    /** True while a scene plays. */
    public static boolean active() {
        return active;
    }

    /** Called by Cinema: runs a cue's handler; with no client (no handler) the cue is skipped. */
    public static void cue(String id, JsonObject data) {
        Consumer<JsonObject> c = CUES.get(id);
        if (c != null) c.accept(data);
    }

    /** Called by Cinema when scenes start and end. */
    public static void watching(boolean on) {
        active = on;
    }
}
