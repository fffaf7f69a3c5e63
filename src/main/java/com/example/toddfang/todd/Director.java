/*
 * Switches Todd between behaviours, one Act at a time. Each tick advances the current Act; when it
 * returns a mode, its episode is recorded on the player's bond and go() hands over to the next
 * Act. Every handover stops the old Act, logs the reason, resets Todd's body and starts the new
 * Act, and modes that meet the player also schedule an encounter count for a later tick. The last
 * twelve handovers are kept newest first.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Pacing;
import com.example.toddfang.todd.act.Act;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.LeaveAct;
import com.example.toddfang.todd.act.RoutineAct;
import com.example.toddfang.todd.act.SceneAct;
import com.example.toddfang.todd.act.TransformAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Runs one Act at a time. When the Act asks for a new mode, the Director
 * switches to it and logs why; the last handovers are kept as a short history.
 */
public final class Director {

    private final Todd todd;
    private Act act;
    /**
     * The Act stopped at the last handover.
     */
    private Act previous;

    private Mode mode = Mode.ROUTINE;
    /**
     * Ticks since the last handover; reset to 0 by go and raised by one each tick.
     */
    private int modeAge;
    private final Deque<String> history = new ArrayDeque<>();

    @Nullable private Episodes.Kind lastEpisode;

    Director(Todd todd) {
        this.todd = todd;
    }

    public Mode mode() { return mode; }
    public int modeAge() { return modeAge; }
    public Act act() { return act; }
    @Nullable public Act previous() { return previous; }

    /** Hands control to the mode's default Act. For modes that need a subject. */
    public void go(Mode newMode, String why) {
        Act def = defaultAct(newMode);
        if (def == null) {
            // no default act for this mode: fall back to routine
            go(Mode.ROUTINE, new RoutineAct(todd), why + "; " + newMode + " without a target");
        } else {
            go(newMode, def, why);
        }
    }

    /**
     * The one place where an Act takes over: previous is stopped, the
     * handover line logged, the new Act started.
     */
    public void go(Mode newMode, Act next, String why) {
        // Nothing changes when f_46443_ is set on Todd's level, so a handover happens only on the
        // server side.
        if (todd.m_9236_().f_46443_) return;
        // The old Act is stopped before anything else changes, so it cannot act on the new mode's
        // state.
        if (act != null) act.stop();
        previous = act;
        if (todd.m_5803_()) todd.m_5796_();
        String line = mode + " -> " + newMode + " (" + why + ")";
        ToddFangMod.LOGGER.info("[Todd] {}", line);
        history.addFirst(todd.f_19797_ + ": " + line);
        while (history.size() > 12) history.removeLast();
        mode = newMode;
        modeAge = 0;
        act = next;
        // reset the body before the new act starts
        todd.mobility.cancel();
        todd.manner.hold(ItemStack.f_41583_);
        todd.legs.stop();
        todd.legs.crouch(false);
        todd.syncMode(newMode);
        act.start();
        lastEpisode = null;
        // modes that meet the player count as an encounter, counted on a later tick
        if (newMode.meets()) {
            // Deferred through delayed() so the count is taken after the handover has completed.
            todd.delayed(0, this::countEncounter);
        }
    }

    private void countEncounter() {
        // Without a marked player there is no bond to update.
        ServerPlayer p = todd.mark();
        if (p == null) return;
        Bond b = Bond.of(p);
        // only counted once the wait for the next encounter is below half its minimum
        if (b.pacing.toEncounter() >= Pacing.ENCOUNTER_MIN / 2) return;
        ServerLevel level = (ServerLevel) todd.m_9236_();
        // friends are scheduled with the friendly plan
        b.pacing.encountered(b.intent.phase() == Intent.Phase.FRIEND
            ? Loop.friendly(level, 2L)
            : Loop.plan(level, 2L));
        // The bond is saved back to the player so the new schedule persists.
        b.save(p);
    }

    /** Records the finished act's episode on the mark's bond. */
    private void remember(Episodes.Kind kind) {
        this.lastEpisode = kind;
        ServerPlayer p = todd.mark();
        if (p == null) return;
        Bond b = Bond.of(p);
        // Stores the episode together with a value from Loop.plan under the "episode" key.
        b.episodes.happened(kind, Loop.plan((ServerLevel) todd.m_9236_(),
                Loop.key("episode")));
        b.save(p);
        ToddFangMod.LOGGER.info("[Todd] si ricorda: {}", kind);
    }

    @Nullable public Episodes.Kind lastEpisode() { return lastEpisode; }

    void tick() {
        // The first tick starts routine, so act is never null below.
        if (act == null) go(Mode.ROUTINE, "startup");
        modeAge++;
        Mode next = act.tick();
        if (next == null) return;
        // The finished Act's episode is recorded before go() replaces it, and its own reason is
        // used for the handover log.
        if (act.episode != null) remember(act.episode);
        go(next, act.why);
    }

    /** The Act a mode starts with, or null when the mode needs a subject. */
    @Nullable
    private Act defaultAct(Mode newMode) {
        return switch (newMode) {
            case WATCH -> new WatchAct(todd);
            case FLEE -> new FleeAct(todd, null);
            case SCENE -> new SceneAct(todd);
            case TRANSFORM -> new TransformAct(todd);
            case LEAVE -> new LeaveAct(todd, false);
            case ROUTINE -> new RoutineAct(todd);
            // Modes not listed here return null, which makes go(Mode, String) fall back to
            // routine.
            default -> null;   // needs a subject
        };
    }

    public Iterable<String> history() { return history; }
}
