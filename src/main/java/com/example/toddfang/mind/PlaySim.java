/*
 * Runs eight scripted player profiles through a two-hour simulated session, one loop step per
 * simulated second, and then checks the resulting reports against pacing and ordering rules. run
 * wires one Theory, Intent, Pacing and Rng together. After the arrival second it decays the
 * theory, updates intent and advances pacing, and on each due encounter it either lets the player
 * react (non-lethal) or asks Scheme for an attempt (lethal). all builds the reports in a fixed
 * order that problems reads by index. coherence adds seeded checks of Pacing with Episodes and of
 * Intent after forgiveness, and main prints everything and exits with status 1 on any problem.
 */
package com.example.toddfang.mind;

import java.util.ArrayList;
import java.util.List;

/// Una partita senza telefono: otto profili di giocatore, due ore ciascuno.
///
/// Si simula l'intero arco - arrivo, primo incontro, diffidenza, letalita',
/// tentativi - e [#problems()] controlla i ritmi e l'ordine dei fatti.
///
/// Niente dipende dall'orologio: il tempo e' simulato, un passo al secondo.
public final class PlaySim {

    /// Durata della partita in minuti e arrivo di Todd in secondi.
    static final int MINUTES = 120;
    /**
     * Nothing before this second touches Theory, Intent or Pacing; 180 s is minute 3, the base
     * that problems uses for the first-contact window and the Intent gate.
     */
    static final int ARRIVAL_SEC = 180;

    /// Esito di una partita simulata.
    record Report(String who, int firstMin, int friendly, int beats, int minGap,
                  int waryMin, int lethalMin, int firstAttemptMin, String firstScheme,
                  int attempts, List<String> timeline) {}

    /// Un giocatore: come risponde agli incontri e che cosa fa ogni minuto.
    interface Player {
        /**
         * Called once per non-lethal encounter with n = friendly + attempts taken before the
         * counters grow, so the first meeting sees 0 and n == 1 means the second.
         */
        void encounter(Theory t, int n);

        /**
         * Called at each minute boundary, but only once met is true, so per-minute evidence never
         * starts before the first friendly encounter.
         */
        default void minute(Theory t, int min) {}
    }

