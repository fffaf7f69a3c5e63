/*
 * Decides what happens when Todd takes a killing blow, purely from its arguments. Any
 * disqualifying flag means death; otherwise a PREDATOR or MONSTER dominant hypothesis leads to
 * WEREWOLF and anything else to FAKE_DEATH. Two global switches can then redirect a disabled
 * outcome to the other one or to death.
 */
package com.example.toddfang.mind;

/// Che cosa succede quando Todd riceve un colpo mortale: muore, diventa lupo mannaro
/// o finge la morte. Puro: nessun caso, decide solo dagli argomenti.
public final class Survival {

    // --- Interruttori degli esiti ---
    /// Abilita l'esito lupo mannaro.
    public static boolean wolf = true;
    /// Abilita l'esito morte apparente.
    public static boolean fakeDeath = true;

    private Survival() {
    }

    public enum Outcome {
        /// muore davvero
        DIES,
        /// sopravvive come lupo mannaro
        WEREWOLF,
        /// finge la morte
        FAKE_DEATH
    }

    /// Sceglie l'esito. Muore se una qualunque delle condizioni è vera; altrimenti
    /// l'ipotesi dominante decide fra lupo mannaro e morte apparente.
    public static Outcome decide(boolean isWolf, boolean bandaged, boolean saveUsed,
                                 boolean unstoppable, boolean creativeKiller, Theory.Hyp dominant) {
        if (isWolf || bandaged || saveUsed || unstoppable || creativeKiller) return Outcome.DIES;
        Outcome o = dominant == Theory.Hyp.PREDATOR || dominant == Theory.Hyp.MONSTER
                ? Outcome.WEREWOLF
                : Outcome.FAKE_DEATH;
        // Un esito spento lascia il posto all'altro, se è acceso.
        if (o == Outcome.WEREWOLF && !wolf) o = fakeDeath ? Outcome.FAKE_DEATH : Outcome.DIES;
        // Runs after the werewolf check, so with both switches off a PREDATOR ends as DIES; with
        // only fakeDeath off, a HARMLESS or null dominant dies instead of turning wolf.
        if (o == Outcome.FAKE_DEATH && !fakeDeath) o = wolf && dominant != Theory.Hyp.HARMLESS ? Outcome.WEREWOLF : Outcome.DIES;
        return o;
    }
}
