/*
 * Chooses the kind of murder attempt from a snapshot of conditions, separate from carrying it out.
 * pick walks a fixed priority ladder over the Situation fields, returning the first rung whose
 * conditions hold and drawing random numbers only on chance-gated rungs. choose then filters the
 * result through mutable global switches shared by every caller, falling back to BACKSTAB, then
 * OPEN_HUNT, then WAIT. WAIT means not now, and the caller decides when to ask again.
 */
package com.example.toddfang.mind;

/// La scelta tattica del tentativo di assassinio, separata dall'esecuzione.
///
/// Ogni scheme ha un interruttore statico qui sotto: spento, quel tipo di tentativo
/// non viene mai scelto e [#choose] ripiega su un altro.
public enum Scheme {
    WAIT,
    BACKSTAB,
    SLEEP_KNIFE,
    HOME_AMBUSH,
    OPEN_HUNT,
    AFTER_VICTORY,
    /// Agguato lungo la via del giocatore.
    ROUTE_AMBUSH,
    /// Attacco nel sonno, vicino a casa, di notte.
    SLEEP_ATTACK,
    /// Incendio della casa mentre il giocatore è lontano.
    ARSON;

    // --- Interruttori: ognuno spegne un tipo di tentativo ---
    /// colpo alle spalle
    public static boolean backstab = true;
    /// coltello nel sonno
    public static boolean sleepKnife = true;
    /// agguato in casa
    public static boolean homeAmbush = true;
    /// agguato lungo la via
    public static boolean routeAmbush = true;
    /// attacco nel sonno
    public static boolean sleepAttack = true;
    /// attacco dopo una grossa uccisione
    public static boolean afterVictory = true;
    /// caccia allo scoperto
    public static boolean openHunt = true;
    /// incendio
    public static boolean arson = true;

    /// Probabilità del coltello nel sonno quando le condizioni lo consentono.
    public static double sleepKnifeChance = 0.20;

    /// Le condizioni in cui si sceglie il tentativo.
    public static final class Situation {
        public double intent;            // 0..1, da Intent
        public Theory theory;            // la teoria su chi è il giocatore
        public boolean witnesses;        // qualcuno lo vede: il colpo non si fa
        public boolean playerWeak;       // il giocatore è debole
        public boolean playerStrong;     // il giocatore è forte
        public boolean seesTodd;         // il giocatore lo sta guardando
        public boolean knowsHome;        // sa dove dorme il giocatore
        public boolean playerFarFromHome;// il giocatore è lontano da casa
        public boolean night;            // è notte
        public boolean recentBigKill;    // ha appena fatto una grossa uccisione
        public boolean sleepKnifeUsed;   // il coltello nel sonno è già stato usato
        public int knives;               // coltelli a disposizione
        /**
         * Compared against 10 for AFTER_VICTORY and against 9 to 18 for SLEEP_KNIFE.
         */
        public double distance;          // distanza dal giocatore
        public boolean routeAhead;       // c'è un punto lungo la via buono per un agguato
        public boolean homeSeen;         // ha visto la casa del giocatore
        public boolean playerNearHome;   // il giocatore è vicino a casa
        public boolean arsonReady;       // l'incendio è pronto
    }

    /// Sceglie la tecnica. Pura: il caso viene dall'esterno.
    public static Scheme choose(Situation s, Rng rng) {
        Scheme c = pick(s, rng);
        // The fallback ignores the Situation: with sleepKnife off, a picked SLEEP_KNIFE becomes
        // BACKSTAB if that is on, else OPEN_HUNT, else WAIT.
        return allowed(c) ? c : (allowed(BACKSTAB) ? BACKSTAB : allowed(OPEN_HUNT) ? OPEN_HUNT : WAIT);
    }

    /// L'interruttore: gli scheme spenti non vengono scelti.
    static boolean allowed(Scheme c) {
        // The switch covers every constant, so adding a Scheme requires a case here.
        return switch (c) {
            case WAIT -> true; // l'attesa è sempre ammessa
            case BACKSTAB -> backstab;
            case SLEEP_KNIFE -> sleepKnife;
            case HOME_AMBUSH -> homeAmbush;
            case OPEN_HUNT -> openHunt;
            case AFTER_VICTORY -> afterVictory;
            case ROUTE_AMBUSH -> routeAmbush;
            case SLEEP_ATTACK -> sleepAttack;
            case ARSON -> arson;
        };
    }

    private static Scheme pick(Situation s, Rng rng) {
        // This check comes first so low intent never consumes a random draw.
        if (s.intent < Intent.LETHAL_FROM) return WAIT; // non è ancora abbastanza deciso: aspetta

        // Con testimoni non colpisce.
        if (s.witnesses) return WAIT;

        // Subito dopo una grossa uccisione, se è vicino, colpisce ancora.
        if (s.recentBigKill && s.distance < 10) return AFTER_VICTORY;

        // Con un giocatore debole, o se è disperato e il giocatore non è forte, caccia allo scoperto.
        boolean desperate = s.intent > 0.85;
        // Desperation is intent above 0.85; a weak player triggers the open hunt at any intent
        // from 0.55.
        if (s.playerWeak || (desperate && !s.playerStrong)) {
            return OPEN_HUNT;
        }

        // Il coltello nel sonno: una volta sola, non visto, a distanza media.
        if (!s.sleepKnifeUsed && s.knives > 0 && !s.seesTodd && s.distance >= 9 && s.distance <= 18
                && rng.chance(sleepKnifeChance)) return SLEEP_KNIFE;

        // Di notte, con il giocatore vicino a una casa che ha visto: attacco nel sonno.
        if (s.homeSeen && s.playerNearHome && s.night && rng.chance(0.6)) return SLEEP_ATTACK;

        // Di notte, con il giocatore lontano da una casa che conosce: agguato in casa.
        if (s.knowsHome && s.playerFarFromHome && s.night && rng.chance(0.35)) return HOME_AMBUSH;

        // Each chance call runs only when the conditions before it in its && chain hold, so the
        // number of draws per choice varies with the Situation.
        if (s.knowsHome && s.playerFarFromHome && s.arsonReady && !s.seesTodd && rng.chance(0.12)) return ARSON;

        // L'agguato lungo la via, se il giocatore non lo sta guardando.
        if (s.routeAhead && !s.seesTodd && rng.chance(0.45)) return ROUTE_AMBUSH;

        // A MONSTER-dominant theory gives BACKSTAB with no draw, ahead of the playerStrong rule; a
        // null theory skips this rung.
        if (s.theory != null && s.theory.dominant() == Theory.Hyp.MONSTER) return BACKSTAB; // contro un mostro, alle spalle

        // Con un giocatore forte colpisce alle spalle o aspetta.
        if (s.playerStrong) return rng.chance(0.75) ? BACKSTAB : WAIT;

        // Reached only when no earlier rung fired: 65% BACKSTAB, otherwise OPEN_HUNT.
        return rng.chance(0.65) ? BACKSTAB : OPEN_HUNT;
    }
}