    static Report run(String who, Player pl, long seed) {
        Theory t = new Theory();
        Intent in = new Intent();
        Pacing p = new Pacing();
        Rng rng = new Rng(seed);
        int talks = 0, friendly = 0, beats = 0, attempts = 0;
        // Minute markers start at -1 meaning not yet; minGap starts at Integer.MAX_VALUE so the
        // first pair of encounters sets it, and the report turns an untouched value back into -1.
        int first = -1, waryMin = -1, lethalMin = -1, firstAttempt = -1, lastEnc = -1, minGap = Integer.MAX_VALUE;
        double knownMin = 0;
        boolean met = false;
        String firstScheme = "-";
        List<String> tl = new ArrayList<>();

        // Twenty ticks per step matches the tick rate problems divides by, so each loop step
        // advances Pacing by one simulated second.
        int dtTicks = 20; // tick per secondo simulato
        for (int s = 0; s < MINUTES * 60; s++) {
            int min = s / 60;
            if (s % 60 == 0 && met) pl.minute(t, min);

            if (s >= ARRIVAL_SEC) {
                // Pacing starts lazily on the first step at or after arrival and draws from the
                // same Rng as Scheme, so any change in draw order shifts every later decision for
                // a seed.
                if (!p.started()) p.arrived(rng);
                // Theory and Intent take durations in minutes, hence 1/60 per one-second step;
                // knownMin accumulates the same way once met.
                t.decay(1.0 / 60); // un secondo, in minuti
                if (met) knownMin += 1.0 / 60; // minuti di conoscenza dal primo incontro
                // The phase is sampled before and after the update so Pacing is hastened once on
                // each transition into LETHAL, not on every lethal second.
                Intent.Phase was = in.phase();
                in.update(t, 1.0 / 60, talks, knownMin, 0);
                if (was != Intent.Phase.LETHAL && in.phase() == Intent.Phase.LETHAL) p.hasten(rng);

                p.tick(dtTicks);
                Intent.Phase ph = in.phase();
                // Records the first minute the phase is anything but FRIEND and logs the dominant
                // hypothesis; it is never cleared if the phase later returns to FRIEND.
                if (ph != Intent.Phase.FRIEND && waryMin < 0) {
                    waryMin = min;
                    tl.add(min + "' diffida (" + t.dominant() + ")");
                }
                if (ph == Intent.Phase.LETHAL && lethalMin < 0) {
                    lethalMin = min;
                    tl.add(min + "' LETALE (" + t.dominant()
                            + (t.lastGrave() == null ? "" : ", ragione " + t.lastGrave()) + ")");
                }

                // The else-if means a beat is never counted on a step where an encounter is due,
                // even one that ends in WAIT.
                if (p.encounterDue()) {
                    // first is set by any due encounter, friendly or lethal, so a profile that
                    // turns lethal early still gets a first-contact minute.
                    if (first < 0) first = min;
                    if (ph != Intent.Phase.LETHAL) {
                        // The gap is in whole minutes between friendly encounters only; attempts
                        // and waits leave lastEnc untouched.
                        if (lastEnc >= 0) minGap = Math.min(minGap, min - lastEnc);
                        lastEnc = min;
                        met = true;
                        pl.encounter(t, friendly + attempts);
                        talks++;
                        friendly++;
                        // Timeline lines begin with the minute and an apostrophe; encounterMin
                        // parses that prefix and matches "' incontro", so this wording must keep
                        // that shape.
                        tl.add(min + "' incontro: ci parla (" + ph + ", intento "
                                + Math.round(in.value() * 100) + ")");
                        p.encountered(rng);
                    } else {
                        // Letale: sceglie un agguato. Le condizioni del mondo sono schematiche,
                        // ricavate dal tempo trascorso.
                        Scheme.Situation sit = new Scheme.Situation();
                        // The world is derived from the clock. At s = 2700 (minute 45): knowsHome
                        // true, far from home since 45 % 3 == 0, not night since 45 % 20 = 5,
                        // distance 9, routeAhead true, homeSeen false.
                        sit.intent = in.value();
                        sit.theory = t;
                        sit.knowsHome = min > 30;
                        sit.playerFarFromHome = (min % 3 == 0);
                        sit.night = (s / 60) % 20 >= 11;
                        sit.knives = 5;
                        sit.distance = 9 + (s % 20);
                        sit.routeAhead = min > 40;
                        sit.homeSeen = min > 45;
                        sit.playerNearHome = !sit.playerFarFromHome;
                        // Becomes true after any earlier attempt, whatever scheme it used.
                        sit.sleepKnifeUsed = attempts > 0; // una volta soltanto

                        Scheme sc = Scheme.choose(sit, rng);
                        // WAIT counts no attempt; the due encounter is pushed back by 1800 through
                        // Pacing and the lethal branch retries when it falls due again.
                        if (sc == Scheme.WAIT) { // rimanda e riprova
                            p.postpone(1800);
                            tl.add(min + "' aspetta il momento");
                        } else {
                            attempts++;
                            if (firstAttempt < 0) {
                                firstAttempt = min;
                                firstScheme = sc.name();
                            }
                            tl.add(min + "' prova a ucciderti: " + sc);
                            // A real attempt is reported to Pacing as an encounter, the same call
                            // used after a friendly meeting.
                            p.encountered(rng);
                        }
                    }
                } else if (p.beatDue()) {
                    beats++;
                    p.beaten(rng);
                }
            }
        }
        return new Report(who, first, friendly, beats, minGap == Integer.MAX_VALUE ? -1 : minGap,
                waryMin, lethalMin, firstAttempt, firstScheme, attempts, tl);
    }

