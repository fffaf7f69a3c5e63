/*
 * Runs Todd's everyday behaviour, one call to step() per tick. step() may first pick a camp site,
 * then handles interrupts, hiding and reactions to the followed player. After that it either ticks
 * the running Chore or dispatches on the current Task. pickTask() clears the per-task state (spot,
 * stand, job, skip, work, fails) and chooses the next Task, or starts a Chore, by a fixed priority
 * order. A missing building material is stored in wanted, and provide()/gather() turn it into
 * crafting or gathering before BUILD resumes. taskEnd is the shared deadline: setting it to age
 * makes step() call pickTask() again on its next check.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Crafts;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.chore.Chore;
import com.example.toddfang.todd.chore.Mine;
import com.example.toddfang.todd.chore.Provide;
import com.example.toddfang.todd.chore.Trade;
import com.example.toddfang.todd.chore.Watchful;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.Loop;
import com.example.toddfang.world.ShelterLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Routine: la vita di tutti i giorni. Todd sceglie un compito,
 * lo svolge, poi sceglie il prossimo — a volte gira, a volte guarda te.
 * Un compito dura abbastanza da sembrare una scelta.
 *
 * Non cammina da solo: va verso obiettivi (cantiere, legna, specchio d'acqua)
 * e per andarci passa da Legs. Se l'obiettivo non è raggiungibile, lo salta.
 */
public final class RoutineAct extends Act {

    /**
     * CHORE means the work is handed to the chore field. While chore is set, step() returns before
     * this enum is switched on.
     */
    public enum Task { BUILD, FIRE, CHOP, WANDER, FISH, SLEEP, SHELTER,
        LANTERN_ON, LANTERN_OFF, CHORE }

    /**
     * Read by doing() and describe(), as well as by step() and pickTask().
     */
    private Task task;
    /** Compito imposto all'avvio: vale solo nei primi tick. */
    @Nullable private final Task forced;
    /**
     * step() calls pickTask() once age reaches this value. Many methods set it to age to force a
     * fresh choice, or raise it to keep the current task alive.
     */
    private int taskEnd;
    /**
     * The target block of the current task: the log for CHOP, the shore block for FISH, the
     * destination for WANDER, the refuge for SHELTER. Null means choose again; pickTask() nulls
     * it.
     */
    @Nullable private BlockPos spot;
    /**
     * Where Todd stands to reach the current job or tree. It comes from Spots.reachStand or
     * Spots.ground, and retry() may replace it.
     */
    @Nullable private BlockPos stand;
    /**
     * Per-task tick counter, reset by pickTask(). FIRE and FISH use it to time gestures, and
     * WANDER uses it to count idle ticks after arriving.
     */
    private int work;
    /**
     * Rounds in which pickJob() found no reachable job. It only resets in pickTask(), so after
     * more than 3 rounds the camp may be dropped.
     */
    private int fails;
    /**
     * Ticks to skip after a dig, fill, place or chop before acting again.
     */
    private int pause;

    /** Stato del cantiere: il lavoro in corso e le posizioni da saltare. */
    @Nullable private Camp.Job job;
    /**
     * Ticks spent walking to stand for the current job. Past STALL_TICKS, build() calls retry().
     */
    private int jobAge;
    /**
     * Job positions pickJob() must not choose: unreachable ones, exhausted retries and failed
     * placements. Cleared by pickTask() and when every job has been skipped.
     */
    private final Set<BlockPos> skip = new HashSet<>();

    /** La chore in corso (CHORE). */
    @Nullable private Chore chore;
    /** Una chore da avviare subito all'inizio. */
    @Nullable private Chore first;
    /** Il materiale da procurare prima di tornare a costruire. */
    @Nullable private String wanted;
    /** Procurare la stessa cosa non deve diventare un anello infinito. */
    private int gatherTries;
    /**
     * Stock count of lastGather at the previous gather() call. If the count has not risen since
     * then, that attempt counts as another failure.
     */
    private int gatherHad;
    @Nullable private String lastGather;

    /**
     * -1 allows the first greeting at once; afterwards a greeting waits 2400 ticks.
     */
    private int greetAt = -1;
    /**
     * No mutter before age 600; afterwards one every 1800 ticks at most.
     */
    private int mutterAt = 600;
    /**
     * Earliest age for the next remark about the player building; 4800 ticks apart.
     */
    private int buildCommentAt;

    /** Fino a quando non si avviano altre chore, dopo una finita troppo presto. */
    private int choresAt;

    /**
     * Mixed into the wander key so that each new destination draws from a different Rng.
     */
    private int wanders;
    /**
     * Age at which an unmet player was first seen, -1 before that. It is only ever set, never
     * reset, so the stare happens once per instance.
     */
    private int firstSeenAt = -1;
    /**
     * Duration of the first stare, in ticks of age.
     */
    private static final int STRANGER_STARE = 120;

    /** Tick di attesa prima del gesto sul cantiere. */
    private int aim = -1;

    /** Nascondersi da un nemico vicino. */
    private int hiding;
    /**
     * Earliest age for a new hide. After a hide ends it is set to between 1400 and 3799 ticks
     * ahead.
     */
    private int hideReadyAt;
    /**
     * The mob being hidden from; cleared when hiding ends.
     */
    private Mob threat;

    /** Tick massimi per raggiungere la postazione prima di riprovare. */
    private static final int STALL_TICKS = 160;
    /**
     * retry() looks for a new stand while ++tries stays below 4, so a job gets three alternative
     * stands before it goes into skip.
     */
    private static final int MAX_TRIES = 4;
    private int tries;

    /** Piccoli passi laterali mentre lavora. */
    private int stepLeft;
    /**
     * Compared against todd.f_19797_, not age, to space out fidget gestures.
     */
    private int fidgetAt;
    /**
     * Point steered toward while stepLeft counts down, during the wait before a build gesture.
     */
    private Vec3 stepTo = Vec3.f_82478_;

