/*
 * Runs a self-test of Todd's mind from main: each check builds fresh Theory, Intent, Pacing,
 * Scheme, Sight, Habits or Flight objects, drives them with scripted evidence or time, and passes
 * the verdict and a failure message to check. Outcomes go into the static counter and failure
 * list, which main reads once every check has run. Problem lists from TalkCheck, ShelterLayout and
 * PlaySim are turned into failures the same way, and the PlaySim reports are printed along the
 * way. Any failure makes the process print every message and exit with status 1.
 */
package com.example.toddfang.mind;

import com.example.toddfang.client.FearMath;
import com.example.toddfang.talk.TalkCheck;
import com.example.toddfang.todd.Manner;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Veil;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.ShelterLayout;
import com.example.toddfang.world.Truth;
import com.rezero.authcore.talk.Pages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Self-check della mente di Todd, da lanciare con main: stampa i controlli falliti
 * ed esce con 1 se ce n'e' almeno uno.
 */
public final class MindCheck {

    /**
     * Messages of failed checks, in the order they ran; shared by every check and read only by
     * main at the end, so running the checks a second time in one JVM would add to it.
     */
    private static final List<String> FAILS = new ArrayList<>();
    /**
     * Number of checks that passed; it appears only in the final summary lines.
     */
    private static int passed;

    /**
     * The checks run in a fixed order, but each one builds its own objects, so no check's result
     * depends on an earlier one.
     */
    public static void main(String[] args) {
        oneTalkNeverKills();
        rudeOneTalkStillGated();
        attackIsHardEvidence();
        slowBurnReachesLethal();
        rampIsSlow();
        idleNeverDriftsDark();
        slipsAreHard();
        pacingRhythm();
        pacingSurvivesRewind();
        schemeNeedsSolitude();
        schemeSleepKnifeRare();
        survivalDecidedByTheory();
        factSlips();
        rngDeterministic();
        pagesShort();
        habitsLearnTheRoad();
        habitsHumbleWithoutData();
        habitsSurviveSave();
        habitsForgetTheLeast();
        habitsFollowTheNewRoad();
        reticentNeverKills();
        liesAddUp();
        friendlySpamDiminishes();
        reassuranceCalms();
        graveFromRepetition();
        theorySavesReasons();
        benefitOfTheDoubt();
        sleepAttackOnlyAtNightAtHome();
        heartFollowsTheRealDistance();
        normalDeathForgives();
        everyPieceCanBeMade();
        friendlyLinesFollowTheScript();
        memoryAndExits();
        sightTakesTime();
        sightFrontBeatsSide();
        sightForgetsAndLocks();
        flightFollowsTheCorridor();
        flightOpenFieldAhead();
        // The external validators return their problems as strings; each problem becomes one
        // failure, labelled with its area.
        for (String problem : TalkCheck.problems()) check(false, "dialoghi: " + problem);
        for (String problem : ShelterLayout.problems()) check(false, "tenda: " + problem);
        System.out.println("Giocabilita' (2 ore di partita, sei giocatori; la cronologia: java ... mind.PlaySim -v):");
        // Every PlaySim report is printed whatever its outcome; only PlaySim.problems() decides
        // whether the run fails.
        for (PlaySim.Report r : PlaySim.all()) PlaySim.print(r, false);
        for (String problem : PlaySim.problems()) check(false, "giocabilita': " + problem);

        check(true, "dialoghi");
        // With at least one failure, every message and the counts are printed, and exit status 1
        // signals the failure to the caller.
        if (!FAILS.isEmpty()) {
            FAILS.forEach(f -> System.out.println("FALLITO: " + f));
            System.out.println(passed + " ok, " + FAILS.size() + " falliti");
            System.exit(1);
        }
        System.out.println("Self-check della mente di Todd: tutto a posto (" + passed + " controlli).");
    }

    /**
     * A passing check is only counted; a failing one keeps its message, which main prints later.
     */
    private static void check(boolean ok, String what) {
        if (ok) passed++;
        else FAILS.add(what);
    }

    /** Simula minuti di gioco: ogni minuto osserva la prova, fa decadere la teoria e aggiorna l'intento. */
    private static void live(Theory t, Intent in, double minutes, int talks, double knownFrom,
                             Theory.Evidence every, int perMinute) {
        // Each pass is one game minute, in a fixed order: add perMinute copies of the evidence,
        // let one minute of decay act on the theory, then update the intent from the decayed
        // theory. A null evidence means minutes with no evidence at all; the guard keeps null from
        // being observed. Because m is an int compared with a double, a fractional minutes value
        // rounds up to the next whole minute. The fourth argument of update grows by one per
        // minute, starting from knownFrom.
        for (int m = 0; m < minutes; m++) {
            for (int k = 0; every != null && k < perMinute; k++) t.observe(every);
            t.decay(1.0);
            in.update(t, 1.0, talks, knownFrom + m, 0);
        }
    }

    // ————————————————————————————————————————————————————————————————
    // I controlli.
    // ————————————————————————————————————————————————————————————————

    /** Una chiacchierata, sei evasioni, e poi due ore di sguardi: non e' letale. */
    static void oneTalkNeverKills() {
        Theory t = new Theory();
        Intent in = new Intent();
        // A single talk's worth of soft evidence (six evasions and one silence) comes first; then
        // two hours of staring, two per minute, must still leave Intent short of LETHAL.
        for (int i = 0; i < 6; i++) t.observe(Theory.Evidence.EVASIVE_ANSWER);
        t.observe(Theory.Evidence.SILENCE);
        live(t, in, 120.0, 1, 0.0, Theory.Evidence.STARING, 2);
        check(in.phase() != Intent.Phase.LETHAL,
                "una chiacchierata + due ore di sguardi -> letale (" + in.value() + ")");
    }

    /** Anche maleducato e armato al primo contatto resta sotto il cancello. */
    static void rudeOneTalkStillGated() {
        Theory t = new Theory();
        Intent in = new Intent();
        for (int i = 0; i < 8; i++) t.observe(Theory.Evidence.RUDE_ANSWER);
        live(t, in, 10.0, 1, 0.0, Theory.Evidence.WEAPON_OUT_NEAR, 3);
        // With one talk the intent must stay at or below 0.5; the extra 1e-9 only absorbs
        // floating-point rounding.
        check(in.value() <= 0.500000001,
                "risposte maleducate e arma in mano al primo incontro superano il cancello");
    }

    /** Attaccarlo e' una prova dura: letale subito. */
    static void attackIsHardEvidence() {
        Theory t = new Theory();
        Intent in = new Intent();
        t.observe(Theory.Evidence.ATTACKED_ME);
        t.observe(Theory.Evidence.ATTACKED_ME);
        // Two ATTACKED_ME and a single update over 0.05 minutes with zero talks must already reach
        // LETHAL, so hard evidence has to bypass both the talk gate and the rise ramp.
        in.update(t, 0.05, 0, 0.0, 0);
        check(in.phase() == Intent.Phase.LETHAL,
                "attaccarlo non lo rende letale subito (" + in.value() + ")");
    }

