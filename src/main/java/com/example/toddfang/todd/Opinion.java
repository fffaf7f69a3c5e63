/*
 * Turns a change in Theory's view of a player into Todd's reaction. When the wink option is on, it
 * finds the Todd whose mark is that player, picks a line key and logs it. It then reacts at once,
 * or stores the key in brain.pendingOpinion for later.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public final class Opinion {
    private static final double LINE_RANGE = 20.0;
    private static final double NOTICE_RANGE = 40.0;

    private Opinion() {
    }

    /**
     * Chiamato quando cambia l'opinione sul giocatore.
     */
    public static void changed(ServerPlayer sp, Theory.Hyp from, Theory.Hyp to, boolean up,
                               Theory.Evidence cause, @Nullable String line) {
        if (!ToddConfig.wink.get()) {
            return;
        }
        Todd t = toddOf(sp);
        if (t == null) {
            return;
        }
        // An explicit line wins. Otherwise a changed hypothesis yields "opinion." plus the new
        // one's lowercased name, and an unchanged one yields opinion.up or opinion.down.
        String key = line != null ? line
                : from != to ? "opinion." + to.name().toLowerCase(Locale.ROOT)
                : up ? "opinion.up" : "opinion.down";
        ToddFangMod.LOGGER.info("[Todd] cambia idea su {}: {} -> {} ({}, battuta {})",
                sp.m_7755_().getString(), from, to, cause, key);
        if (t.senses.dist < NOTICE_RANGE && (t.senses.toddSees || t.senses.seenByMark)) {
            fire(t, sp, key);
        } else {
            // Only the latest key is kept; a later change overwrites an earlier one that was never
            // fired.
            t.brain.pendingOpinion = key;
        }
    }

    static void fire(Todd t, ServerPlayer sp, String key) {
        // A werewolf or transforming Todd does nothing, not even wink. In TALK or SCENE he winks
        // but speaks no line.
        if (t.isWerewolf() || t.isTransforming()) {
            return;
        }
        t.wink();
        if (t.mode() == Mode.TALK || t.mode() == Mode.SCENE) {
            return;
        }
        if (t.m_20270_(sp) < LINE_RANGE) {
            // The 20-block range is checked now; after 26 ticks the player must still satisfy
            // m_6084_ and the mode must not have become TALK.
            t.delayed(26, () -> {
                if (sp.m_6084_() && t.mode() != Mode.TALK) {
                    Talk.bark(t, sp, key);
                }
            });
        }
    }

    @Nullable
    private static Todd toddOf(ServerPlayer sp) {
        // Searches a box grown by 96 around the player and returns the first Todd whose markId
        // equals the player's id.
        for (Todd t : sp.m_284548_().m_45976_(Todd.class, sp.m_20191_().m_82400_(96.0))) {
            if (sp.m_20148_().equals(t.markId())) {
                return t;
            }
        }
        return null;
    }
}