    /**
     * The order of additions is relied on by problems, which reads the list by index 0 to 7; each
     * profile has its own fixed seed so every run repeats exactly.
     */
    static List<Report> all() {
        List<Report> out = new ArrayList<>();
        // Two friendly answers every meeting, the truth on even n, and shared food only at the
        // second meeting.
        out.add(run("amico", (t, n) -> {
            t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            if (n % 2 == 0) t.observe(Theory.Evidence.TOLD_TRUTH);
            if (n == 1) t.observe(Theory.Evidence.ATE_HIS_FOOD);
        }, 11));
        out.add(run("timido (non risponde)", (t, n) -> {
            t.observe(Theory.Evidence.SILENCE);
            t.observe(Theory.Evidence.EVASIVE_ANSWER);
        }, 12));
        // An anonymous Player is used where a profile needs minute(); the lambdas only implement
        // encounter.
        out.add(run("curioso (lo fissa da lontano)", new Player() {
            public void encounter(Theory t, int n) {
                t.observe(Theory.Evidence.EVASIVE_ANSWER);
                t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            }

            public void minute(Theory t, int min) {
                if (min % 4 == 0) t.observe(Theory.Evidence.STARING);
                if (min == 30) t.observe(Theory.Evidence.SNEAKING_NEAR);
            }
        }, 13));
        // Same encounter answers as the curious profile; the difference is sneaking every 10
        // minutes and following every 15 instead of one sneak at minute 30.
        out.add(run("stalker (lo segue di nascosto)", new Player() {
            public void encounter(Theory t, int n) {
                t.observe(Theory.Evidence.EVASIVE_ANSWER);
                t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            }

            public void minute(Theory t, int min) {
                if (min % 4 == 0) t.observe(Theory.Evidence.STARING);
                if (min % 10 == 0) t.observe(Theory.Evidence.SNEAKING_NEAR);
                if (min % 15 == 0) t.observe(Theory.Evidence.FOLLOWING_ME);
            }
        }, 17));
        // Lies are caught at the second and third meetings; the three-lie variant below extends
        // this to the fourth.
        out.add(run("bugiardo (due bugie scoperte)", (t, n) -> {
            t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            if (n == 1 || n == 2) t.observe(Theory.Evidence.CAUGHT_LYING);
        }, 14));
        out.add(run("bugiardo (tre bugie scoperte)", (t, n) -> {
            t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            if (n >= 1 && n <= 3) t.observe(Theory.Evidence.CAUGHT_LYING);
        }, 18));
        out.add(run("aggressivo (lo attacca al 25')", new Player() {
            public void encounter(Theory t, int n) {
                t.observe(Theory.Evidence.RUDE_ANSWER);
            }

            // Fires only if the first friendly encounter happened before minute 25, because
            // minute() is skipped until then.
            public void minute(Theory t, int min) {
                if (min == 25) {
                    t.observe(Theory.Evidence.AIMED_AT_ME);
                    t.observe(Theory.Evidence.ATTACKED_ME);
                }
            }
        }, 15));
        out.add(run("spoiler (sa cio' che non dovrebbe)", (t, n) -> {
            t.observe(Theory.Evidence.FRIENDLY_ANSWER);
            if (n == 1) t.observe(Theory.Evidence.KNEW_THE_UNTOLD); // una volta, non sempre
        }, 16));
        return out;
    }

