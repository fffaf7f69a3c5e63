/*
 * Travels with a player as an ally for a fixed time, fighting nearby monsters. Each step runs exit
 * checks and a possible ambush hand-off, then fight() picks a threat and engages it unless
 * betrays() takes over the tick. With no foe it feeds the player (care), chats and follows. killed
 * is public so outside code can report deaths; it sets kills and lastKillAt, which step reads to
 * trigger the ambush. Normal endings go through farewell, and brief mode skips food, chat and Bond
 * bookkeeping.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Accompagna il giocatore e combatte i mostri al suo fianco.
 */
public final class CompanionAct extends Act {

    /**
     * Six to ten minutes at 20 ticks per second: 7200 to 12000 ticks for a full (non-brief)
     * companion run.
     */
    private static final int MIN_TICKS = 20 * 60 * 6;
    private static final int MAX_TICKS = 20 * 60 * 10;
    private static final float LET_DIE = 0.5f;
    /**
     * Fraction of the foe's maximum health below which the strike-both roll is made.
     */
    private static final float BOTH = 0.5f;

    private final ServerPlayer player;
    /**
     * 80 ticks when brief; otherwise drawn between MIN_TICKS and MAX_TICKS by the companion Loop.
     */
    private final int length;

    @Nullable
    private LivingEntity foe;
    private int kills;
    /**
     * Starts at -1000 so the "just won" window (fewer than 30 ticks since lastKillAt) cannot open
     * before a real kill.
     */
    private int lastKillAt = -1000;
    /**
     * The weapon stays out until 100 ticks after the most recent engage call.
     */
    private int armedUntil;
    /**
     * The first chat is possible only after 1000 ticks of steps without a foe.
     */
    private int nextChat;
    /**
     * Consecutive steps spent farther than 40 away; it resets to zero as soon as the player is
     * closer.
     */
    private int apartFor;
    /**
     * Far enough in the past that the first call to care is never blocked by its 3600-tick
     * cooldown.
     */
    private int fedAt = -100_000;
    private boolean foughtTogether;
    private final boolean brief;
    /** Resta a guardare senza aiutare. */
    private boolean watching;
    /**
     * rolled and rolledBoth make each random choice happen only once per foe; fight clears them
     * whenever it scans for a new one.
     */
    private boolean rolled;
    private boolean rolledBoth;
    /** Colpisce insieme il giocatore e il mostro. */
    private boolean both;
    /** Da quanti tick non c'è un mostro da combattere. */
    private int calm;
    /**
     * UUIDs already counted, so the same death reported twice (by fight and by outside code) adds
     * only one kill.
     */
    private final Set<UUID> counted = new HashSet<>();

    public CompanionAct(Todd todd, ServerPlayer player) {
        this(todd, player, false);
    }

    /**
     * @param brief accompagnamento breve: niente cibo, niente chiacchiere,
     *              e finisce appena il mostro non c'è più.
     */
    public CompanionAct(Todd todd, ServerPlayer player, boolean brief) {
        super(todd);
        this.player = player;
        this.brief = brief;
        // Brief runs last 80 ticks and are measured by calm rather than length; full runs get a
        // length per Loop.
        this.length = brief ? 20 * 4 : Loop.friendly((ServerLevel) todd.m_9236_(), Loop.key("companion")).between(MIN_TICKS, MAX_TICKS);
        this.nextChat = 20 * 50;
    }

