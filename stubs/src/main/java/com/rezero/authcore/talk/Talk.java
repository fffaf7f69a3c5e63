// Stand-in for the maker's core library (authcore) Talk: plain, the lines go to the player's chat, written from its callers.
package com.rezero.authcore.talk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** Speech lines shown to a player, and questions answered by a number. */
public final class Talk {

    /** Receives the answer: the question's session and the 1-based index, 0 for silence. */
    @FunctionalInterface
    public interface Answer {
        void accept(ServerPlayer player, int session, int index);
    }

    /** One line: speaker, text, bubble colour, and for a question its session, options and time. */
    public static final class Line {
        final String speaker, text;
        final int colour;
        boolean shaking;
        int from = -1, session, ticks;
        List<String> options = List.of();

        private Line(String speaker, String text, int colour) {
            this.speaker = speaker;
            this.text = text;
            this.colour = colour;
        }

        public static Line of(String speaker, String text, int colour) {
            return new Line(speaker, text, colour);
        }

        public Line shaking(boolean on) { shaking = on; return this; }

        /** The entity id of the speaker. */
        public Line from(int entityId) { from = entityId; return this; }

        public Line asking(int session, List<String> options, int ticks) {
            this.session = session;
            this.options = List.copyOf(options);
            this.ticks = ticks;
            return this;
        }
    }

    private record Open(ServerPlayer player, int session, Answer answer, int[] left) {}

    private static final Map<UUID, Open> OPEN = new HashMap<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, Talk::tick);
    }

    private Talk() {}

    /** Shows the line page by page (Pages.split), one chat message a page. */
    public static void say(ServerPlayer p, Line line) {
        for (String page : Pages.split(line.text))
            p.m_213846_(Component.literal("<" + line.speaker + "> " + Pages.plain(page)));
    }

    /** Shows the line with its numbered options; the answer (or 0 when time runs out) goes to the callback. */
    public static void ask(ServerPlayer p, Line line, Answer answer) {
        say(p, line);
        for (int i = 0; i < line.options.size(); i++)
            p.m_213846_(Component.literal((i + 1) + ". " + Pages.plain(line.options.get(i))));
        OPEN.put(p.m_20148_(), new Open(p, line.session, answer, new int[] {line.ticks}));
    }

    public static void close(ServerPlayer p) {
        OPEN.remove(p.m_20148_());
    }

    /** For the start: the player typed a number. False when no question was open. */
    public static boolean answer(ServerPlayer p, int index) {
        Open q = OPEN.remove(p.m_20148_());
        if (q == null) return false;
        q.answer.accept(p, q.session, index);
        return true;
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        List<Open> silent = new ArrayList<>();
        OPEN.values().removeIf(q -> --q.left[0] <= 0 && silent.add(q));
        for (Open q : silent) q.answer.accept(q.player, q.session, 0);
    }
}