    /**
     * What the chore reported when stop() ended it, so doing() can still answer while task is
     * CHORE.
     */
    @Nullable private String lastDoing;

    public RoutineAct(Todd todd) { this(todd, (Task) null); }

    /**
     * forced only takes effect if pickTask() runs while age is below 20.
     */
    public RoutineAct(Todd todd, @Nullable Task forced) {
        super(todd);
        this.forced = forced;
    }

    /**
     * The first chore is started by start() after pickTask(), so it replaces whatever pickTask()
     * chose, including a chore it may have started.
     */
    public RoutineAct(Todd todd, Chore first) {
        this(todd, (Task) null);
        this.first = first;
    }

    /**
     * Todd is disarmed, and pickTask() runs before the first chore so that its reset cannot clear
     * that chore.
     */
    @Override public void start() {
        todd.setArmed(false);
        pickTask();
        if (first != null) start(first);
    }

    /**
     * Every path returns null. Order matters: camp search, interrupts, hide/notice, chore, rain
     * check, re-pick, and only then the task itself.
     */
    @Override protected Mode step() {
        ServerLevel level = (ServerLevel) todd.m_9236_();
        // Searches for a camp only once every 40 ticks (age % 40 == 1), and never as a werewolf.
        // The one-element array q lets Camp.choose hand back the quarter.
        if (todd.camp == null && !todd.isWerewolf() && age % 40 == 1) {
            int[] q = new int[1];
            todd.camp = Camp.choose(level, todd, todd.mark(), q);
            todd.campQuarter = q[0];
            if (todd.camp != null) {
                // Day index: game time divided by 24000, the length of a day.
                todd.campDay = level.m_46468_() / 24000L;
                todd.stock.pack();
                ToddFangMod.LOGGER.info(
                        "[Todd] sceglie il posto del campo a {}", todd.camp.m_123344_());
            }
        }

        // Interrupts come first, so a Defend or Investigate chore they start is already running
        // when hide/notice are checked below.
        interrupts(level);

        // Una chore urgente non si interrompe; altrimenti nascondersi o
        // badare al giocatore hanno la precedenza.
        if ((chore == null || !chore.urgent()) && (hide(level) || notice()))
            return null;

        // Con una chore in corso, si lavora solo a quella.
        if (chore != null) {
            // tick() returning true means the chore is done; endChore() then forces a re-pick.
            if (chore.tick(level)) endChore();
            return null;
        }

        // Se gli piove addosso, riscegli il compito (tranne riparo e sonno).
        if (age % 40 == 0 && task != Task.SHELTER && task != Task.SLEEP
                && level.m_46758_(todd.m_20183_().m_7494_()))
            taskEnd = age;
        // The rain check above sets taskEnd to age, which lands here and re-picks at once.
        // pickTask() may itself start a chore, hence the check that follows.
        if (age >= taskEnd) pickTask();
        if (chore != null) return null;

        // The default branch covers WANDER, and also CHORE when stop() cleared chore but task
        // still reads CHORE.
        switch (task) {
            case BUILD -> build(level);
            case FIRE -> fire(level);
            case CHOP -> chop(level);
            case FISH -> fish(level);
            case SLEEP -> sleep(level);
            case SHELTER -> shelter(level);
            case LANTERN_ON -> lantern(level, true);
            case LANTERN_OFF -> lantern(level, false);
            default -> wander(level);
        }
        return null;
    }

    /** Di notte difende il campo da un predone; un gran rumore va investigato. */
    private void interrupts(ServerLevel level) {
        // The werewolf is neither pulled into defence nor into investigating noises.
        if (todd.isWerewolf()) return;

        // Checked once every 20 ticks, at offset 7, under the level.m_46462_() condition, and only
        // if not already defending. Returning here leaves any noise for a later tick.
        if (age % 20 == 7 && level.m_46462_()
                && !(chore instanceof Watchful.Defend)
                && Watchful.Defend.raider(level, todd) != null) {
            start(new Watchful.Defend(todd));
            return;
        }

        // The noise is consumed even when an urgent chore prevents investigating, so that noise is
        // lost.
        Vec3 boom = todd.senses.bigNoise;
        if (boom != null) {
            todd.senses.bigNoise = null;
            if (chore == null || !chore.urgent())
                start(new Watchful.Investigate(todd, boom));
        }
    }

    /** Avvia una chore, interrompendo quella in corso. */
    private void start(Chore c) {
        // Any current chore is stopped, the m_5796_ call is made if m_5803_ holds (the same pair
        // sleep() uses to wake), movement is cancelled and the hands are emptied.
        if (chore != null) chore.stop();
        if (todd.m_5803_()) todd.m_5796_();
        todd.mobility.cancel();
        hold(ItemStack.f_41583_);
        task = Task.CHORE;
        chore = c;
        // While chore is set, step() returns before checking taskEnd, so this deadline does not
        // end a chore; endChore() resets it anyway.
        taskEnd = age + 6000;
        ToddFangMod.LOGGER.info("[Todd] routine: {}", c.name());
    }

    private void endChore() {
        // Una chore finita subito rimanda le prossime.
        if (chore.age() < 40) choresAt = age + 1800;
        chore.stop();
        chore = null;
        // The next step() sees age >= taskEnd and re-picks.
        taskEnd = age;
    }