    /** Seguirlo per un'ora dopo tre chiacchierate: letale. */
    static void slowBurnReachesLethal() {
        Theory t = new Theory();
        Intent in = new Intent();
        // Three talks and a knownFrom of 30 are passed, so the one-talk gate does not apply; an
        // hour of being followed twice a minute must reach LETHAL.
        live(t, in, 60.0, 3, 30.0, Theory.Evidence.FOLLOWING_ME, 2);
        check(in.phase() == Intent.Phase.LETHAL,
                "un'ora a seguirlo dopo tre chiacchierate non lo rende letale (" + in.value() + ")");
    }

    /** L'intento non sale piu' della rampa: trenta prove non bastano a superarla in cinque minuti. */
    static void rampIsSlow() {
        Theory t = new Theory();
        Intent in = new Intent();
        for (int i = 0; i < 30; i++) t.observe(Theory.Evidence.FOLLOWING_ME);
        // All thirty observations arrive before the single five-minute update, so only the rise
        // rate can hold the value down: it may not exceed 5 × RISE_PER_MIN, plus a rounding
        // margin.
        in.update(t, 5.0, 3, 60.0, 0);
        check(in.value() <= 5.0 * Intent.RISE_PER_MIN + 1e-9,
                "l'intento sale piu' della rampa in 5 minuti (" + in.value() + ")");
    }

    /** Dieci ore senza alcuna prova: resta amico e la teoria resta HARMLESS. */
    static void idleNeverDriftsDark() {
        Theory t = new Theory();
        Intent in = new Intent();
        // Ten idle hours with no evidence at all: live skips observe because the evidence is null,
        // so only decay and updates run.
        live(t, in, 600.0, 5, 100.0, null, 0);
        check(in.phase() == Intent.Phase.FRIEND, "10 ore senza prove: non e' piu' amico");
        check(t.dominant() == Theory.Hyp.HARMLESS, "10 ore senza prove: la teoria dominante non e' HARMLESS");
        // Col tempo il sospetto torna alla sua base.
        Theory s = new Theory();
        // Ten FOLLOWING_ME push SPY up; 600 minutes of decay must bring it back within 1e-6 of
        // 0.05, the baseline this check expects.
        for (int i = 0; i < 10; i++) s.observe(Theory.Evidence.FOLLOWING_ME);
        s.decay(600.0);
        check(Math.abs(s.get(Theory.Hyp.SPY) - 0.05) < 1e-6,
                "il sospetto non torna alla base col tempo");
        // Il profilo si deve poter stampare.
        try {
            // describe() runs inside a try block so that an exception thrown while formatting
            // becomes a reported failure instead of stopping the remaining checks.
            check(s.describe().contains("SPY="), "describe() non nomina SPY");
        } catch (RuntimeException e) {
            check(false, "describe() lancia " + e);
        }
    }

    /** Sapere l'indicibile pesa: mostro o spia, e non piu' amico. */
    static void slipsAreHard() {
        Theory t = new Theory();
        Intent in = new Intent();
        // One KNEW_THE_UNTOLD on its own must make MONSTER or SPY the leading hypothesis.
        t.observe(Theory.Evidence.KNEW_THE_UNTOLD);
        check(t.dominant() == Theory.Hyp.MONSTER || t.dominant() == Theory.Hyp.SPY,
                "sapere l'indicibile non ti rende mostro/spia");
        // A single short update (0.05 minutes, no talks) must already move the intent out of
        // FRIEND.
        in.update(t, 0.05, 0, 1.0, 0);
        check(in.phase() != Intent.Phase.FRIEND, "sapere l'indicibile lo lascia amico");
    }

    /** Il ritmo degli incontri: primo contatto nella finestra, da sei a nove incontri in due ore. */
    static void pacingRhythm() {
        // A fixed seed makes the random encounter schedule repeat exactly, so the 6-9 range is
        // tested against one known sequence.
        Pacing p = new Pacing();
        Rng r = new Rng(7L);
        // arrived must place the first encounter within [FIRST_CONTACT_MIN, FIRST_CONTACT_MAX]
        // before any ticks have passed.
        p.arrived(r);
        check(p.toEncounter() >= Pacing.FIRST_CONTACT_MIN
                && p.toEncounter() <= Pacing.FIRST_CONTACT_MAX, "primo contatto fuori finestra");
        int encounters = 0;
        int tick;
        // 72000 × 2 ticks covers the two hours the method doc promises, in steps of 20; each due
        // encounter is counted and then rescheduled with encountered, which also draws from the
        // same Rng.
        for (tick = 0; tick < 72000 * 2; tick += 20) {
            p.tick(20);
            if (p.encounterDue()) {
                encounters++;
                p.encountered(r);
            }
        }
        check(encounters >= 6 && encounters <= 9,
                "in due ore gli incontri sono " + encounters + " (attesi 6-9)");
    }

    /** Il clock attraversa il rewind: non torna scaduto quello che era appena avvenuto. */
    static void pacingSurvivesRewind() {
        Pacing p = new Pacing();
        Rng r = new Rng(3L);
        // encountered schedules the next encounter; save then captures the clock, and the check
        // treats snap[0] as the time left before the encounter.
        p.encountered(r);
        long[] snap = p.save();
        // Ticking the original for 400 × 20 = 8000 ticks must not change the snapshot: loading it
        // into a fresh Pacing has to restore a pending encounter with exactly snap[0] remaining.
        for (int i = 0; i < 400; i++) p.tick(20);
        Pacing back = new Pacing();
        back.load(snap);
        check(!back.encounterDue() && back.toEncounter() == snap[0],
                "dopo il rewind l'incontro risulta scaduto");
    }

    static Scheme.Situation lethal() {
        // A situation the schemes treat as killing-ready: intent 0.70, five knives, 12 blocks
        // away, a fresh theory, and every other field at its default (no witness, not night, no
        // home). Each call returns a new object, so a check that changes the fields does not
        // affect the others.
        Scheme.Situation s = new Scheme.Situation();
        s.intent = 0.70;
        s.theory = new Theory();
        s.knives = 5;
        s.distance = 12.0;
        return s;
    }

    /** Con un testimone, o da diffidente, aspetta. */
    static void schemeNeedsSolitude() {
        Scheme.Situation s = lethal();
        s.witnesses = true;
        // Each choose gets a new Rng(1), so both calls make the same random draws and only the
        // changed field can change the answer.
        check(Scheme.choose(s, new Rng(1L)) == Scheme.WAIT, "con un testimone colpisce lo stesso");
        s.witnesses = false;
        s.intent = 0.40;
        // The only change from the killing-ready situation is intent dropping from 0.70 to 0.40,
        // which must be enough to make choose return WAIT.
        check(Scheme.choose(s, new Rng(1L)) == Scheme.WAIT, "da diffidente sceglie un piano letale");
    }

