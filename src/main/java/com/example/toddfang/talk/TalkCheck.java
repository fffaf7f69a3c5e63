/*
 * Collects every problem in the dialogue content into a list of readable messages instead of
 * stopping at the first one. It checks that every key in USED resolves in every phase, and that
 * every line and node beat fits in two pages and tags the props it mentions. It also checks that
 * every option target and follow-up names an existing node, and that the fixed entry nodes and one
 * after.<kind> node per episode kind exist. An empty list means every check passed.
 */
package com.example.toddfang.talk;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.world.Truth;
import com.rezero.authcore.talk.Pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** Sanity checks over all dialogue content. */
public final class TalkCheck {

    private TalkCheck() {}

    /**
     * Walks every line and node and lists what is wrong.
     */
    public static List<String> problems() {
        List<String> bad = new ArrayList<>();
        // Runs before the Lines lookups, the same way bark does, so the Tree content is registered
        // before keys are resolved.
        Tree.all(); // ensure registered
        // Every key the code uses must resolve in every phase.
        for (String k : USED)
            for (Intent.Phase ph : Intent.Phase.values())
                if (Lines.pool(k, ph) == null)
                    bad.add("manca la battuta '" + k + "' (" + ph + ")");
        // Every line must fit and be honest about its props.
        for (String k : Lines.keys())
            for (String l : linesPool(k)) {
                // Every registered key, suffixed or not, is checked on its raw variants, so the
                // tags are still present for honest().
                wall(bad, "battuta " + k, l);
                honest(bad, "battuta " + k, l);
            }
        for (Map.Entry<String, Node> e : Tree.all().entrySet()) {
            Node n = e.getValue();
            // A node with no beats is reported even if it has options.
            if (n.beats.isEmpty()) bad.add("nodo " + e.getKey() + " senza battute");
            for (String[] beat : n.beats)
                for (String v : beat) {
                    wall(bad, "nodo " + e.getKey(), v);
                    honest(bad, "nodo " + e.getKey(), v);
                }
            for (Node.Option o : n.options) {
                // Targets starting with "#", such as the default "#end", are not node ids and are
                // skipped.
                if (!o.next.startsWith("#") && Tree.get(o.next) == null)
                    bad.add("nodo " + e.getKey() + ": la risposta porta a '" + o.next + "' che non c'e'");
                // Replies are checked for length only, not for prop tags.
                if (o.reply != null) wall(bad, "risposta in " + e.getKey(), o.reply);
            }
            if (!n.after.startsWith("#") && Tree.get(n.after) == null)
                bad.add("nodo " + e.getKey() + ": dopo porta a '" + n.after + "'");
        }
        // These entry ids must exist in the tree; each missing one is reported once.
        for (String entry : new String[] {
                "intro", "chat", "cold", "gift", "probe.where", "probe.bag",
                "probe.night", "katya.tie", "door", "door.found", "caught",
                "excuse", "companion.ask" })
            if (Tree.get(entry) == null)
                bad.add("manca il nodo d'ingresso " + entry);
        // Every episode must have its opening: without a node named
        // "after.<kind>" the dialogue never starts after that episode.
        for (Episodes.Kind k : Episodes.Kind.values()) {
            // The kind name is lowercased with Locale.ROOT, so a constant named A_B requires a
            // node "after.a_b".
            String id = "after." + k.name().toLowerCase(Locale.ROOT);
            if (Tree.get(id) == null)
                bad.add("manca il nodo " + id + ": dopo quell'episodio il dialogo non comincia");
        }
        return bad;
    }

    /** Keys the code asks for. */
    static final String[] USED = {
            "after.victory", "ambush.blown", "authority", "caught.shadow", "death",
            "excuse.fled", "fake.death", "farewell", "greet", "hit", "home.ambush.seen",
            "hunt.taunt", "kill", "knock.gone", "mutter", "search.call", "search.found",
            "search.glimpse", "search.giveup", "silence.end", "silence.nudge",
            "sleep.cured", "transform", "walked.away", "walled.in", "you.ran",
            "camp.visitor", "hunt.self", "hunt.wolf", "bandaged.return", "hunt.open",
            "intercept.greet", "knows.mine", "knows.outing", "knows.home",
            "search.refuge", "opinion.harmless", "opinion.prey", "opinion.thief",
            "opinion.spy", "opinion.predator", "opinion.monster", "opinion.up",
            "opinion.down", "claim.heading_home", "claim.not_at_tent",
            "claim.nothing_in_bag", "claim.will_leave", "claim.lives_nearby",
            "claim.contradict", "companion.kill", "companion.food",
            "companion.chat", "companion.bye",
            "sleep.woke", "away.notnow", "doing.chop", "doing.fish", "doing.build",
            "doing.fire", "doing.mine", "build.comment", "noise.seen", "help.fight",
            "cecilus.seen", "cecilus.flee", "fight.over",
    };

    /**
     * A line that mentions the tent or the fire must carry the matching tag,
     * so he only talks about props that are actually there.
     */
    private static final Pattern CLAIMS_TENT =
            Pattern.compile("(?i)\\b(tent|canvas|stripes)\\b");
    private static final Pattern CLAIMS_FIRE =
            Pattern.compile("(?i)\\b(the fire|campfire)\\b");

    /** A line longer than two pages is too long. */
    private static void wall(List<String> bad, String where, String raw) {
        String s = Truth.strip(raw);
        // Tags are stripped first and {player} is replaced by an 11-character string, so the count
        // reflects a name of that length. Anything over two pages is reported with at most its
        // first 40 characters.
        int pages = Pages.split(s.replace("{player}", "Someone1234")).size();
        if (pages > 2)
            bad.add(where + ": " + pages + " pagine (" + s.substring(0, Math.min(40, s.length())) + "...)");
    }

    private static void honest(List<String> bad, String where, String raw) {
        // Tags are read from the raw text while the claim test runs on the stripped text, so the
        // word inside a "[tent]" tag cannot itself trigger a claim.
        List<String> tags = Truth.tags(raw);
        String s = Truth.strip(raw);
        // Matching is by whole word: "the tent" matches and "tents" does not, and for the fire
        // only "the fire" or "campfire" count, never "fire" alone.
        if (CLAIMS_TENT.matcher(s).find() && !tags.contains("tent"))
            bad.add(where + ": parla della tenda senza [tent]: " + s);
        if (CLAIMS_FIRE.matcher(s).find() && !tags.contains("fire"))
            bad.add(where + ": parla del fuoco senza [fire]: " + s);
    }

    /** Raw variants as the content declared them (the checks strip the tags). */
    private static String[] linesPool(String key) {
        // Returns the array stored in Lines as it is; the keys come from Lines.keys(), so it is
        // never null inside problems().
        return Lines.raw(key);
    }
}