    /** Si acquatta davanti a un nemico visibile e vicino, finché quello
     *  se ne va, muore o gli arriva troppo addosso. */
    private boolean hide(ServerLevel level) {
        RandomSource r = todd.m_217043_();
        // Hiding lasts until the counter runs out, the threat is gone or no longer passes m_6084_,
        // or its m_20280_ to Todd drops below 9. Then a cooldown starts and Todd uncrouches.
        if (hiding > 0) {
            if (--hiding == 0 || threat == null || !threat.m_6084_()
                    || threat.m_20280_(todd) < 9) {
                hiding = 0;
                hideReadyAt = age + 1400 + r.m_188503_(2400);
                threat = null;
                todd.legs.crouch(false);
                return false;
            }
            todd.legs.stop();
            todd.legs.crouch(true);
            todd.legs.look(threat);
            // Returning true makes step() skip everything else while crouched and looking at the
            // threat.
            return true;
        }
        // A new hide is considered only every 20 ticks, after the cooldown, and not while m_5803_
        // holds.
        if (age < hideReadyAt || age % 20 != 0 || todd.isWerewolf() || todd.m_5803_())
            return false;

        // Solo ogni tanto, più spesso se è ferito.
        float odds = todd.m_21223_() < todd.m_21233_() * 0.45F ? 0.12F : 0.025F;
        if (r.m_188501_() > odds) return false;

        // Among Enemy mobs in Todd's box grown by 10 that pass m_6084_ and todd.m_142582_, it
        // keeps the one with the smallest m_20280_.
        Mob near = null;
        for (Mob m : level.m_6443_(Mob.class, todd.m_20191_().m_82400_(10.0),
                x -> x instanceof Enemy && x.m_6084_() && todd.m_142582_(x))) {
            if (near == null || m.m_20280_(todd) < near.m_20280_(todd)) near = m;
        }
        if (near == null) return false;

        threat = near;
        // Hides for 50 to 129 ticks and stops any movement. Returning true on this first tick
        // already blocks the routine.
        hiding = 50 + r.m_188503_(80);
        todd.mobility.cancel();
        return true;
    }

    /** Reazioni al giocatore seguito: sguardi, saluti, borbottii. */
    private boolean notice() {
        ServerPlayer p = todd.mark();
        // Without a followed player, as a werewolf, or while m_5803_ holds, there are no reactions
        // and the routine runs on.
        if (p == null || todd.isWerewolf() || todd.m_5803_()) return false;
        double d = todd.m_20270_(p);

        // Qualcosa ha attirato la sua attenzione: guarda da quella parte.
        if (todd.senses.noticing) {
            todd.legs.look(todd.senses.glimpse);
            // A glimpse always turns the head. It also freezes Todd only if the player has not
            // been met and is under 40 away.
            if (!todd.senses.markMet && d < 40) {
                todd.mobility.cancel();
                todd.legs.stop();
                return true;
            }
        }

        // Uno sconosciuto appena visto: si ferma a fissarlo per un po'.
        if (!todd.senses.markMet && todd.senses.toddSees) {
            if (firstSeenAt < 0) firstSeenAt = age;
            todd.legs.look(p);
            // For the first 120 ticks after firstSeenAt Todd stands still facing the player. After
            // that this block only turns the head and falls through.
            if (age - firstSeenAt < STRANGER_STARE) {
                todd.mobility.cancel();
                todd.legs.stop();
                todd.legs.face(p.m_20182_());
                return true;
            }
        }

        // Ti ha visto costruire: guarda e ogni tanto commenta.
        if (todd.senses.sawBuilding > 0) {
            todd.legs.stop();
            todd.legs.look(p);
            if (age > buildCommentAt) {
                buildCommentAt = age + 4800;
                Talk.bark(todd, p, "build.comment");
            }
            return true;
        }

        // Heard but not seen within 12: only the head turns, and the routine goes on.
        if (d < 12 && todd.senses.heard && !todd.senses.toddSees)
            todd.legs.look(p);
        if (d < 12 && todd.senses.toddSees) {
            todd.manner.eyeContact(p);
            Bond b = Bond.of(p);
            // Saluta gli amici; vicino al campo li accoglie come ospiti.
            if (age > greetAt && b.intent.phase() == Intent.Phase.FRIEND
                    && !b.episodes.raw()) {
                greetAt = age + 2400;
                Talk.bark(todd, p, todd.camp != null
                        && todd.m_20183_().m_123314_(todd.camp, 10) ? "camp.visitor" : "greet");
            }
            // Troppo vicino: si ferma.
            if (d < 4) {
                todd.mobility.cancel();
                todd.legs.stop();
                return true;
            }
        } else if (d < 18 && !todd.senses.seenByMark && age > mutterAt) {
            mutterAt = age + 1800;
            Talk.bark(todd, p, "mutter");
        }
        return false;
    }