    /** Il sonnifero e' poco frequente, e mai due volte nello stesso loop. */
    static void schemeSleepKnifeRare() {
        int sleep = 0;
        // Seeds 0 to 1999 give 2000 independent draws; the accepted band of 200-600 (10-30%)
        // allows for spread around the roughly 20% the message expects.
        for (int i = 0; i < 2000; i++) {
            if (Scheme.choose(lethal(), new Rng(i)) == Scheme.SLEEP_KNIFE) sleep++;
        }
        check(sleep > 200 && sleep < 600,
                "il sonnifero esce " + sleep + "/2000 volte (atteso ~20%)");
        Scheme.Situation used = lethal();
        used.sleepKnifeUsed = true;
        boolean again = false;
        // Once sleepKnifeUsed is set, none of 500 seeds may choose SLEEP_KNIFE again; a single hit
        // sets the flag for good.
        for (int i = 0; i < 500; i++) again |= Scheme.choose(used, new Rng(i)) == Scheme.SLEEP_KNIFE;
        check(!again, "il sonnifero esce due volte nello stesso loop");
    }

    /** La salvezza la decide la teoria, e ce n'e' una sola per loop. */
    static void survivalDecidedByTheory() {
        // With every flag false, the dominant hypothesis alone picks the outcome: MONSTER gives
        // WEREWOLF, HARMLESS gives FAKE_DEATH.
        check(Survival.decide(false, false, false, false, false, Theory.Hyp.MONSTER)
                == Survival.Outcome.WEREWOLF, "mostro -> non lupo");
        check(Survival.decide(false, false, false, false, false, Theory.Hyp.HARMLESS)
                == Survival.Outcome.FAKE_DEATH, "innocuo -> non finta morte");
        // Setting the third flag, or the first, must turn the MONSTER case into DIES, whatever the
        // theory says.
        check(Survival.decide(false, false, true, false, false, Theory.Hyp.MONSTER)
                == Survival.Outcome.DIES, "seconda salvezza nello stesso loop");
        check(Survival.decide(true, false, false, false, false, Theory.Hyp.MONSTER)
                == Survival.Outcome.DIES, "il lupo si salva");
    }

    /** Le gaffe possibili: i fatti saputi una volta e non piu' adesso. */
    static void factSlips() {
        // Facts are bit flags; a slip is a fact in ever that is no longer in now. Example: ever =
        // KATYA|NAME and now = NAME leave just the KATYA bit.
        int ever = Fact.KATYA.bit() | Fact.NAME.bit();
        int now = Fact.NAME.bit();
        check(Fact.slips(ever, now) == Fact.KATYA.bit(), "le gaffe possibili sono sbagliate");
    }

    /** Stesso seme, stesso caso; semi diversi, casi diversi. */
    static void rngDeterministic() {
        // Two generators built from the same seed pair must produce the same 50 values; changing
        // only the second argument from 1000 to 1001 must change the first value.
        Rng a = Rng.of(42L, 1000L);
        Rng b = Rng.of(42L, 1000L);
        boolean same = true;
        for (int i = 0; i < 50; i++) same &= a.nextLong() == b.nextLong();
        check(same, "lo stesso seme non da' lo stesso caso");
        check(Rng.of(42L, 1000L).nextLong() != Rng.of(42L, 1001L).nextLong(),
                "semi diversi danno lo stesso caso");
    }

    /**
     * Il copione delle battute: deterministico, mai la stessa due volte di fila,
     * un giro le dice tutte, e togliere una battuta non rimescola le altre.
     *
     * @see Loop#script
     */
    static void friendlyLinesFollowTheScript() {
        String[] pool = {"a", "b", "c", "d", "e"};
        // The pool, seed and key stay fixed, so every call that follows differs only in the index
        // n.
        long seed = 0x3039L, key = Loop.key("greet");
        Set<String> round = new HashSet<>();
        String last = null;
        boolean same = true, repeats = false;
        // Three full rounds of the pool are walked: each nth result is compared with a second call
        // using the same arguments (determinism), with the previous line (no immediate repeat),
        // and, during the first round, collected to confirm that five calls produce all five
        // lines.
        for (int n = 0; n < 3 * pool.length; n++) {
            String one = Loop.nth(pool, seed, key, n);
            same &= one.equals(Loop.nth(pool, seed, key, n));
            repeats |= one.equals(last);
            if (n < pool.length) round.add(one);
            last = one;
        }
        check(same, "il copione cambia fra un loop e l'altro");
        check(!repeats, "la stessa battuta due volte di fila");
        check(round.size() == pool.length, "un giro del copione non dice tutte le battute");
        // Two separately built script generators with the same arguments must give the same first
        // value.
        check(Loop.script(seed, key, 3L).nextLong() == Loop.script(seed, key, 3L).nextLong(),
                "il copione non e' deterministico");
        // Un copione con una battuta in meno non passa il suo posto alle altre.
        String[] shorter = {"a", "b", "d", "e"};
        List<String> full = new ArrayList<>(), part = new ArrayList<>();
        // Stability when a line is removed: take one round of the full pool, delete "c" from it,
        // and it must equal one round of the shorter pool. For example, if the full round were
        // d,a,c,e,b, the shorter pool would have to give d,a,e,b.
        for (int n = 0; n < pool.length; n++) full.add(Loop.nth(pool, seed, key, n));
        for (int n = 0; n < shorter.length; n++) part.add(Loop.nth(shorter, seed, key, n));
        full.remove("c");
        check(full.equals(part), "togliere una battuta rimescola le altre");
    }

    /** Ogni pezzo si fabbrica partendo da zero, senza mai andare sotto zero. */
    static void everyPieceCanBeMade() {
        // Each craftable item is planned from an empty bag without a table; the loop applies steps
        // until at least one of the item exists, with 300 steps as the limit.
        for (String want : Crafts.all()) {
            Map<String, Integer> bag = new HashMap<>();
            boolean table = false;
            int steps = 0;
            while (steps < 300
                    && bag.getOrDefault(want, 0) == 0) {
                // The planner sees the bag only through this count lookup, which reports a missing
                // item as 0, and through the table flag, so it must plan from those alone.
                Crafts.Step s = Crafts.next(want, k -> bag.getOrDefault(k, 0), table);
                if (s.gather() != null) {
                    bag.merge(s.gather(), 1, Integer::sum);
                } else if (s.craft() == null) {
                    bag.merge("table", -1, Integer::sum);
                    table = true;
                } else {
                    // Crafting takes away every recipe input and adds makes() of the output; any
                    // input the planner has not gathered first turns a count negative.
                    Crafts.Recipe r = Crafts.recipe(s.craft());
                    r.in().forEach((k, n) -> bag.merge(k, -n, Integer::sum));
                    bag.merge(s.craft(), r.makes(), Integer::sum);
                }
                // Run after every step, so a plan that uses an item it does not have fails at the
                // step where that happens.
                check(bag.values().stream().allMatch(v -> v >= 0), "fabbricando " + want + " va sotto zero");
                steps++;
            }
            // Reaching 300 steps means the planner never produced the item, for example because it
            // kept repeating steps.
            check(steps < 300, "non arriva mai a fabbricare " + want);
        }
    }

