/*
 * Turns a line key, or an already resolved line, into a rendered speech bubble for one player.
 * bark resolves a key: in wolf form it drops any key outside WOLF_SPEAKS, then fetches the phase
 * pool from Lines and filters it through Truth. It picks a variant from the loop's plan when he is
 * hostile or transformed; otherwise it uses Loop.nth with the player's Bond counter and saves the
 * bond at once. say and ask share the same finishing steps: fill {player}, strip tics through
 * voice when the theory says MONSTER, and colour the bubble by the bond's phase.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.Truth;
import com.rezero.authcore.talk.Pages;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Todd speaks.
 *
 * <p>Everything a player hears from him comes through here, so the voice has a
 * single shape. The bond decides which line comes next.</p>
 */
public final class Talk {

    // the only keys he can still say in wolf form
    private static final Set<String> WOLF_SPEAKS = Set.of("hunt.wolf", "transform", "death", "kill");

    /** Name shown over the bubble. */
    public static final String TODD = "Todd";

    private Talk() {}

    /**
     * Give Todd something to say to this player.
     *
     * <p>While he is friendly, the Loop and what this player has already heard
     * from him decide the line. Hostile or in wolf form, the line is drawn from
     * the loop's plan.</p>
     */
    public static void bark(Todd todd, Player to, String key) {
        if (!(to instanceof ServerPlayer sp)) return;
        if (!(todd.m_9236_() instanceof ServerLevel level)) return;
        // if he is in beast form, only the wolf keys get through.
        if (todd.isWerewolf() && !WOLF_SPEAKS.contains(key)) return;
        Tree.all(); // loads the dialogue content
        Bond b = Bond.of(sp);
        String[] pool = Lines.pool(key, b.intent.phase());
        if (pool == null) { Lines.missing(key); return; } //logger when line is missing.
        // If Truth.filter leaves no variant he stays silent, and unlike a missing key nothing is
        // logged.
        pool = Truth.of(todd).filter(pool);
        if (pool.length == 0) return;
        String line;
        if (todd.mode().hostile || todd.isWerewolf()) {
            line = pool[Loop.plan(level, Loop.key(key)).nextInt(pool.length)];
        } else {
            // Only this branch consults and saves the Bond; a hostile pick leaves the player's
            // per-key record untouched.
            line = Loop.nth(pool, level.m_7328_(), Loop.key(key), b.nextSaid(key));
            b.save(sp); // persisted right away
        }
        Talk.say(todd, sp, line);
    }

    /** Say an already-resolved line: fills {@code {player}} and renders it. */
    public static void say(Todd todd, ServerPlayer sp, String raw) {
        Bond b = Bond.of(sp);
        // The name goes in before voice runs, so the tic pattern is applied to the finished text.
        String s = raw.replace("{player}", sp.m_36316_().getName());
        s = voice(s, b.theory);
        com.rezero.authcore.talk.Talk.say(sp, line(todd.m_19879_(), s, b));
        ToddFangMod.LOGGER.info("[Todd] a {}: {}", sp.m_7755_().getString(), Pages.plain(s));
    }

    /** Bubble colours, one per tone. */
    private static final int[] TONE = {
        -1539554,   // fond
        -4172006,   // wary
        -5237716,   // lethal
    };

    static int tone(Bond b) {
        Intent.Phase p = b.intent.phase();
        // LETHAL maps to 2, WARY to 1 and any other phase to 0, which are the indexes into TONE;
        // only index 2 makes the bubble shake.
        return p == Intent.Phase.LETHAL ? 2 : p == Intent.Phase.WARY ? 1 : 0;
    }

    private static com.rezero.authcore.talk.Talk.Line line(int todd, String s, Bond b) {
        int t = tone(b);
        return com.rezero.authcore.talk.Talk.Line.of(TODD, s, TONE[t])
                .shaking(t == 2)
                .from(todd);
    }

    /**
     * Verbal tics he drops once his dominant theory is that you are a monster.
     */
    private static final Pattern TICS = Pattern.compile(
            "(?i)\\b(hey ?hey|alrighty|my bad, my bad|dear oh dear|ya know|y'know|buddy|friend)\\b[,.!]?\\s*");

    static String voice(String s, Theory t) {
        // Any dominant theory other than MONSTER returns the text unchanged.
        if (t.dominant() != Theory.Hyp.MONSTER) return s;
        String out = TICS.matcher(s).replaceAll("").trim();
        return out.isEmpty() ? "..." : Character.toUpperCase(out.charAt(0)) + out.substring(1);
    }

    /**
     * Unlike say, the bubble carries the session, options and ticks, and the player's pick is
     * handed to Conversation::choose; todd arrives here as the numeric id directly.
     */
    static void ask(ServerPlayer sp, int todd, String raw, int session,
                           List<String> options, int ticks) {
        Bond b = Bond.of(sp);
        String s = raw.replace("{player}", sp.m_36316_().getName());
        s = voice(s, b.theory);
        com.rezero.authcore.talk.Talk.ask(sp, line(todd, s, b).asking(session, options, ticks),
                Conversation::choose);
        ToddFangMod.LOGGER.info("[Todd] a {}: {} {}", sp.m_7755_().getString(), Pages.plain(s), options);
    }
}