    private void pickTask() {
        ServerLevel level = (ServerLevel) todd.m_9236_();
        Rng rng = Loop.friendly(level, Loop.key("routine"));
        long time = level.m_46468_() % 24000L;
        // Every re-pick empties the hands, stops eating, cancels movement and clears all per-task
        // state, so task methods always start fresh.
        hold(ItemStack.f_41583_);
        todd.setEating(false);
        todd.mobility.cancel();
        stand = null;
        spot = null;
        job = null;
        skip.clear();
        work = 0;
        fails = 0;
        // Night is game time strictly between 13000 and 23000.
        boolean night = time > 13_000 && time < 23_000;
        boolean done = todd.camp != null
                && Camp.complete(level, todd.camp, todd.campQuarter);
        boolean tent = todd.camp != null
                && Camp.tentUp(level, todd.camp, todd.campQuarter);
        boolean lampUp = todd.camp != null
                && Camp.lanternUp(level, todd.camp, todd.campQuarter);

        // The default duration is 20 × rng.between(30, 80) ticks; for example, a draw of 45 gives
        // 900 ticks. Task methods may end it early or extend it.
        taskEnd = age + 20 * rng.between(30, 80);

        // Il lupo non ha giornata: gira e basta.
        if (todd.isWerewolf()) {
            task = Task.WANDER;

        } else if (forced != null && age < 20) {
            task = forced;

        // Sotto la pioggia, se non è già al riparo nella tenda, cerca riparo.
        } else if (!(night && tent)
                && (level.m_46758_(todd.m_20183_().m_7494_())
                    || (level.m_46471_() && tent
                        && todd.m_20183_().m_123314_(todd.camp, 3)))) {
            task = Task.SHELTER;

        } else if (tent && time >= 11_500 && time < 13_000 && !lampUp) {
            task = Task.LANTERN_ON;
        } else if (tent && lampUp && time < 2_000) {
            task = Task.LANTERN_OFF;

        // Manca un materiale: lo procura prima di tutto.
        } else if (wanted != null && todd.camp != null && !(night && tent)) {
            provide(level);

        } else if (todd.camp != null && !done) {
            task = Task.BUILD;
        } else if (night && todd.camp != null) {
            task = Task.SLEEP;

        // I bisogni: mangiare quando ha fame, riparare quello che si è rotto.
        } else if (todd.needs.hungry() && age >= choresAt) {
            start(Provide.hasMeal(todd) ? new Provide.Meal(todd)
                                        : new Provide.Hunt(todd));
        } else if (todd.stock.canMend() && todd.camp != null && age >= choresAt) {
            start(new Provide.Mend(todd));

        // A campo finito, un miglioramento vale più di una passeggiata.
        } else if (todd.camp != null && upgrade(level)) {
            task = Task.BUILD;

        } else if (todd.camp == null) {
            task = Task.WANDER;
        } else {
            // nextInt(9): 0 is FIRE, 1–2 CHOP, 3 FISH, 4 Mine, 5 Trade, and 6–8 WANDER. Mine falls
            // back to WANDER and Trade to CHOP when blocked.
            switch (rng.nextInt(9)) {
                case 0 -> task = Task.FIRE;
                case 1, 2 -> task = Task.CHOP;
                case 3 -> task = Task.FISH;
                case 4 -> {
                    if (age >= choresAt) start(new Mine(todd));
                    else task = Task.WANDER;
                }
                case 5 -> {
                    if (age >= choresAt && Trade.available(level, todd)) start(new Trade(todd));
                    else task = Task.CHOP;
                }
                default -> task = Task.WANDER;
            }
        }
    }