    /**
     * La morte normale (senza RBD) perdona: niente piu' ragioni ne' prove dure fresche,
     * e un'ora dopo e' di nuovo amico.
     */
    static void normalDeathForgives() {
        Theory t = new Theory();
        Intent in = new Intent();
        // Four caught lies and an attack give the theory both repeated reasons and fresh hard
        // evidence; the intent is then forced to 0.9 by hand.
        for (int i = 0; i < 4; i++) t.observe(Theory.Evidence.CAUGHT_LYING);
        t.observe(Theory.Evidence.ATTACKED_ME);
        in.set(0.9);
        // forgive clears the theory and the intent is reset to 0 by hand; the check expects no
        // grave reason and no fresh hard evidence afterwards.
        t.forgive();
        in.set(0.0);
        check(!t.hasGrave() && !t.hardEvidenceFresh(), "morto senza RBD ma gli restano le ragioni");
        // An hour of decay with six talks known must end in FRIEND, so nothing left in the theory
        // may pull the intent back up.
        for (int m = 0; m < 60; m++) {
            t.decay(1.0);
            in.update(t, 1.0, 6, 120.0, 0);
        }
        check(in.phase() == Intent.Phase.FRIEND,
                "un'ora dopo la morte normale e' " + in.phase());
    }

    /**
     * Gli episodi vissuti: quanto lo tengono alla larga, se ne riparla, come se ne va,
     * e le condizioni delle battute.
     */
    static void memoryAndExits() {
        Episodes e = new Episodes();
        // The Rng passed to happened is seeded, so any randomness in how the episode is recorded
        // repeats exactly.
        e.happened(Episodes.Kind.AMBUSH_BLOWN, new Rng(3L));
        check(e.keepsAway(true) && e.keepsAway(false), "agguato scoperto: non sta alla larga");
        // At 20 ticks per second, 8400 ticks are the seven minutes in the note and 10800 the
        // further nine, so the stay-away period must end somewhere between minute 7 and minute 16.
        e.tick(8400); // sette minuti
        check(e.keepsAway(false), "dopo sette minuti gli e' gia' passata");
        e.tick(10800); // e altri nove
        check(!e.keepsAway(false), "dopo sedici minuti ti sta ancora alla larga");
        // unspoken offers the ambush once; after spoken it must return null, so the next
        // conversation brings it up only a single time.
        check(e.unspoken() == Episodes.Kind.AMBUSH_BLOWN, "il prossimo dialogo non comincia dall'agguato");
        e.spoken();
        check(e.unspoken() == null, "ne riparla due volte");

        // Dopo la gaffe non sta alla larga.
        Episodes gaffe = new Episodes();
        // A COLD_END episode must not make him keep away even when keepsAway is called with true.
        gaffe.happened(Episodes.Kind.COLD_END, new Rng(4L));
        check(!gaffe.keepsAway(true), "dopo la gaffe deve poter venire a ucciderti (Pacing.hasten)");

        // Le uscite: varie, e di corsa solo se minacciato.
        Rng r = new Rng(9L);
        Set<Episodes.Exit> calm = new HashSet<>();
        // 800 exit draws from one generator, in calm phases and without a threat: HURRY must never
        // come up, and at least four different exits must appear.
        for (int i = 0; i < 400; i++) {
            calm.add(Episodes.exit(null, Intent.Phase.FRIEND, true, false, r));
            calm.add(Episodes.exit(Episodes.Kind.COLD_END, Intent.Phase.WARY, true, false, r));
        }
        check(!calm.contains(Episodes.Exit.HURRY), "corre via senza motivo");
        check(calm.size() >= 4, "se ne va sempre allo stesso modo (" + calm + ")");
        // The fourth argument set to true, which the message reads as a threat, must force HURRY.
        check(Episodes.exit(null, Intent.Phase.FRIEND, true, true, r) == Episodes.Exit.HURRY,
                "minacciato non corre");
        // Non risponde sempre allo spam di shift, e mai se ce l'ha con te.
        check(Manner.answerChance(Intent.Phase.FRIEND, false) < 1.0, "lo spam di shift lo fa sempre");
        check(Manner.answerChance(Intent.Phase.FRIEND, true) == 0.0, "ce l'ha con te e ti saluta lo stesso");

        // Le battute hanno le loro condizioni.
        Truth noTent = Truth.with("camp");
        check(!noTent.allows("[tent]Nice stripes.") && noTent.allows("[!tent]Soon.")
                && noTent.allows("[camp,!tent]Soon."), "le condizioni delle battute non tengono");
    }

    /** Il cuore segue la distanza vera, senza scalini, e lo shader non tradisce Todd. */
    static void heartFollowsTheRealDistance() {
        boolean smooth = true;
        boolean monotone = true;
        // Threat is sampled every 0.5 blocks from 0 to 200, for every Mode and both values of the
        // first flag. Monotone means no sample is more than 1e-6 above the one before it; smooth
        // means no two neighbouring samples differ by more than 0.03.
        for (Mode m : Mode.values()) {
            for (boolean wolf : new boolean[]{false, true}) {
                float prev = FearMath.threat(wolf, m, false, 0);
                for (double d = 0.5; d < 200.0; d += 0.5) {
                    float f = FearMath.threat(wolf, m, false, d);
                    if (f > prev + 1e-6) monotone = false;
                    if (Math.abs(f - prev) > 0.03f) smooth = false;
                    prev = f;
                }
            }
        }
        check(monotone, "il cuore batte piu' forte allontanandosi da Todd");
        check(smooth, "il cuore salta di colpo a una certa distanza (scalino)");

        // Chi ti caccia, o ti aspetta in agguato da vicino, fa paura.
        float huntClose = FearMath.threat(
                false, Mode.HUNT, false, 2.0);
        float ambushClose = FearMath.threat(
                false, Mode.AMBUSH, false, 3.0);
        // Chi ti segue a media distanza fa un po' di paura.
        float shadowMid = FearMath.threat(
                false, Mode.SHADOW, false, 24.0);
        float friendFar = FearMath.threat(
                false, Mode.ROUTINE, false, 30.0);
        float friendClose = FearMath.threat(
                false, Mode.TALK, false, 2.0);
        check(huntClose > 0.9f, "Todd che ti caccia a due blocchi non fa paura (" + huntClose + ")");
        check(ambushClose > 0.7f,
                "Todd alle tue spalle per ucciderti lascia il cuore calmo (" + ambushClose + ")");
        check(shadowMid > 0.1f && shadowMid < 0.4f,
                "Todd che ti segue a 24 blocchi: paura " + shadowMid);
        check(friendFar == 0f && friendClose < 0.15f, "Todd amichevole fa paura come un cacciatore");
        // bpm turns the threat level into a heart rate; at the close-hunt level it has to exceed
        // 155.
        check(FearMath.bpm(huntClose) > 155f,
                "il cuore non corre col cacciatore addosso");

        // Lo shader resta spento negli atti nascosti e si accende in caccia.
        for (Mode covert : new Mode[]{Mode.AMBUSH, Mode.SHADOW, Mode.WATCH, Mode.INTERCEPT,
                Mode.TALK, Mode.VISIT}) {
            check(!FearMath.open(covert, false),
                    "lo shader si accende in " + covert + ": tradisce Todd");
        }
        check(FearMath.open(Mode.HUNT, false),
                "in caccia lo shader resta spento");

        // Il velo: solo in un atto nascosto, abbastanza vicino, senza correre e prima di essere scoperto.
        check(!Veil.procs(true, 26.0, false, false, false),
                "velato mentre ti segue a 26 blocchi");
        check(Veil.procs(true, 10.0, false, false, false),
                "non velato a 10 blocchi in agguato");
        check(!Veil.procs(false, 5.0, false, false, false),
                "velato in un atto non nascosto");
        check(!Veil.procs(true, 5.0, true, false, false),
                "velato mentre corre");
        check(!Veil.procs(true, 5.0, false, true, false),
                "si rinasconde dopo che l'hai scoperto");
    }

