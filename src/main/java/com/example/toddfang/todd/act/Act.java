/*
 * Base for Todd's behaviours. A caller starts an act, then calls `tick` until it returns a Mode,
 * and ends it with `stop`. Subclasses implement only `step` and end it through `done`, which
 * records `why` and an optional episode on the act for whoever reads them afterwards.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

/** Una unità di comportamento col suo ciclo di vita. tick() → Mode = passa a quella modalità,
 *  null = resta nell'atto. why spiega il motivo della fine.
 */
public abstract class Act {

    protected final Todd todd;
    /**
     * `age` is raised before every `step`, so the first `step` sees age 1, and the timeouts in
     * subclasses count calls to `tick`.
     */
    protected int age;
    public String why = "fine";

    /** Episodio da ricordare alla fine dell'atto, se c'è. */
    @Nullable
    public Episodes.Kind episode;

    protected Act(Todd todd) {
        this.todd = todd;
    }

    public void start() {}

    @Nullable
    protected abstract Mode step();

    /** Incrementa age e delega a step(). */
    @Nullable
    public final Mode tick() {
        age++;
        return step();
    }

    public void stop() {}

    /** true se l'atto va svolto senza farsi vedere (abilita il velo). */
    public boolean hidden() {
        return false;
    }

    public String describe() {
        return "";
    }

    /**
     * Returns `next` unchanged, so subclasses can end with `return done(...)` and leave the reason
     * on the act at the same time.
     */
    protected Mode done(Mode next, String reason) {
        this.why = reason;
        return next;
    }

    /**
     * Sets the episode first, then delegates, so `why` is set in both overloads.
     */
    protected Mode done(Mode next, String reason, Episodes.Kind ep) {
        this.episode = ep;
        return done(next, reason);
    }

    @Nullable
    public String doing() {
        return null;
    }
}