    /// Le sentenze: i ritmi devono stare dentro i limiti e l'ordine dei fatti deve reggere.
    static List<String> problems() {
        // Each failed rule adds one readable line; an empty list means every profile passed.
        List<String> bad = new ArrayList<>();
        for (Report r : all()) {
            // I tempi di Pacing sono in tick (20 al secondo): qui diventano minuti.
            int arrive = ARRIVAL_SEC / 60;
            // Pacing constants are ticks: divide by 20 for seconds and by 60 for minutes,
            // truncating. For a value of 3600 ticks, lo = 3 + 3 = 6; hi adds one minute to absorb
            // the truncation.
            int lo = arrive + Pacing.FIRST_CONTACT_MIN / 20 / 60;
            int hi = arrive + Pacing.FIRST_CONTACT_MAX / 20 / 60 + 1;
            if (r.firstMin() < lo || r.firstMin() > hi) {
                bad.add(r.who() + ": primo incontro al " + r.firstMin() + "' (atteso " + lo + "-" + hi + ")");
            }
            // A minGap of -1 means at most one friendly encounter and is not checked.
            if (r.minGap() >= 0 && r.minGap() < Pacing.ENCOUNTER_MIN / 20 / 60) {
                bad.add(r.who() + ": due incontri a " + r.minGap() + " minuti");
            }
            if (r.beats() < 6) {
                bad.add(r.who() + ": solo " + r.beats() + " segnali in due ore");
            }
        }

        // all() is called again below; runs are deterministic, so the second list matches the one
        // checked above.
        bad.addAll(coherence());

        // La linea amichevole: nessuno dei profili sereni deve vedere il coltello.
        List<Report> rs = all();
        // These indices follow the insertion order in all.
        Report amico = rs.get(0), timido = rs.get(1), curioso = rs.get(2), stalker = rs.get(3),
                bugiardo2 = rs.get(4), bugiardo3 = rs.get(5), aggressivo = rs.get(6), spoiler = rs.get(7);
        for (Report r : List.of(amico, timido, curioso, bugiardo2)) {
            if (r.lethalMin() >= 0) bad.add(r.who() + ": diventa letale al " + r.lethalMin() + "'");
        }
        if (amico.friendly() < 5) bad.add("amico: solo " + amico.friendly() + " incontri in due ore");
        if (amico.waryMin() >= 0) bad.add("amico: diffida al " + amico.waryMin() + "'");
        if (timido.waryMin() < 0) bad.add("timido: mai diffidente in due ore di silenzi");

        // La prova piu' leggera: due bugie scoperte, la diffidenza arriva entro pochi minuti.
        int firstLie = encounterMin(bugiardo2, 1); // 0-based
        // Passes only if wariness starts 0 to 8 minutes after that lie; a missing encounter or a
        // waryMin of -1 fails, since -1 is below any firstLie.
        if (firstLie < 0 || bugiardo2.waryMin() < firstLie || bugiardo2.waryMin() > firstLie + 8) {
            bad.add("bugiardo (due): prima bugia al " + firstLie + "', diffida al "
                    + bugiardo2.waryMin() + "' (atteso entro 8 minuti)");
        }
        // Lo stalker e' lento: niente letalita' prima di un'ora.
        if (stalker.lethalMin() >= 0 && stalker.lethalMin() < 60) {
            bad.add("stalker: letale gia' al " + stalker.lethalMin() + "' (deve essere lento)");
        }

        // Tre bugie portano alla letalita', ma non prima del cancello di Intent.
        if (bugiardo3.lethalMin() < 0) {
            bad.add("bugiardo (tre): mai letale in due ore");
        } else if (bugiardo3.lethalMin()
                < ARRIVAL_SEC / 60.0 + Intent.MIN_MINUTES) {
            bad.add("bugiardo (tre): letale prima del cancello (" + bugiardo3.lethalMin() + "')");
        }
        // L'aggressione rende letale subito, senza ritardo.
        if (aggressivo.lethalMin() < 25 || aggressivo.lethalMin() > 26) {
            bad.add("aggressivo: letale al " + aggressivo.lethalMin() + "' (atteso subito, 25')");
        }
        if (spoiler.lethalMin() < 0) bad.add("spoiler: mai letale");

        // Quando Todd e' letale, prova davvero a colpirti entro pochi minuti.
        for (Report r : List.of(stalker, bugiardo3, aggressivo, spoiler)) {
            // Each lethal profile must make a non-WAIT attempt within 4 minutes of turning lethal;
            // never attempting also fails.
            if (r.lethalMin() >= 0
                    && (r.firstAttemptMin() < 0 || r.firstAttemptMin() - r.lethalMin() > 4)) {
                bad.add(r.who() + ": letale al " + r.lethalMin() + "' ma il primo tentativo e' "
                        + (r.firstAttemptMin() < 0 ? "mai" : "al " + r.firstAttemptMin() + "'"));
            }
        }

        return bad;
    }