    // —— La vista: quanto ci mette Todd a riconoscerti, e cosa non vede ——————————

    /** Secondi che servono a riconoscerti, a passi di un quarto di secondo; -1 se non ci riesce. */
    private static double secondsToSee(double angle, double dist, double range, double moving, boolean alert) {
        // A new Sight is stepped with the target always visible, in 0.25 s steps for at most 80
        // steps (20 s). The result is the time of the first identified step, so identification on
        // the third step gives 0.75; -1 means it never happened.
        Sight s = new Sight();
        for (int i = 1; i <= 80; i++) { // venti secondi al massimo
            s.step(true, angle, dist, range, moving, alert, 0.25);
            if (s.identified()) return i * 0.25;
        }
        return -1;
    }

    /** Riconoscerti richiede tempo: un passo dei sensi non basta. */
    private static void sightTakesTime() {
        Sight s = new Sight();
        // One quarter-second step from straight ahead at 10 blocks must not be enough, so
        // identification has to build up over several steps.
        s.step(true, 0, 10, 64, 0, false, 0.25);
        check(!s.identified(), "vista: un passo dei sensi (un quarto di secondo) basta gia' a riconoscerti");
        // Davanti a dieci blocchi, fermo: tra mezzo secondo e uno.
        double front = secondsToSee(0, 10, 64, 0, false);
        check(front > 0.4 && front <= 1.0,
                "vista: davanti a 10 blocchi, fermo, ci mette " + front + " s (voluto 0,5-1)");
        // Accovacciato al buio, oltre la portata della vista: non ti riconosce.
        double dark = secondsToSee(0, 15, 13.2, 0, false);
        check(dark < 0.0,
                "vista: accovacciato al buio a 15 blocchi ti riconosce lo stesso (" + dark + " s)");
        // In caccia ti riconosce prima che da calmo.
        double hunting = secondsToSee(0, 30, 64, 0, true);
        double calm = secondsToSee(0, 30, 64, 0, false);
        check(hunting > 0 && hunting < calm,
                "vista: in caccia non e' piu' svelto che da calmo (" + hunting + " vs " + calm + ")");
    }

    /** Davanti ti vede prima che di lato; con la coda dell'occhio e alle spalle molto meno. */
    private static void sightFrontBeatsSide() {
        double front = secondsToSee(0, 30, 64, 0, false);
        // An angle of 60 degrees must take more than 1.8 times as long as straight ahead at the
        // same 30 blocks.
        double side = secondsToSee(60, 30, 64, 0, false);
        check(side > front * 1.8,
                "vista: ai lati (60 gradi) non e' abbastanza piu' lento che davanti (" + side + " vs " + front + ")");
        // Con la coda dell'occhio non vede chi sta fermo, e chi corre lo riconosce solo piano.
        check(secondsToSee(90, 30, 64, 0, false) < 0.0, "vista: con la coda dell'occhio vede chi sta fermo");
        double edgeMoving = secondsToSee(90, 20, 64, 1, false);
        check(edgeMoving > 2.0,
                "vista: con la coda dell'occhio riconosce chi corre in " + edgeMoving + " s (troppo in fretta)");
        // At 170 degrees, nearly behind, a moving target at 20 blocks is never identified, while a
        // still one at 2 blocks must be within 1.5 s, so closeness has to count even where the eye
        // cannot see.
        check(secondsToSee(170, 20, 64, 1, false) < 0.0, "vista: ti vede alle spalle a 20 blocchi");
        // Addosso, alle spalle, ti sente comunque.
        double behindClose = secondsToSee(170, 2, 64, 0, false);
        check(behindClose > 0.0 && behindClose < 1.5,
                "vista: addosso alle spalle non ti sente (" + behindClose + " s)");
        // Chi si muove si nota prima di chi sta fermo, a pari distanza.
        check(secondsToSee(0, 30, 64, 1, false) < front,
                "vista: chi si muove non si nota prima di chi sta fermo");
    }

    /** Fuori vista dimentica; l'aggancio ti fa rivedere subito, ma solo per poco. */
    private static void sightForgetsAndLocks() {
        Sight s = new Sight();
        // Tre quarti di secondo davanti a 30 blocchi: ha iniziato a notarti.
        for (int i = 0; i < 3; i++) s.step(true, 0, 30, 64, 0, false, 0.25);
        check(s.noticing(), "vista: dopo tre quarti di secondo davanti a 30 blocchi non ha ancora notato niente");
        // Dieci secondi fuori vista: non ricorda piu' niente.
        for (int i = 0; i < 40; i++) s.step(false, 0, 30, 64, 0, false, 0.25);
        check(s.certainty() == 0.0, "vista: dopo 10 s fuori vista ancora ricorda qualcosa");
        // Agganciato e perso per un secondo e mezzo: rientrando anche di lato ti rivede subito.
        s.lock();
        for (int i = 0; i < 6; i++) s.step(false, 0, 30, 64, 0, false, 0.25);
        s.step(true, 120, 30, 64, 0, false, 0.25);
        check(s.identified(),
                "vista: perso per un secondo e mezzo, rientri anche di lato e non ti rivede subito (aggancio)");
        // Dopo cinque secondi fuori vista l'aggancio non regge piu'.
        s.lock();
        for (int i = 0; i < 20; i++) s.step(false, 0, 30, 64, 0, false, 0.25);
        s.step(true, 120, 30, 64, 0, false, 0.25);
        check(!s.identified(),
                "vista: dopo 5 s fuori vista ti rivede al primo colpo anche di lato");
    }

