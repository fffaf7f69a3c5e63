/*
 * Gathers string facts about a Todd at one moment: camp, tent and fire from its camp, day or
 * night, rain, and the current act's doing() label. Table lines may start with a bracketed,
 * comma-separated tag list. allows tests each tag against the set, and filter keeps the passing
 * lines without that prefix.
 */
package com.example.toddfang.world;

import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.Act;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * I fatti veri di questo momento attorno a Todd: il campo c'è? la tenda è su?
 * il fuoco c'è? È notte? Piove? Cosa sta facendo?
 *
 * Una riga di tabella può avere un prefisso-tag, es. {@code "[camp,fire]..."}.
 * Una riga senza tag vale sempre; {@code !tag} vale quando quel fatto è falso.
 */
public final class Truth {

    private final Set<String> yes = new HashSet<>();

    private Truth() {
    }

    /** Legge i fatti del momento. */
    public static Truth of(Todd t) {
        Truth out = new Truth();
        ServerLevel level = (ServerLevel) t.m_9236_();
        if (t.camp != null) {
            out.yes.add("camp");
            // Tent and fire are only checked when a camp exists, so without one "tent" and "fire"
            // are never set.
            if (Camp.tentUp(level, t.camp, t.campQuarter)) out.yes.add("tent");
            // il fuoco conta se il pezzo è costruito
            BlockPos fire = Camp.pieceAt(t.camp, t.campQuarter, ShelterLayout.Kind.CAMPFIRE);
            // The fire only counts when the campfire piece has a position and is built.
            if (fire != null && Camp.isBuiltPiece(level, t.camp, t.campQuarter, fire)) out.yes.add("fire");
        }
        // Exactly one of "night" or "day" is always present.
        out.yes.add(level.m_46462_() ? "night" : "day");
        if (level.m_46471_()) out.yes.add("rain");
        Act act = t.director.act();
        if (act != null && act.doing() != null) out.yes.add(act.doing());
        return out;
    }

    /** Fatti a mano. */
    public static Truth with(String... tags) {
        Truth out = new Truth();
        out.yes.addAll(List.of(tags));
        return out;
    }

    public boolean has(String tag) {
        return yes.contains(tag);
    }

    /** I tag di una riga ({@code []} se non ne ha). */
    public static List<String> tags(String line) {
        // A line starting with '[' but lacking ']' has no tags and prints unchanged. Tags are not
        // trimmed, so "[camp, fire]" yields " fire".
        int end = line.startsWith("[") ? line.indexOf(']') : -1;
        return end < 0 ? List.of() : List.of(line.substring(1, end).split(","));
    }

    /** La riga senza il prefisso-tag (è lei che si stampa). */
    public static String strip(String line) {
        int end = line.startsWith("[") ? line.indexOf(']') : -1;
        return end < 0 ? line : line.substring(end + 1);
    }

    /** Vale adesso? Ogni tag deve corrispondere ai fatti. */
    public boolean allows(String line) {
        for (String t : tags(line))
            if (t.startsWith("!") == yes.contains(t.replace("!", ""))) return false;
        return true;
    }

    /** La tabella senza le righe che non valgono, e senza prefisso. */
    public String[] filter(String[] pool) {
        List<String> out = new ArrayList<>();
        for (String s : pool) if (allows(s)) out.add(strip(s));
        return out.toArray(new String[0]);
    }
}
