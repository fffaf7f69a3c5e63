/*
 * Stages an attack on the sleeping player, one `step` per tick. Until the player sleeps, `lurk`
 * keeps Todd near the home out of sight. It abandons the plan if he is spotted, and switches to an
 * ambush if the player goes far from home. Once asleep, `entering` latches and `enter` walks to
 * the bed; within 2.2 blocks `arrive` rolls whether the player wakes. A wake sets `swingAt`, after
 * which `wokeStrike` swings once if in reach and hands over to the hunt.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;

/**
 * Aggressione nel sonno. Resta appostato fuori vista finché vai a letto; se lo
 * vedi o ti allontani da casa cambia piano. Quando dormi entra fino al letto:
 * una porta che scricchiola e un animale domestico vicino rendono piu'
 * probabile che ti svegli. Se ti svegli, colpisce e passa alla caccia.
 */
public final class SleepAct extends Act {

    private static final int LURK_MAX = 7200; // tick (6 minuti) ad aspettare che tu vada a letto
    /**
     * Ticks allowed after entering begins, counted from `enterAge`.
     */
    private static final int ENTER_MAX = 800;

    /** Probabilita' base di svegliarti quando arriva al letto. */
    public static double wakeBase = 0.3;

    private final ServerPlayer p;
    private @Nullable BlockPos lurk;
    private @Nullable BlockPos bed;
    /**
     * Latches true once the player is first found asleep and is never reset, so lurking does not
     * resume.
     */
    private boolean entering;
    private boolean creaked;
    private int enterAge;
    /**
     * -1 until the player wakes at the bed; `hidden` and `step` both key off it.
     */
    private int swingAt = -1;

    public SleepAct(Todd todd, ServerPlayer p) {
        super(todd);
        this.p = p;
    }

    public boolean entering() {
        return entering;
    }

    /** Il giocatore preso di mira. */
    public ServerPlayer target() {
        return p;
    }

    @Override
    public void start() {
        todd.setArmed(false);
        todd.setMark(p);
    }

    @Override
    protected Mode step() {
        if (!p.m_6084_() || p.m_9236_() != todd.m_9236_()) {
            return done(Mode.LEAVE, "gone");
        }
        if (swingAt >= 0) return wokeStrike(); // sveglio: fendente d'apertura

        if (!entering) {
            if (!p.m_5803_()) return lurk(); // non dormi: resta appostato
            entering = true;
            enterAge = age;
            // Uses the bed from the player if present, otherwise the `Bond` home; with neither,
            // `enter` walks to the player's own position.
            bed = p.m_21257_().orElse(Bond.of(p).home);
            // Logs -1 as the distance when no bed is known.
            ToddFangMod.LOGGER.info("[Todd] dormi: entra (letto a {} blocchi)",
                    bed == null ? -1 : Math.round(Math.sqrt(bed.m_203193_(todd.m_20182_()))));
        }
        return enter();
    }

    /** Appostato fuori vista finché non dormi; rinuncia di giorno o dopo LURK_MAX.
     * Se lo vedi vicino rinuncia; se ti allontani da casa ti segue. */
    private Mode lurk() {
        if (age > LURK_MAX || !todd.m_9236_().m_46462_()) {
            return done(Mode.ROUTINE, "sleep attack: you didn't go to bed");
        }
        double d = todd.m_20270_(p);
        // Grace period of the first 40 ticks, so being seen right as the act starts does not blow
        // the ambush.
        if (todd.senses.seenByMark && d < 12 && age > 40) {
            Talk.bark(todd, p, "ambush.blown");
            Bond.observe(p, Theory.Evidence.AVOIDED_MY_AMBUSH);
            return done(Mode.LEAVE, "sleep attack: you saw him outside", Episodes.Kind.AMBUSH_BLOWN);
        }
        // Sei lontano da casa: ti segue per colpirti alle spalle
        Bond b = Bond.of(p);
        // Needs a known home; the player is checked against it with radius 40.
        if (b.home != null && !p.m_20183_().m_123314_(b.home, 40)) {
            todd.director.go(Mode.AMBUSH, new AmbushAct(todd, p, Scheme.BACKSTAB),
                    "sleep attack: you came out, he follows");
            return null;
        }
        // Cover is recomputed when missing and every 200 ticks, as the player moves around.
        if (lurk == null || age % 200 == 0) {
            lurk = Spots.outOfSight((ServerLevel) todd.m_9236_(), p, todd.m_20182_(), 9, 15);
        }
        // Moves only while more than 1.5 from the lurk spot, sneaking within 24 blocks of the
        // player.
        if (lurk != null && !todd.m_20183_().m_123314_(lurk, 1.5)) {
            todd.legs.goTo(lurk, d < 24 ? Legs.Pace.SNEAK : Legs.Pace.WALK, 1.0);
        } else {
            todd.legs.stop();
        }
        todd.legs.crouch(d < 24);
        todd.legs.look(p);
        return null;
    }