    /** Terreno dal disegno: '.' cammino a quota 64, il resto muro. */
    private static Flight.Ground grid(String... rows) {
        // The lambda ignores its third argument: a '.' inside the drawing is ground at height 64,
        // and anything else, including any cell outside the rows, returns Integer.MIN_VALUE.
        return (x, z, ny) -> z < 0 || z >= rows.length || x < 0 || x >= rows[z].length()
                || rows[z].charAt(x) != '.' ? Integer.MIN_VALUE : 64;
    }

    /** La fuga segue il corridoio, non la retta nel muro. */
    private static void flightFollowsTheCorridor() {
        String[] rows = new String[30];
        // The grid starts as 30 rows of 30 walls; only the cells opened below are walkable.
        for (int z = 0; z < 30; z++) {
            StringBuilder r = new StringBuilder("##############################");
            rows[z] = r.toString();
        }
        // Un corridoio lungo z = 2 da x = 1 a x = 8, poi giu' lungo x = 8 fino in fondo.
        StringBuilder p2 = new StringBuilder(rows[2]);
        for (int x = 1; x <= 8; x++) p2.setCharAt(x, '.');
        rows[2] = p2.toString();
        for (int z = 2; z < 30; z++) {
            StringBuilder l = new StringBuilder(rows[z]);
            l.setCharAt(8, '.');
            rows[z] = l.toString();
        }
        // Alla svolta deve seguire il corridoio lungo z: la retta andrebbe a (11, 2), nel muro.
        int[] at = Flight.predict(grid(rows), 2, 64, 2, 0.30, 0);
        check(at[0] == 8 && at[2] > 6,
                "fuga: nel corridoio a L va a (" + at[0] + ", " + at[2] + ") invece che giu' per il corridoio");
        // Checks the test layout itself: the straight-line spot (11, 2) must still be wall, or the
        // previous check would no longer prove anything.
        check(rows[2].charAt(11) == '#',
                "fuga: il caso di prova non mette piu' la retta nel muro");
    }

    /** In campo aperto la fuga va dritta avanti. */
    private static void flightOpenFieldAhead() {
        Flight.Ground open = (x, z, ny) -> 64;
        // Flat ground everywhere from the origin: the prediction must land 4 to 12 blocks along
        // +x, with at most 2 blocks of drift in z.
        int[] at = Flight.predict(open, 0, 64, 0, 0.25, 0);
        check(at[0] >= 4 && at[0] <= 12 && Math.abs(at[2]) <= 2,
                "fuga: in campo aperto verso +x va a (" + at[0] + ", " + at[2] + ")");
        // E non si muove di un blocco se e' fermo.
        int[] still = Flight.predict(open, 5, 64, 5, 0, 0);
        check(still[0] == 5 && still[2] == 5, "fuga: eri fermo e lui va da un'altra parte");
    }

    /** Abitudini di chi fa ogni mattina la stessa strada di quattro celle, tante volte. */
    private static Habits commuter(int times) {
        Habits h = new Habits();
        // The commute is four cells; each trip starts with prev = null, so no link is recorded from
        // the last cell (2,1) back to the first.
        int[] road = {Habits.key(0, 0), Habits.key(1, 0), Habits.key(2, 0), Habits.key(2, 1)};
        for (int t = 0; t < times; t++) {
            Integer prev = null;
            for (int k : road) {
                // The third argument is false on the road; the checks that follow pass true only
                // for the cell that mine() should report.
                h.observe(k, Habits.Part.MORNING, false, 1.0, prev);
                prev = k;
            }
        }
        return h;
    }

    /** Impara la tua strada, dove scavi, dove stai e quando esci. */
    static void habitsLearnTheRoad() {
        // Ten trips make 40 morning observations, which must be enough for confident().
        Habits h = commuter(10);
        check(h.confident(), "dieci viaggi non bastano per fidarsi");
        // Sa dove arrivi tre passi piu' avanti sulla tua strada.
        Habits.Guess g = h.ahead(Habits.key(0, 0), 3);
        check(g.key() == Habits.key(2, 1) && g.confidence() > 0.9,
                "non sa dove arrivi dopo tre passi della tua strada (" + g + ")");
        // Dove scavi, e dove stai il pomeriggio.
        for (int i = 0; i < 8; i++) {
            // Eight afternoon observations with the third argument true at (5,5) must make that
            // cell both mine() and the usual afternoon cell.
            h.observe(Habits.key(5, 5), Habits.Part.AFTERNOON, true, 1.0, null);
        }
        check(h.mine().key() == Habits.key(5, 5), "non sa dove scavi");
        check(h.usual(Habits.Part.AFTERNOON).key() == Habits.key(5, 5),
                "non sa dove stai il pomeriggio");
        // E a che ora esci.
        check(h.outingPart(Habits.key(5, 5)) == Habits.Part.MORNING,
                "non sa a che ora esci");
    }

    /** Un viaggio solo non fa un'abitudine, e senza dati non prevede niente. */
    static void habitsHumbleWithoutData() {
        // A single trip, only four observations, must not be enough for confident().
        Habits h = commuter(1);
        check(!h.confident(), "un viaggio solo e si fida gia'");
        // An empty Habits must answer with a guess that is not known, both for ahead and for mine.
        check(!new Habits().ahead(Habits.key(0, 0), 3).known(), "senza dati prevede qualcosa");
        check(!new Habits().mine().known(), "senza dati sa dove scavi");
    }

    /** Il salvataggio non deve mentire sulle abitudini, e dati rotti non caricano niente. */
    static void habitsSurviveSave() {
        Habits h = commuter(6);
        // Night observations at (-3,4) use a weight of 0.60; the check after loading expects
        // samples to stay within 0.1, so weights that are not whole numbers must survive the int[]
        // format.
        for (int i = 0; i < 9; i++) {
            h.observe(Habits.key(-3, 4), Habits.Part.NIGHT, true, 0.60, null);
        }
        Habits back = Habits.load(h.save());
        check(back.ahead(Habits.key(0, 0), 3).key() == h.ahead(Habits.key(0, 0), 3).key(),
                "le strade non sopravvivono al salvataggio");
        check(back.mine().key() == Habits.key(-3, 4),
                "la miniera non sopravvive al salvataggio");
        check(Math.abs(back.samples() - h.samples()) < 0.1,
                "i campioni cambiano col salvataggio");
        // An array too short to hold a save must load as an empty Habits with zero samples,
        // without throwing.
        check(Habits.load(new int[]{5, 5}).samples() == 0.0,
                "dati rotti caricano qualcosa");
    }

