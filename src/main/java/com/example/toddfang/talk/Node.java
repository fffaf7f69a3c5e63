/*
 * Describes one conversation step as a mutable builder. says adds beats, each a set of variants of
 * which one is spoken; opt adds answers; and then names the node that follows once the beats are
 * done, by default "#end". opt returns the new Option rather than the Node, so an answer's
 * condition, effect, evidence and reply are chained onto it. Ctx bundles the Todd, player, bond,
 * slip count and Truth that the enter hooks, conditions and effects receive.
 */
package com.example.toddfang.talk;

import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Truth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** One step of a conversation. */
public final class Node {
    final String id;
    final List<String[]> beats = new ArrayList<>();     // each beat picks one variant
    final List<Option> options = new ArrayList<>();
    @Nullable Consumer<Ctx> onEnter;
    String after = "#end"; // where to go after the beats
    boolean probe;
    Node(String id) { this.id = id; }

    /** Marks this node as a probe. */
    public Node probe() { probe = true; return this; }

    /** Sets the node that follows this one. */
    public Node then(String next) { after = next; return this; }

    /** Adds a beat; one of the variants is said. */
    public Node says(String... variants) { beats.add(variants); return this; }

    /**
     * Options are kept in insertion order, and a repeated label is not rejected.
     */
    public Option opt(String label, String next) {
        Option o = new Option(label, next);
        options.add(o);
        return o;
    }

    /**
     * A later call replaces the earlier hook rather than adding a second one.
     */
    public Node enter(Consumer<Ctx> c) { onEnter = c; return this; }

    /** An answer the player can pick. */
    public static final class Option {
        final String label;
        final String next;
        @Nullable Theory.Evidence evidence;
        @Nullable Predicate<Ctx> when;
        @Nullable Consumer<Ctx> effect;
        @Nullable String reply;
        Option(String l, String n) { label = l; next = n; }
        /** This answer tells him something. */
        public Option ev(Theory.Evidence e) { evidence = e; return this; }
        /** Only appears when the condition holds. */
        public Option when(Predicate<Ctx> c) { when = c; return this; }
        public Option does(Consumer<Ctx> e) { effect = e; return this; }
        /** Sets his reply to this answer. */
        public Option reply(String r) { reply = r; return this; }
    }

    /** Everything a node needs to know about the moment. */
    public record Ctx(Todd todd, ServerPlayer p, Bond bond, int slips, Truth truth) {}
}