    /// Coerenza fra memoria, ritmo e intento: dopo un agguato scoperto non si riparla subito
    /// e non lo si scorda; la prova della morte parte da letale e, perdonato, non ci torna.
    static List<String> coherence() {
        List<String> bad = new ArrayList<>();

        // Forty seeds exercise Pacing and Episodes without Theory or Intent; Pacing starts at
        // second 0 here, with no arrival delay.
        for (long seed = 1; seed <= 40; seed++) {
            Rng rng = new Rng(seed);
            Pacing p = new Pacing();
            Episodes ep = new Episodes();
            p.arrived(rng);
            int blownAt = -1, nextAfter = -1;
            for (int s = 0; s < MINUTES * 60; s++) {
                p.tick(20);
                ep.tick(20);
                // The ambush is blown at second 1800, minute 30, before that step's encounter
                // check.
                if (s == 30 * 60) { // agguato scoperto al minuto 30
                    ep.happened(Episodes.Kind.AMBUSH_BLOWN, rng);
                    blownAt = s;
                }
                if (p.encounterDue()) {
                    // While Episodes keeps Todd away, the encounter is pushed back by 1200 and the
                    // step is skipped without counting it.
                    if (ep.keepsAway(false)) { // il ricordo dell'agguato lo tiene lontano
                        p.postpone(1200);
                        continue;
                    }
                    // nextAfter is the first encounter that actually happens after the blown
                    // ambush; it fails if it comes within 480 seconds.
                    if (blownAt >= 0 && nextAfter < 0) nextAfter = s;
                    p.encountered(rng);
                }
            }
            if (nextAfter >= 0 && nextAfter - blownAt < 8 * 60) {
                bad.add("seme " + seed + ": ti riparla " + (nextAfter - blownAt) + " s dopo l'agguato scoperto");
            }
            // Two hours later the episode must still be returned by unspoken(), otherwise it
            // counts as forgotten.
            if (ep.unspoken() == null) bad.add("seme " + seed + ": si e' scordato dell'agguato");
        }

        // Cinque prove di cose non dette: letale. Perdonato e azzerato, non deve tornarci.
        {
            Theory t = new Theory();
            Intent in = new Intent();
            // Five observations in one update with six talks and 120 known minutes must reach
            // LETHAL directly.
            for (int i = 0; i < 5; i++) t.observe(Theory.Evidence.KNEW_THE_UNTOLD);
            in.update(t, 1.0, 6, 120.0, 0);
            if (in.phase() != Intent.Phase.LETHAL) bad.add("la prova della morte normale non parte da letale");
            t.forgive();
            // After forgiving the theory and zeroing intent, 120 one-minute decay-and-update steps
            // must never bring back LETHAL; the first relapse stops the loop.
            in.set(0.0);
            for (int m = 0; m < 120; m++) {
                t.decay(1.0);
                in.update(t, 1.0, 6, 120.0, 0);
                if (in.phase() == Intent.Phase.LETHAL) {
                    bad.add("morto senza RBD: al " + m + "' e' di nuovo letale");
                    break;
                }
            }
        }

        return bad;
    }

    /**
     * k counts down on each matching line, so k = 0 returns the first friendly encounter; lethal
     * lines never match "' incontro".
     */
    private static int encounterMin(Report r, int k) { // minuto del (k+1)-esimo incontro amichevole
        for (String l : r.timeline()) {
            if (l.contains("' incontro") && k-- == 0) return Integer.parseInt(l.substring(0, l.indexOf("'")));
        }
        return -1;
    }

    public static void main(String[] args) {
        // Any command-line argument also prints each timeline.
        for (Report r : all()) print(r, args.length > 0);
        List<String> bad = problems();
        bad.forEach(b -> System.out.println("PROBLEMA: " + b));
        // A non-zero exit lets a build or script treat any broken rule as failure.
        if (!bad.isEmpty()) System.exit(1);
    }

    static void print(Report r, boolean timeline) {
        System.out.printf(
                "  %-36s primo %3d' | incontri %2d (min %2d' fra uno e l'altro) | segnali %2d | diffida %4s | letale %4s | tentativi %d (primo %s %s)%n",
                r.who(), r.firstMin(), r.friendly(), r.minGap(), r.beats(),
                minuteOrNever(r.waryMin()), minuteOrNever(r.lethalMin()), r.attempts(), minuteOrNever(r.firstAttemptMin()), r.firstScheme());
        if (timeline) r.timeline().forEach(l -> System.out.println("      " + l));
    }

    /**
     * Turns the -1 sentinel into "mai" so never-happened events read clearly in the table.
     */
    private static String minuteOrNever(int v) {
        return v < 0 ? "mai" : v + "'";
    }

    private PlaySim() {
    }
}