    /** Oltre il limite di celle dimentica i posti di passaggio, non la tua strada. */
    static void habitsForgetTheLeast() {
        Habits h = commuter(20);
        // Four hundred different cells seen once each, more than the 128-cell limit checked below,
        // so the store has to drop cells.
        for (int i = 0; i < 400; i++) { // 400 punti di passaggio diversi
            h.observe(Habits.key(100 + i, -50), Habits.Part.EVENING, false, 0.60, null);
        }
        // The limit is checked on a saved and reloaded copy; haunts(500) asks for more cells than
        // the limit, so its size shows how many cells are kept.
        check(Habits.load(h.save()).haunts(500).size() <= 128, "le celle superano il limite");
        // La tua strada deve reggere.
        check(h.ahead(Habits.key(0, 0), 3).key() == Habits.key(2, 1),
                "posti di passaggio cancellano la tua strada di sempre");
    }

    /** Le abitudini sbiadiscono: cambi strada e lui segue quella nuova. */
    static void habitsFollowTheNewRoad() {
        Habits h = commuter(10);
        // fade(0.30) weakens what was learned before the new road is observed.
        h.fade(0.30);
        // Da (0,0) ora si va verso (0,1).
        int prev = Habits.key(0, 0);
        // The new road from (0,0) to (0,1) is seen ten times, each time linked from (0,0), and
        // must now beat the faded link to (1,0).
        for (int t = 0; t < 10; t++) {
            h.observe(Habits.key(0, 0), Habits.Part.MORNING, false, 1.0, null);
            h.observe(Habits.key(0, 1), Habits.Part.MORNING, false, 1.0, prev);
        }
        check(h.next(Habits.key(0, 0)).key() == Habits.key(0, 1),
                "hai cambiato strada e lui aspetta ancora su quella vecchia");
    }

    /**
     * Reticente e scortese per quattro ore, senza mai una bugia: diffidente sì,
     * letale mai.
     */
    static void reticentNeverKills() {
        Theory t = new Theory();
        Intent in = new Intent();
        int talks = 0;
        boolean everLethal = false;
        // Four hours in one-minute steps; at minutes 0, 20, 40 and so on, twelve talks in all, a
        // talk brings 3 silences, 3 evasions, 2 rude answers and 2 hesitations, and there is
        // staring every minute.
        for (int m = 0; m < 240; m++) {
            // Ogni venti minuti una chiacchierata fatta di silenzi, evasioni, scortesie ed esitazioni.
            if (m % 20 == 0) {
                talks++;
                for (int k = 0; k < 3; k++) t.observe(Theory.Evidence.SILENCE);
                for (int k = 0; k < 3; k++) t.observe(Theory.Evidence.EVASIVE_ANSWER);
                for (int k = 0; k < 2; k++) t.observe(Theory.Evidence.RUDE_ANSWER);
                for (int k = 0; k < 2; k++) t.observe(Theory.Evidence.HESITATED);
            }
            t.observe(Theory.Evidence.STARING);
            t.decay(1.0);
            // The talk counter and the minute are passed straight to update, and the worst phase
            // is recorded every minute, so a single minute at LETHAL fails the check.
            in.update(t, 1.0, talks, m, 0);
            everLethal |= in.phase() == Intent.Phase.LETHAL;
        }
        check(!everLethal, "reticente e scortese per quattro ore, senza una bugia: diventa letale");
        // The run must end exactly at WARY: both never reaching LETHAL and sliding back to FRIEND
        // count as failures.
        check(in.phase() == Intent.Phase.WARY,
                "reticente e scortese per quattro ore: non e' nemmeno diffidente (" + in.value() + ")");
    }

    /** Due bugie scoperte lo fanno diffidare, tre in dieci minuti lo rendono letale. */
    static void liesAddUp() {
        // Each maxPhase call runs a new one-hour simulation, so the second call inside the message
        // repeats the first exactly.
        check(maxPhase(2) == Intent.Phase.WARY, "due bugie scoperte: non diffida (" + maxPhase(2) + ")");
        check(maxPhase(3) == Intent.Phase.LETHAL, "tre bugie scoperte in dieci minuti: non diventa letale");
    }

    /** La fase peggiore raggiunta in un'ora con una bugia scoperta ogni cinque minuti. */
    private static Intent.Phase maxPhase(int lies) {
        Theory t = new Theory();
        Intent in = new Intent();
        Intent.Phase worst = Intent.Phase.FRIEND;
        for (int m = 0; m < 60; m++) {
            // A lie is caught at minutes 0, 5, 10 and so on while m / 5 < lies; with lies = 3 the
            // catches fall at minutes 0, 5 and 10, within ten minutes.
            if (m % 5 == 0 && m / 5 < lies) t.observe(Theory.Evidence.CAUGHT_LYING);
            t.decay(1.0);
            in.update(t, 1.0, 3, 40 + m, 0);
            // Severity is compared by ordinal, so the phases are assumed to be declared from
            // mildest to worst.
            if (worst.ordinal() < in.phase().ordinal()) worst = in.phase();
        }
        return worst;
    }

    /** Le risposte gentili rendono sempre meno a ripeterle; le bugie scoperte no. */
    static void friendlySpamDiminishes() {
        Theory a = new Theory();
        Theory b = new Theory();
        // Only the increase above the starting HARMLESS value is compared, so the starting value
        // drops out.
        double base = a.get(Theory.Hyp.HARMLESS);
        for (int i = 0; i < 4; i++) a.observe(Theory.Evidence.FRIENDLY_ANSWER);
        for (int i = 0; i < 20; i++) b.observe(Theory.Evidence.FRIENDLY_ANSWER);
        double g4 = a.get(Theory.Hyp.HARMLESS) - base;
        double g20 = b.get(Theory.Hyp.HARMLESS) - base;
        // If returns did not shrink, 20 answers would give 5 times the gain of 4; the check
        // requires less than 3.5 times.
        check(g20 < 3.5 * g4,
                "rispondere gentile 20 volte vale come " + Math.round(g20 / g4 * 10) / 10.0
                        + " volte 4 (i rendimenti non calano)");
        // Le bugie scoperte invece non perdono peso.
        Theory c = new Theory();
        // Four caught lies must push SPY above 0.6, so repeated lies must not shrink the way
        // friendly answers do.
        for (int i = 0; i < 4; i++) c.observe(Theory.Evidence.CAUGHT_LYING);
        check(c.get(Theory.Hyp.SPY) > 0.6,
                "le bugie scoperte perdono peso a ripeterle");
    }