    /**
     * Il mostro presso il giocatore: quello che punta lui o Todd, o che gli è vicino.
     */
    @Nullable
    public static Mob threat(Todd todd, ServerPlayer player) {
        // Searches a box grown by 14 around the player and returns the first living Enemy that
        // targets the player or Todd, or is within 8 of the player. List order decides between
        // several matches.
        for (Mob m : todd.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(14),
                e -> e instanceof Enemy && e.m_6084_())) {
            if (m.m_5448_() == player || m.m_5448_() == todd || m.m_20270_(player) < 8) return m;
        }
        return null;
    }

    @Override
    public void start() {
        todd.setArmed(false);
        todd.setMark(player);
        // L'accompagnamento breve non registra nulla.
        if (brief) return;
        var bond = Bond.of(player);
        bond.setFlag("companion_asked", true);
        bond.save(player);
    }

    @Override
    protected Mode step() {
        // The level comparison ends the act if the player is no longer in Todd's level.
        if (!player.m_6084_() || player.m_9236_() != todd.m_9236_())
            return done(Mode.LEAVE, "gone");
        if (player.m_5803_()) return farewell("you went to sleep");
        if (!player.m_6084_()) return done(Mode.LEAVE, "gone");

        double d = todd.m_20270_(player);
        // A brief step closer than 40 resets the counter, so only 400 consecutive far steps (20
        // seconds) end the run.
        apartFor = d > 40 ? apartFor + 1 : 0;
        if (apartFor > 20 * 20) return farewell("lost you");

        // Appena vinto, soli e con intento letale: l'agguato.
        if (todd.f_19797_ - lastKillAt < 30 && foe == null && kills > 0) {
            var bond = Bond.of(player);
            if (bond.intent.phase() == Intent.Phase.LETHAL
                    && !todd.senses.witnesses && d < 10) {
                ToddFangMod.LOGGER.info("[Todd] compagno: avete vinto, siete soli, ti vuole morto (intento {})",
                        Math.round(bond.intent.value() * 100));
                // Hands control to the director and returns null instead of ending through
                // farewell, so no HELPED_ME evidence is recorded.
                todd.director.go(Mode.AMBUSH, new AmbushAct(todd, player, Scheme.AFTER_VICTORY),
                        "after the victory (travel companion)");
                return null;
            }
        }

        if (brief) {
            // Dopo un po' di quiete il lavoro è fatto.
            calm = foe == null ? calm + 1 : 0;
            if (calm > 80) return farewell("the monster is gone");
        }
        // The time limit waits for any current fight to finish before parting.
        if (age > length && foe == null && !brief) return farewell("time to part ways");
        // At least 1200 ticks must pass before darkness ends the run, and only while no foe is
        // present and the mark is not inside.
        if (todd.m_9236_().m_46462_() && age > 20 * 60 && foe == null && !todd.senses.markInside)
            return farewell("it's getting dark");

        // Fighting comes first; while a foe exists the step returns early, so feeding, chatting
        // and following all pause.
        fight();
        if (foe != null) return null;
        // Disarms only once armedUntil has passed, so the weapon stays out briefly after a fight
        // ends.
        if (todd.f_19797_ > armedUntil) todd.setArmed(false);

        if (!brief) {
            care();
            chat();
        }

        // Pace scales with distance: over 14 RUN, over 8 JOG, otherwise WALK. Within 5 it stops
        // but keeps looking.
        if (d > 5.0) todd.legs.follow(player,
                d > 14 ? Legs.Pace.RUN : d > 8 ? Legs.Pace.JOG : Legs.Pace.WALK, 3.2);
        else todd.legs.stop();
        todd.legs.look(player);
        return null;
    }

    private void fight() {
        // A foe is dropped when it dies or moves farther than 24 away; only a death is passed to
        // killed.
        if (foe != null && (!foe.m_6084_() || todd.m_20270_(foe) > 24)) {
            if (!foe.m_6084_()) killed(foe);
            foe = null;
            todd.combat.setTarget(null);
        }
        // Scans only every 10 ticks of age. The betrayal flags reset on every scan, even one that
        // finds nothing, so each new foe gets fresh rolls.
        if (foe == null && age % 10 == 0) {
            foe = threat(todd, player);
            // Arriva un nuovo mostro: si ricomincia da zero.
            both = false;
            rolledBoth = false;
            watching = false;
            rolled = false;
        }
        if (foe == null) return;

        // When betrays returns true it has already decided this tick's behaviour, so the normal
        // engage is skipped.
        if (betrays()) return;

        todd.setArmed(true);
        armedUntil = todd.f_19797_ + 100;
        todd.combat.engage(foe);
    }

    /**
     * Con il giocatore malridotto, senza testimoni e con intento letale, può lasciarlo al mostro
     * o colpire entrambi.
     */
    private boolean betrays() {
        // Acts only at or below 35% of the player's maximum health: with a maximum of 20, at 7 or
        // less.
        if (player.m_21223_() > player.m_21233_() * 0.35f || todd.senses.witnesses) return false;
        if (Bond.of(player).intent.phase() != Intent.Phase.LETHAL) return false;

        // Si estrae una volta sola per mostro.
        if (!rolled) {
            rolled = true;
            // A 50% chance, fixed for the rest of this foe: stand and watch, or help anyway.
            watching = todd.m_217043_().m_188501_() < 0.5f;
            ToddFangMod.LOGGER.info("[Todd] sei a pezzi: {}", watching ? "non ti aiuta" : "ti aiuta lo stesso");
        }
        // Below half the foe's health, a second 50% roll may choose to hit the player and the foe
        // together.
        if (foe.m_21223_() < foe.m_21233_() * BOTH) {
            if (!rolledBoth) {
                rolledBoth = true;
                both = todd.m_217043_().m_188501_() < 0.5f;
            }
            if (both) {
                // It must be within reach of the player and inside the 90 test from Spots.behind
                // before sweepBoth. Otherwise it runs to the player, and true is returned either
                // way.
                if (todd.m_20270_(player) > todd.combat.reach(player)
                        || !Spots.behind(player, todd.m_20182_(), 90))
                    todd.legs.follow(player, Legs.Pace.RUN, 1.6);
                else {
                    todd.setArmed(true);
                    todd.combat.sweepBoth(player, foe);
                }
                return true;
            }
        }

        // Watching drops the combat target and stands still facing the player, leaving them to the
        // monster.
        if (!watching) return false;
        todd.setArmed(false);
        todd.combat.setTarget(null);
        todd.legs.stop();
        todd.legs.look(player);
        return true;
    }

    public void killed(LivingEntity dead) {
        // Deaths more than 16 from the player are ignored; a repeated UUID makes counted.add
        // return false and stops here.
        if (dead.m_20270_(player) > 16) return;
        if (!counted.add(dead.m_20148_())) return;
        kills++;
        lastKillAt = todd.f_19797_;
        // Il giocatore ha colpito o è stato colpito da questo mostro: hanno combattuto insieme.
        if (!foughtTogether && (player.m_21214_() == dead || dead.m_21188_() == player)) {
            foughtTogether = true;
            Bond.observe(player, Theory.Evidence.FOUGHT_BESIDE_ME);
        }
        // The first kill always gets a bark; later kills get one 40% of the time.
        if (kills == 1 || todd.m_217043_().m_188501_() < 0.4f)
            Talk.bark(todd, player, "companion.kill");
    }

    private void care() {
        // At most one feeding per 3600 ticks of age.
        if (age - fedAt < 20 * 60 * 3) return;
        // Feeds only when the food value is 8 or less, or health is at or below 40% of maximum,
        // and the player is within 4.
        if (player.m_36324_().m_38702_() > 8 && player.m_21223_() > player.m_21233_() * 0.4f) return;
        if (todd.m_20270_(player) > 4) return;
        fedAt = age;
        // Chi non è amico riceve carne avvelenata.
        boolean tainted = Bond.of(player).intent.phase() != Intent.Phase.FRIEND;
        // Two items are given: TAINTED_BEEF for any phase other than FRIEND, the plain item
        // otherwise.
        ItemStack steak = new ItemStack(tainted ? ToddItems.TAINTED_BEEF.get() : Items.f_42580_, 2);
        // If the inventory add fails, the stack is dropped instead.
        if (!player.m_150109_().m_36054_(steak)) player.m_36176_(steak, false);
        Talk.bark(todd, player, "companion.food");
    }

    private void chat() {
        // The decrement runs before the distance check. Once the count reaches zero it stays due
        // until the player comes within 10, and then chat fires at once.
        if (--nextChat > 0 || todd.m_20270_(player) > 10) return;
        // Resets to 20 times (60 plus the random draw): a draw of 10 gives 1400 ticks.
        nextChat = 20 * (60 + todd.m_217043_().m_188503_(45));
        // A null line from Foresight falls back to the generic chat bark.
        String line = Foresight.knowsLine(todd, player,
                Loop.friendly((ServerLevel) todd.m_9236_(), Loop.key("companion.knows")));
        if (line != null) Talk.say(todd, player, line);
        else Talk.bark(todd, player, "companion.chat");
    }

    private Mode farewell(String reason) {
        todd.setArmed(false);
        todd.combat.setTarget(null);
        // HELPED_ME evidence is recorded only if a kill confirmed that they fought together.
        if (foughtTogether) Bond.observe(player, Theory.Evidence.HELPED_ME);
        Talk.bark(todd, player, brief ? "fight.over" : "companion.bye");
        return done(Mode.LEAVE, "travel companion: " + reason);
    }

    @Override
    public void stop() {
        todd.combat.setTarget(null);
    }

    @Override
    public String describe() {
        // Shows elapsed and total time in whole seconds; integer division drops partial seconds.
        return "companion of " + player.m_7755_().getString()
                + " (" + age / 20 + "/" + length / 20 + " s, " + kills + " monsters"
                + (foe != null ? ", fighting" : "") + ")";
    }
}