    /** Procura il materiale mancante: lo fabbrica se può (il tavolo conta),
     *  altrimenti ne raccoglie gli ingredienti. */
    private void provide(ServerLevel level) {
        // The material is already in stock, so the request is cleared and building resumes.
        if (todd.stock.have(wanted) > 0) {
            wanted = null;
            gatherTries = 0;
            task = Task.BUILD;
            return;
        }
        // hasTable is true only if the camp's TABLE piece is actually built; Crafts.next uses it to
        // allow recipes that need the table.
        boolean hasTable = false;
        BlockPos table = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
        if (table != null)
            hasTable = Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, table);
        Crafts.Step step = Crafts.next(wanted, todd.stock::have, hasTable);
        if (step.craft() != null) {
            start(new Provide.Craft(todd, step.craft()));
        } else if (step.gather() != null) {
            gather(step.gather());
        } else {
            wanted = null;
            task = Task.BUILD;
        }
    }

    /** Raccoglie una materia prima: tosa, taglia o scava. */
    private void gather(String raw) {
        int now = todd.stock.have(raw);
        // A repeat of the same raw material with no rise in stock counts as another try. For
        // example, wanting log with 2 in stock both times moves tries from 1 to 2; if stock rose
        // to 3, tries would reset to 1.
        gatherTries = raw.equals(lastGather) && now <= gatherHad ? gatherTries + 1 : 1;
        lastGather = raw;
        gatherHad = now;
        // On the fourth try without progress, 8 of the raw material are given outright and Todd
        // wanders, so the camp does not stall.
        if (gatherTries > 3) {
            // Se proprio non si trova, se la procura da sé: il campo non
            // resta fermo all'infinito.
            ToddFangMod.LOGGER.info("[Todd] niente {} qui intorno: si arrangia", raw);
            todd.stock.give(raw, 8);
            gatherTries = 0;
            task = Task.WANDER;
            return;
        }
        // "log" becomes the CHOP task, while wool and anything else become chores.
        switch (raw) {
            case "wool" -> start(new Provide.Shear(todd));
            case "log" -> task = Task.CHOP;
            default -> start(new Mine(todd));
        }
    }

    /** C'è un lavoro di miglioramento fattibile? */
    private boolean upgrade(ServerLevel level) {
        List<Camp.Job> jobs = Camp.jobs(
                level, todd.camp, todd.campQuarter, todd.m_20183_(), Camp.days(todd));
        // A null job list (an unusable site) counts as no upgrade.
        return jobs != null && jobs.stream().anyMatch(this::affordable);
    }

    /** La legnaia si fa solo se c'è legna in scorta. */
    private boolean affordable(Camp.Job j) {
        // Only a WOODPILE piece has a condition: at least one item under tag f_13182_ in stock.
        // Every other job passes.
        if (j.work() != Camp.Work.PIECE) return true;
        if (j.piece().kind() != ShelterLayout.Kind.WOODPILE) return true;
        return todd.stock.count(ItemTags.f_13182_) > 0;
    }

    private void hold(ItemStack s) { todd.manner.hold(s); }

    private void build(ServerLevel level) {
        if (todd.camp == null) { taskEnd = age; return; }
        // Keeps the deadline at least 40 ticks ahead, so a job in progress is not cut off. BUILD
        // ends only when pickJob() or a missing material sets taskEnd to age.
        taskEnd = Math.max(taskEnd, age + 40);
        if (todd.mobility.digging()) return;
        if (pause > 0) { pause--; return; }
        // A job that Camp.needed no longer wants is dropped before acting on it.
        if (job != null && !Camp.needed(level, todd.camp, todd.campQuarter, job)) job = null;
        if (job == null && !pickJob(level)) return;

        // Senza materiale per il pezzo, va prima a procurarlo.
        if (job.work() == Camp.Work.PIECE && job.piece().kind().material() != null
                && todd.stock.have(job.piece().kind().material()) == 0) {
            wanted = job.piece().kind().material();
            job = null;
            taskEnd = age;
            return;
        }

        Vec3 c = Vec3.m_82512_(job.pos());
        // In reach means: eye position within squared distance 16 (4 blocks) of the block centre,
        // on the ground or already aiming, and Todd's box not overlapping the target block, so he
        // never places into himself.
        boolean inReach = todd.m_146892_().m_82557_(c) <= 16 && (todd.m_20096_() || aim >= 0)
                && !todd.m_20191_().m_82381_(new AABB(job.pos()));
        if (!inReach) {
            // Walks to stand for at most STALL_TICKS ticks, counted by jobAge. With no stand, legs
            // stuck, or time up, it tries another stand.
            if (stand != null && !todd.legs.stuck() && ++jobAge <= STALL_TICKS) {
                todd.legs.goTo(stand, Legs.Pace.WALK, 0.4);
                return;
            }
            retry(level);
            return;
        }

        if (stepLeft > 0) { stepLeft--; todd.legs.steer(stepTo, Legs.Pace.WALK); }
        else todd.legs.stop();
        todd.legs.look(c);
        todd.legs.face(c);
        // Todd crouches when the target block is below his feet level.
        todd.legs.crouch(job.pos().m_123342_() < todd.m_146904_());
        hold(job.work() == Camp.Work.DIG ? Camp.toolFor(level.m_8055_(job.pos()))
            : job.work() == Camp.Work.FILL ? new ItemStack(Items.f_42329_)
            : Camp.item(job.piece().kind()));

        // Una breve attesa prima del gesto, con un suo ritmo.
        if (aim < 0) {
            RandomSource r = todd.m_217043_();
            aim = job.work() == Camp.Work.DIG ? 6 + r.m_188503_(8)
                : 10 + r.m_188503_(19) + (r.m_188501_() < 0.22f ? r.m_188503_(29) : 0);
        }
        if (aim > 0) {
            aim--;
            if (job.work() != Camp.Work.DIG) fidget(level, job.pos());
            return;
        }
        // With aim at 0 but Todd in the air, the gesture waits for the ground without re-rolling
        // aim.
        if (!todd.m_20096_()) return;
        aim = -1;
        stepLeft = 0;

        switch (job.work()) {
            case DIG -> {
                ItemStack tool = Camp.toolFor(level.m_8055_(job.pos()));
                todd.mobility.dig(job.pos(), tool);
                pause = 3;
            }
            case FILL -> {
                // FILL places its block only where Camp.free allows; otherwise it looks for
                // another stand.
                if (!Camp.free(level, job.pos(), Blocks.f_50493_.m_49966_())) {
                    retry(level); return;
                }
                level.m_7731_(job.pos(), Blocks.f_50493_.m_49966_(), 3);
                level.m_5594_(null, job.pos(), SoundEvents.f_11996_, SoundSource.BLOCKS, 1.0f, 0.8f);
                todd.playAction(Todd.Action.PLACE);
                pause = 3;
            }
            case PIECE -> {
                ShelterLayout.Kind kind = job.piece().kind();
                // Ground pieces skip the free-space check.
                if (!kind.ground() && !Camp.free(level, job.pos(), Camp.state(kind, todd.campQuarter))) {
                    retry(level); return;
                }
                // Il materiale si consuma anche se la posa fallisce.
                if (kind.material() != null) todd.stock.use(kind.material(), 1);
                // A failed placement puts the position in skip, so pickJob() passes it over until
                // skip is cleared.
                if (Camp.place(level, todd, todd.camp, todd.campQuarter, job.piece())) pause = 3;
                else skip.add(job.pos());
            }
        }
        // Clearing the job makes the next build tick re-check needs and pick the nearest job
        // again.
        job = null;
    }

    /** Cerca un'altra postazione; dopo troppi tentativi salta il lavoro. */
    private void retry(ServerLevel level) {
        BlockPos pos = job.pos();
        // jobAge restarts so the new stand gets a full STALL_TICKS to reach.
        jobAge = 0;
        todd.legs.stop();
        if (++tries < MAX_TRIES) {
            // With no stand yet, Spots.reachStand searches from Todd's position; otherwise from a
            // point computed from the job position and the old stand.
            stand = Spots.reachStand(level, pos,
                    stand == null ? todd.m_20183_() : pos.m_121955_(pos.m_121996_(stand)));
            if (stand != null) return;
        }
        // When the tries run out, or no stand is found, the job goes into skip.
        skip.add(pos);
        job = null;
    }

    /** Gesti durante l'attesa: un saltello, o un passo di lato restando a
     *  portata del blocco, senza mai finirci sopra. */
    private void fidget(ServerLevel level, BlockPos target) {
        // Gestures are spaced 12–24 ticks apart on todd.f_19797_, and only happen on the ground.
        // One time in four it takes the m_21569_ path and returns.
        if (todd.f_19797_ < fidgetAt || !todd.m_20096_()) return;
        RandomSource r = todd.m_217043_();
        fidgetAt = todd.f_19797_ + 12 + r.m_188503_(13);
        if (r.m_188501_() < 0.25f) {
            todd.m_21569_().m_24901_();
            return;
        }
        Vec3 c = Vec3.m_82512_(target);
        // Horizontal direction to the block centre. The near-zero guard avoids normalising a zero
        // vector when Todd is right over the block.
        Vec3 to = c.m_82546_(todd.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (to.m_82556_() < 1.0E-4) return;
        to = to.m_82541_();
        double side = r.m_188499_() ? 0.8 : -0.8;
        // A sidestep of 0.8 perpendicular to that direction. For example, with the block due +x,
        // to = (1,0,0), and side 0.8 gives an offset of (0,0,0.8).
        Vec3 step = todd.m_20182_().m_82520_(-to.f_82481_ * side, 0.0, to.f_82479_ * side);
        BlockPos at = BlockPos.m_274446_(step);
        // The step is rejected if it would land on or just below the target block, or on a spot
        // that is not standable.
        if (at.equals(target) || at.m_7494_().equals(target)) return;
        if (!Spots.standable(level, at)) return;
        // The eye, 1.62 above the step, must stay within 3.7 of the block centre so the gesture
        // can still reach it.
        if (step.m_82520_(0.0, 1.62, 0.0).m_82554_(c) > 3.7) return;
        stepTo = step;
        stepLeft = 10;
    }

    /** Sceglie il primo lavoro che riesce a raggiungere. */
    private boolean pickJob(ServerLevel level) {
        List<Camp.Job> jobs = Camp.jobs(
                level, todd.camp, todd.campQuarter, todd.m_20183_(), Camp.days(todd));
        // A null list means the site no longer works: the camp is cleared and a new one is chosen
        // in step().
        if (jobs != null) jobs = jobs.stream().filter(this::affordable).toList();
        if (jobs == null) {
            ToddFangMod.LOGGER.info("[Todd] il posto del campo non va piu': ne cerca un altro");
            todd.camp = null;
            taskEnd = age;
            return false;
        }
        if (jobs.isEmpty()) { taskEnd = age; return false; }

        // Up to 6 unreachable jobs per call are put in skip before giving up for this tick. Since
        // skip persists, the next call moves on to the remaining jobs.
        int tried = 0;
        for (Camp.Job j : jobs) {
            if (skip.contains(j.pos())) continue;
            BlockPos s = Spots.reachStand(level, j.pos(), todd.m_20183_());
            if (s == null) {
                skip.add(j.pos());
                if (++tried >= 6) return false;
                continue;
            }
            job = j;
            stand = s;
            jobAge = 0;
            tries = 0;
            return true;
        }
        // Nessun lavoro raggiungibile: si riprova da capo.
        skip.clear();
        if (++fails > 3) {
            // Se il campo ha ancora quasi tutti i pezzi da fare, lo abbandona.
            boolean anyPiece = jobs.stream()
                    .filter(j -> j.work() == Camp.Work.PIECE).count()
                    < ShelterLayout.pieces().size() - 1;
            ToddFangMod.LOGGER.info("[Todd] il cantiere non si raggiunge ({} lavori)", jobs.size());
            if (!anyPiece) todd.camp = null;
            taskEnd = age;
        }
        return false;
    }

    private void fire(ServerLevel level) {
        BlockPos fire = Camp.pieceAt(
                todd.camp, todd.campQuarter, ShelterLayout.Kind.CAMPFIRE);
        BlockPos bench = Camp.pieceAt(
                todd.camp, todd.campQuarter, ShelterLayout.Kind.BENCH);
        // Without a campfire and a bench in the layout, or with the fire not built, FIRE turns
        // into WANDER.
        if (fire == null || bench == null
                || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, fire)) {
            task = Task.WANDER; return;
        }
        BlockPos seat = bench.m_7494_();
        // Walks to the seat above the bench until within squared distance 4 of its centre.
        if (todd.m_20182_().m_82557_(seat.m_252807_()) > 4) {
            todd.legs.goTo(seat, Legs.Pace.WALK, 1.2);
        } else {
            todd.legs.stop();
            todd.legs.look(fire.m_252807_());
            // work is post-incremented, so hands are warmed on ticks 20, 110, 200, and so on.
            if (work++ % 90 == 20) todd.playAction(Todd.Action.WARM_HANDS);
            // At work 200, 600, and so on, one item under tag f_13182_ is taken from stock,
            // followed by an arm swing and a sound at the fire; nothing happens if stock has none.
            if (work % 400 == 200 && todd.stock.take(ItemTags.f_13182_, 1)) {
                todd.m_6674_(InteractionHand.MAIN_HAND);
                level.m_5594_(null, fire, SoundEvents.f_11784_,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        }
    }

    private void chop(ServerLevel level) {
        if (todd.mobility.digging()) return;
        if (pause > 0) { pause--; return; }
        hold(new ItemStack(ToddItems.TODD_AXE.get()));

        // Nuovo albero quando il blocco puntato non è più un tronco.
        if (spot == null || !level.m_8055_(spot).m_204336_(BlockTags.f_13106_)) {
            spot = findTree(level);
            if (spot == null) { task = Task.WANDER; return; }
            // La postazione più vicina a fianco del tronco.
            stand = null;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos g = Spots.ground(level, spot.m_121945_(d), 2);
                if (g != null && (stand == null
                        || g.m_123331_(todd.m_20183_()) < stand.m_123331_(todd.m_20183_())))
                    stand = g;
            }
            if (stand == null) { spot = null; task = Task.WANDER; return; }
        }

        Vec3 c = spot.m_252807_();
        // Farther than 4 blocks from the log: Todd keeps walking unless stuck or already within 1
        // of the stand. In that case the spot is dropped and another tree is searched for next
        // tick.
        if (todd.m_146892_().m_82557_(c) > 16) {
            if (!todd.legs.stuck() && !(todd.legs.arrived()
                    && todd.m_20182_().m_82557_(Vec3.m_82539_(stand)) < 1)) {
                todd.legs.goTo(stand, Legs.Pace.WALK, 0.5);
            } else spot = null; // arrivato (o inchiodato) e comunque lontano: lo lascia perdere
            return;
        }
        todd.legs.stop();
        todd.legs.look(c);
        todd.legs.face(c);
        // After starting the dig, Todd waits 10 ticks, and the digging() guard at the top holds
        // him until the dig is done.
        todd.mobility.dig(spot, new ItemStack(ToddItems.TODD_AXE.get()));
        pause = 10;

        // Moves the target up the trunk if the block above is a log, so the tree is cut bottom to
        // top. Otherwise a new tree is chosen.
        BlockPos up = spot.m_7494_();
        spot = level.m_8055_(up).m_204336_(BlockTags.f_13106_) ? up : null;
    }

    /** Il tronco più vicino radicato nella terra, fuori dai pezzi del campo;
     *  i tronchi alti contano come più lontani. */
    @Nullable
    private BlockPos findTree(ServerLevel level) {
        // Searches a box 41 wide and 11 tall (from -4 to +6) around the camp, or around Todd if
        // there is no camp. Distance is still measured from Todd.
        BlockPos c = todd.camp != null ? todd.camp : todd.m_20183_();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        for (BlockPos q : BlockPos.m_121940_(
                c.m_7918_(-20, -4, -20), c.m_7918_(20, 6, 20))) {
            if (!level.m_8055_(q).m_204336_(BlockTags.f_13106_)) continue;
            // The log must stand on a block under tag f_144274_ and must not be a built camp
            // piece.
            if (!level.m_8055_(q.m_7495_()).m_204336_(BlockTags.f_144274_)) continue;
            if (todd.camp != null
                    && Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, q)) continue;
            int h = trunk(level, q);
            if (h < 0) continue;
            // Trunks taller than 5 get 400 added to their m_123331_ score. For example, a tall
            // tree at score 100 counts 500 and loses to a short tree at 300.
            double d = q.m_123331_(todd.m_20183_()) + (h > 5 ? 400 : 0);
            if (d < bd) { bd = d; best = q.m_7949_(); }
        }
        return best;
    }

    /** Altezza del tronco se in cima ha foglie naturali (non persistenti),
     *  altrimenti -1. */
    private static int trunk(ServerLevel level, BlockPos base) {
        int h = 0;
        // Counts consecutive logs upward, capped at 24. The base is always a log when called from
        // findTree, so h is at least 1 and top is the highest log.
        while (h < 24 && level.m_8055_(base.m_6630_(h)).m_204336_(BlockTags.f_13106_))
            h++;
        BlockPos top = base.m_6630_(h - 1);
        // Accepts the trunk if the block above or one of the four side blocks of its top is under
        // tag f_13035_ and has the f_54419_ property set to false.
        for (BlockPos n : new BlockPos[] { top.m_7494_(), top.m_122012_(),
                top.m_122019_(), top.m_122029_(), top.m_122024_() }) {
            BlockState s = level.m_8055_(n);
            if (s.m_204336_(BlockTags.f_13035_)
                    && s.m_61138_(LeavesBlock.f_54419_)
                    && !s.m_61143_(LeavesBlock.f_54419_))
                return h;
        }
        return -1;
    }

    private void fish(ServerLevel level) {
        if (spot == null) {
            // A shore block: not over water itself, standable, with water below its m_122012_
            // neighbour. It is searched within 24 of the camp or Todd.
            spot = find(level, 24, p -> !level.m_6425_(p.m_7495_()).m_205070_(FluidTags.f_13131_)
                    && Spots.standable(level, p)
                    && level.m_6425_(p.m_122012_().m_7495_()).m_205070_(FluidTags.f_13131_));
            if (spot == null) { task = Task.WANDER; return; }
        }
        hold(new ItemStack(Items.f_42523_));
        // Walks to the spot until within squared distance 2, then looks toward the point 3 blocks
        // in the m_122013_ direction.
        if (todd.m_20182_().m_82557_(spot.m_252807_()) > 2) {
            todd.legs.goTo(spot, Legs.Pace.WALK, 0.8);
            return;
        }
        todd.legs.stop();
        todd.legs.look(spot.m_122013_(3).m_252807_());
        // A cast every 120 ticks; each cast has a 30% chance of adding one item to stock.
        if (++work % 120 == 0) {
            todd.m_6674_(InteractionHand.MAIN_HAND);
            level.m_5594_(null, spot, SoundEvents.f_11941_, SoundSource.NEUTRAL, 0.6f, 0.9f);
            if (todd.m_217043_().m_188501_() < 0.3f) {
                todd.stock.add(Items.f_42526_, 1);
                level.m_5594_(null, spot, SoundEvents.f_11940_, SoundSource.NEUTRAL, 0.6f, 1.0f);
            }
        }
    }

    /** Gira a caso attorno al campo (o a dove si trova). */
    private void wander(ServerLevel level) {
        BlockPos home = todd.camp != null ? todd.camp : todd.m_20183_();
        // A new destination is chosen when there is none, after more than 60 ticks idle at the
        // arrival point, or when stuck.
        if (spot == null || (todd.legs.arrived() && work++ > 60) || todd.legs.stuck()) {
            // Una meta nuova a 8-26 blocchi da casa.
            Rng rng = Loop.friendly(level, Loop.key("wander") ^ ++wanders);
            double a = rng.nextDouble() * Math.PI * 2;
            // Angle 0–2π and radius 8–26 around home. For example, angle 0 and radius 10 give
            // offset (10,0,0); Spots.ground then looks for ground within 6. A null result retries
            // next tick with the next key.
            double r = 8 + rng.nextDouble() * 18;
            spot = Spots.ground(level, home.m_7918_(
                    (int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r)), 6);
            work = 0;
        }
        if (spot != null) todd.legs.goTo(spot, Legs.Pace.STROLL, 1.2);
    }

    private void sleep(ServerLevel level) {
        long time = level.m_46468_() % 24000L;
        // Morning here is simply the complement of the night range used by pickTask().
        boolean morning = time < 13_000 || time > 23_000;
        ServerPlayer p = todd.mark();
        // While asleep, the deadline keeps moving 40 ticks ahead. Todd wakes via m_5796_ in the
        // morning, or when the followed player is heard within 6.
        if (todd.m_5803_()) {
            taskEnd = age + 40; // niente cambio di compito mentre dorme
            if (morning) { todd.m_5796_(); taskEnd = age; }
            else if (p != null && todd.m_20270_(p) < 6 && todd.senses.heard) {
                // Sente il giocatore vicino: si sveglia.
                todd.m_5796_();
                taskEnd = age;
            }
            return;
        }

        // Todd first walks to the camp position itself, until within squared distance 0.5.
        BlockPos inside = todd.camp;
        if (todd.m_20182_().m_82557_(Vec3.m_82539_(inside)) > 0.5) {
            todd.legs.goTo(inside, Legs.Pace.STROLL, 0.3);
            return;
        }
        todd.legs.stop();
        if (morning) { taskEnd = age; return; }
        BlockPos head = Camp.pieceAt(
                todd.camp, todd.campQuarter, ShelterLayout.Kind.BED_HEAD);
        // Lies down only if the BED_HEAD position holds a block under tag f_13038_. Otherwise he
        // stands there until taskEnd or morning.
        if (head != null && level.m_8055_(head).m_204336_(BlockTags.f_13038_)) {
            // Mani vuote prima di mettersi a letto.
            hold(ItemStack.f_41583_);
            todd.m_5802_(head);
        }
    }

    /** Ripara dalla pioggia: nella tenda se c'è, altrimenti nel primo
     *  posto asciutto vicino. */
    private void shelter(ServerLevel level) {
        // The task ends as soon as level.m_46471_ turns false, and is extended 40 ticks at a time
        // while it holds.
        if (!level.m_46471_()) { taskEnd = age; return; }
        taskEnd = Math.max(taskEnd, age + 40);
        // The refuge is fixed once per task: the camp if the tent is up, else the first of
        // Spots.hidingSpots within 16, else Todd's current position.
        if (spot == null) {
            if (todd.camp != null && Camp.tentUp(level, todd.camp, todd.campQuarter))
                spot = todd.camp;
            else {
                List<BlockPos> dry = Spots.hidingSpots(
                        level, todd.m_20183_(), 16, 1);
                spot = dry.isEmpty() ? todd.m_20183_() : dry.get(0);
            }
        }
        if (todd.m_20182_().m_82557_(Vec3.m_82539_(spot)) > 1)
            todd.legs.goTo(spot, Legs.Pace.WALK, 0.6);
        else
            todd.legs.stop();
    }

    /** Accende o spegne la lanterna della tenda. */
    private void lantern(ServerLevel level, boolean on) {
        BlockPos inside = todd.camp;
        // Todd holds the lantern item while walking in, until within squared distance 1 of the
        // camp position.
        if (todd.m_20182_().m_82557_(Vec3.m_82539_(inside)) > 1) {
            hold(new ItemStack(Items.f_42778_));
            todd.legs.goTo(inside, Legs.Pace.STROLL, 0.5);
            return;
        }
        todd.legs.stop();
        BlockPos lamp = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.LANTERN);
        // With no LANTERN piece in the layout, Todd just stands until the normal deadline, since
        // taskEnd is not reset on this path.
        if (lamp == null) return;
        todd.legs.look(lamp.m_252807_());
        if (on) {
            // Senza lanterna in scorta, se la segna da procurare.
            if (!todd.stock.use("lantern", 1)) { wanted = "lantern"; taskEnd = age; return; }
            Camp.place(level, todd, todd.camp, todd.campQuarter, Camp.lanternPiece());
        } else if (Camp.lanternUp(level, todd.camp, todd.campQuarter)) {
            // Turning it off puts the lantern back in stock, removes the block and plays a sound.
            // Either way the task is a single action that ends at once.
            todd.stock.give("lantern", 1);
            level.m_7471_(lamp, false);
            level.m_5594_(null, lamp, SoundEvents.f_12025_, SoundSource.BLOCKS, 0.8f, 1.0f);
            todd.m_6674_(InteractionHand.MAIN_HAND);
        }
        taskEnd = age;
    }

    /** Il blocco più vicino che rispetti la regola. */
    @Nullable
    private BlockPos find(ServerLevel level, int r,
                          Predicate<BlockPos> ok) {
        // Same box shape as findTree, with half-width r, around the camp or Todd. The nearest
        // match is the one with the lowest m_123331_ to Todd.
        BlockPos c = todd.camp != null ? todd.camp : todd.m_20183_();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        for (BlockPos q : BlockPos.m_121940_(
                c.m_7918_(-r, -4, -r), c.m_7918_(r, 6, r))) {
            if (!ok.test(q)) continue;
            double d = q.m_123331_(todd.m_20183_());
            if (d < bd) { bd = d; best = q.m_7949_(); }
        }
        return best;
    }

    /**
     * task is left as it is, so a CHORE that is stopped here still answers doing() through
     * lastDoing.
     */
    @Override public void stop() {
        // Ricorda cosa stava facendo prima di azzerare la chore.
        if (chore != null) {
            lastDoing = chore.doing();
            chore.stop();
        }
        chore = null;
        todd.mobility.cancel();
        hold(ItemStack.f_41583_);
        todd.setEating(false);
    }

    /** Cosa sta facendo, da riferire al giocatore che lo chiede. */
    @Nullable
    @Override public String doing() {
        // Only these tasks have a key for the player; every other task returns null.
        return switch (task) {
            case BUILD -> "build";
            case FIRE -> "fire";
            case CHOP -> "chop";
            case FISH -> "fish";
            case CHORE -> chore == null ? lastDoing : chore.doing();
            default -> null;
        };
    }

    @Override public String describe() {
        // A debug line: the job's work and position while building, otherwise the chore or task
        // name, marked when there is no camp.
        String what = task == Task.BUILD && job != null
                ? "BUILD " + job.work() + " " + job.pos().m_123344_()
                : chore != null ? chore.name() : String.valueOf(task);
        return what + (todd.camp == null ? " (no camp)" : "");
    }
}