    /** Rassicurarlo abbassa l'intento a cui tende. */
    static void reassuranceCalms() {
        Theory a = suspicious();
        Theory b = suspicious();
        // Stesso sospetto e stesso tempo trascorso; solo a viene rassicurato.
        a.observe(Theory.Evidence.REASSURED);
        a.decay(3.0);
        a.observe(Theory.Evidence.REASSURED);
        b.decay(3.0);
        check(Intent.target(a, 0) < Intent.target(b, 0) - 0.04,
                "rassicurarlo non cambia niente");
    }

    private static Theory suspicious() {
        // The starting suspicion: one caught lie and three evasive answers.
        Theory t = new Theory();
        t.observe(Theory.Evidence.CAUGHT_LYING);
        for (int i = 0; i < 3; i++) t.observe(Theory.Evidence.EVASIVE_ANSWER);
        return t;
    }

    /**
     * Seguirlo tre volte diventa una ragione per ucciderti; essere scortese no.
     *
     * @see Theory#hasGrave
     */
    static void graveFromRepetition() {
        Theory t = new Theory();
        // The second FOLLOWING_ME must not yet be a grave reason and the third must, so the
        // threshold is exactly three.
        t.observe(Theory.Evidence.FOLLOWING_ME);
        t.observe(Theory.Evidence.FOLLOWING_ME);
        check(!t.hasGrave(), "seguirlo due volte e' gia' una ragione per ucciderti");
        t.observe(Theory.Evidence.FOLLOWING_ME);
        check(t.hasGrave() && t.lastGrave() == Theory.Evidence.FOLLOWING_ME,
                "seguirlo tre volte non e' una ragione");
        // Essere scortese, anche cinquanta volte, non e' una ragione.
        Theory r = new Theory();
        for (int i = 0; i < 50; i++) r.observe(Theory.Evidence.RUDE_ANSWER);
        check(!r.hasGrave(), "essere scortese e' una ragione per ucciderti");
    }

    /** Le ragioni sopravvivono al salvataggio, e un salvataggio nel formato vecchio si legge ancora. */
    static void theorySavesReasons() {
        // One caught lie is already a grave reason, and a single FOLLOWING_ME is only counted;
        // after a save/load round trip through double[], lastGrave must still be CAUGHT_LYING and
        // the count must still be 1.
        Theory t = new Theory();
        t.observe(Theory.Evidence.CAUGHT_LYING);
        t.observe(Theory.Evidence.FOLLOWING_ME);
        Theory back = new Theory();
        back.load(t.save());
        check(back.hasGrave() && back.lastGrave() == Theory.Evidence.CAUGHT_LYING
                && back.count(Theory.Evidence.FOLLOWING_ME) == 1,
                "le ragioni non sopravvivono al salvataggio");
        // Formato vecchio: solo le probabilita' e i dati sulle prove dure, senza ragioni.
        Theory legacy = new Theory();
        // A seven-value array in the old layout: the check expects 0.3 back as SPY, hard evidence
        // still fresh, and no grave reason, because the old layout has no reasons.
        legacy.load(new double[]{0.5, 0.1, 0.05, 0.05, 0.3, 0.0, 12.0});
        check(Math.abs(legacy.get(Theory.Hyp.SPY) - 0.3) < 1e-9 && legacy.hardEvidenceFresh()
                        && !legacy.hasGrave(),
                "un salvataggio vecchio non si legge");
    }

    /** A un amico il beneficio del dubbio si concede, allo sconosciuto no. */
    static void benefitOfTheDoubt() {
        Theory friend = new Theory();
        // Six HELPED_ME give the friend a head start; the same single rude answer must then cost
        // the friend less HARMLESS than the stranger.
        for (int i = 0; i < 6; i++) friend.observe(Theory.Evidence.HELPED_ME);
        Theory stranger = new Theory();
        double f0 = friend.get(Theory.Hyp.HARMLESS);
        double s0 = stranger.get(Theory.Hyp.HARMLESS);
        friend.observe(Theory.Evidence.RUDE_ANSWER);
        stranger.observe(Theory.Evidence.RUDE_ANSWER);
        check(f0 - friend.get(Theory.Hyp.HARMLESS) < s0 - stranger.get(Theory.Hyp.HARMLESS),
                "a un amico non concede il beneficio del dubbio");
    }

    /** L'attacco nel sonno solo di notte, vicino a una casa che ha visto, e senza testimoni. */
    static void sleepAttackOnlyAtNightAtHome() {
        int night = 0, day = 0, unseen = 0;
        // The same seed is used for all three variants in each pass, so only night and homeSeen
        // change; over 400 seeds the night case must hit SLEEP_ATTACK more than 100 times and the
        // other two never.
        for (int i = 0; i < 400; i++) {
            Scheme.Situation s = lethal();
            s.homeSeen = true;
            s.knowsHome = true;
            s.playerNearHome = true;
            s.night = true;
            if (Scheme.choose(s, new Rng(i)) == Scheme.SLEEP_ATTACK) night++;
            s.night = false;
            if (Scheme.choose(s, new Rng(i)) == Scheme.SLEEP_ATTACK) day++;
            s.night = true;
            s.homeSeen = false;
            if (Scheme.choose(s, new Rng(i)) == Scheme.SLEEP_ATTACK) unseen++;
        }
        check(night > 100 && day == 0 && unseen == 0,
                "attacco nel sonno: notte " + night + ", giorno " + day + ", casa mai vista " + unseen);
        // Every condition for the sleep attack is met except the witness, which alone must turn
        // the choice into WAIT.
        Scheme.Situation w = lethal();
        w.night = true;
        w.playerNearHome = true;
        w.homeSeen = true;
        w.witnesses = true;
        check(Scheme.choose(w, new Rng(3L)) == Scheme.WAIT, "attacco nel sonno con un testimone");
    }

    /** Le battute lunghe si spezzano in pagine corte, senza spezzare un segno. */
    static void pagesShort() {
        // A line long enough to need several pages, with *...* and _..._ markup pairs for the
        // splitter to keep whole.
        String wall = "Hah! A face! A living face! You have no idea how good that is to see "
                + "right now, friend, out here in the mud and the trees and the cold. "
                + "Name's *Todd*. Imperial army, for my sins, and I'd _hate_ for us to start badly.";
        List<String> pages = Pages.split(wall);
        boolean ok = pages.size() >= 2;
        // Every page must be at most 110 characters and hold an even number of '*' and of '_', so
        // no pair is split across a page break.
        for (String p : pages) {
            ok &= p.length() <= 110;
            // Non si spezza mai un segno a meta': resta a coppie su ogni pagina.
            ok &= p.chars().filter(c -> c == '*').count() % 2 == 0;
            ok &= p.chars().filter(c -> c == '_').count() % 2 == 0;
        }
        check(ok, "le pagine sono troppo lunghe o spezzano un segno: " + pages);
        // A line that fits on one page must come back as a one-element list with the text
        // unchanged.
        check(Pages.split("Hm.").equals(List.of("Hm.")), "una battuta corta non resta una pagina sola");
    }
}