    private Mode enter() {
        if (age - enterAge > ENTER_MAX) {
            return done(Mode.LEAVE, "sleep attack: can't reach the bed");
        }
        // The player is no longer sleeping during the approach: seen within 12 blocks means a
        // hunt, otherwise an ambush from behind.
        if (!p.m_5803_()) {
            // Ti svegli mentre entra: se lo vedi da vicino caccia, altrimenti ti aggira.
            if (todd.senses.seenByMark && todd.m_20270_(p) < 12) {
                Talk.bark(todd, p, "home.ambush.seen");
                todd.director.go(Mode.HUNT, new HuntAct(todd, p, "home"),
                        "sleep attack: you woke and saw him");
            } else {
                todd.director.go(Mode.AMBUSH, new AmbushAct(todd, p, Scheme.BACKSTAB),
                        "sleep attack: you woke, he comes from behind");
            }
            return null;
        }
        Vec3 at = bed != null ? Vec3.m_82539_(bed) : p.m_20182_();
        double d = todd.m_20182_().m_82554_(at);
        // Latches on the first tick `doorNear` finds a tagged block and keeps adding to the wake
        // chance in `arrive`.
        if (!creaked && doorNear()) creaked = true; // una porta vicina scricchiola
        if (d > 2.2) {
            todd.legs.crouch(false);
            todd.legs.goTo(at, d < 8 ? Legs.Pace.SNEAK : Legs.Pace.WALK, 1.6);
            // Unreachability counts only after 160 ticks of entering, giving the path time to
            // settle.
            if (todd.legs.unreachable() && age - enterAge > 160) {
                return done(Mode.LEAVE, "sleep attack: can't get in");
            }
            return null;
        }
        todd.legs.stop();
        todd.legs.look(p.m_146892_());
        return arrive();
    }

    /** Al letto: tira per vedere se ti svegli. Se dormi puo' partire una scena;
     * altrimenti ti svegli e lui colpisce dopo un attimo. */
    private Mode arrive() {
        // Draws the roll from `Loop.plan` under the key "sleep.wake".
        Rng rng = Loop.plan((ServerLevel) todd.m_9236_(), Loop.key("sleep.wake"));
        // For example, 0.3 base + 0.30 creak + 0.25 pet = 0.85. The cap below keeps the chance at
        // 0.85 at most even if `wakeBase` is raised.
        double chance = wakeBase
                + (creaked ? 0.30 : 0)
                // un animale domestico vicino a te allerta
                + (petNear(p) ? 0.25 : 0);
        boolean woke = rng.chance(Math.min(0.85, chance));
        ToddFangMod.LOGGER.info("[Todd] al letto: {} (probabilita' {}%, porta {}, animale {})",
                woke ? "ti svegli" : "dormi",
                Math.round(chance * 100), creaked, petNear(p));
        // A scene that plays keeps the player asleep; when `Scenes.playSonno` returns false, the
        // player is woken anyway.
        if (!woke && Scenes.playSonno(todd, p)) return null;
        p.m_6145_(true, true);
        todd.veil.drop();
        todd.setArmed(true);
        Talk.bark(todd, p, "sleep.woke");
        // The swing waits 18 ticks.
        swingAt = age + 18; // un respiro perché ti desti
        return null;
    }

    /** Fendente d'apertura appena sveglio, se sei a portata; poi caccia. */
    private Mode wokeStrike() {
        todd.legs.look(p);
        if (age < swingAt) return null;
        // Swings only within reach + 0.3, but the hunt starts either way.
        if (todd.m_20270_(p) <= todd.combat.reach(p) + 0.3) todd.combat.swingAt(p);
        todd.director.go(Mode.HUNT, new HuntAct(todd, p, "home"),
                "sleep attack: you woke in time");
        return null;
    }

    private boolean doorNear() {
        BlockPos b = todd.m_20183_();
        // Scans the 3×2×3 box around Todd's feet.
        for (BlockPos q : BlockPos.m_121940_(b.m_7918_(-1, 0, -1), b.m_7918_(1, 1, 1))) {
            if (todd.m_9236_().m_8055_(q).m_204336_(BlockTags.f_13103_)) return true;
        }
        return false;
    }

    private boolean petNear(ServerPlayer owner) {
        // True when any `TamableAnimal` within 10 blocks of the player's box passes the filter
        // linking it to this player.
        return !todd.m_9236_()
                .m_6443_(TamableAnimal.class,
                        owner.m_20191_().m_82400_(10),
                        pet -> pet.m_21824_() && owner.m_20148_().equals(pet.m_21805_()))
                .isEmpty();
    }

    @Override
    public boolean hidden() {
        // Hidden until `arrive` has woken the player.
        return swingAt < 0; // nascosto finché non ti svegli
    }

    @Override
    public String describe() {
        return entering
                ? "coming in while you sleep" + (creaked ? " (the door creaked)" : "")
                : "waiting outside your home for you to go to bed";
    }
}
