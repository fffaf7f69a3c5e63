/*
 * Handles Todd's two bodies and what happens when his health reaches zero. trySurvive asks
 * Survival for an outcome, spends the owner's one save in the Bond, then either hands the director
 * a transform act or fakes a death that sends Todd away and records his return in the Chronicle.
 * died records a real death in the killer's Bond and moves the Chronicle to the next generation.
 * becomeWolf and standDown switch the shape and rewrite attributes through set, which skips any
 * attribute the entity lacks.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Survival;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.act.LeaveAct;
import com.example.toddfang.todd.act.TransformAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Le due figure di Todd e i loro parametri.
 *
 * Una sola entita', due corpi: uomo e lupo, con i loro attributi. Qui sta anche quello che succede
 * quando Todd arriva a zero: la salvezza, la morte finta, la morte vera.
 */
public final class Form {

    private final Todd todd;

    Form(Todd todd) { this.todd = todd; }

    void tick() {}

    // --- a zero -------------------------------------------------------------------------------

    /**
     * Todd arriva a zero. Una sola salvezza per giocatore: {@link Survival} decide se muore, se
     * diventa lupo o se finge di morire.
     */
    boolean trySurvive(DamageSource source) {
        // The player credited with the damage owns the save; otherwise it falls back to the player
        // Todd has marked, and with neither there is nothing to spend a save from, so Todd dies.
        ServerPlayer owner = source.m_7639_() instanceof ServerPlayer sp ? sp : todd.mark();
        if (owner == null) return false;
        Bond bond = Bond.of(owner);
        Survival.Outcome out = Survival.decide(
                todd.isWerewolf(), todd.isBandaged(), bond.saveUsed,
                source.m_269533_(DamageTypeTags.f_268738_), owner.m_7500_(),
                bond.theory.dominant());
        ToddFangMod.LOGGER.info("[Todd] a zero: {} (teoria {}, salvezza {})",
                out, bond.theory.dominant(), bond.saveUsed ? "gia' usata" : "libera");
        // On DIES nothing is changed or saved, so the save stays free for a later death.
        if (out == Survival.Outcome.DIES) return false;
        // The save is marked used and written back before the act starts, so a second zero on the
        // same owner's Bond always finds it spent.
        bond.saveUsed = true;
        bond.save(owner);
        // Health goes to 1 so the entity survives this hit; returning true tells the caller that
        // the death was averted.
        todd.m_21153_(1f);
        todd.setMark(owner);
        if (out == Survival.Outcome.WEREWOLF) {
            todd.director.go(Mode.TRANSFORM, new TransformAct(todd), "the save: the wolf");
        } else {
            fakeDeath(owner);
        }
        return true;
    }

    private void fakeDeath(ServerPlayer owner) {
        Talk.bark(todd, owner, "fake.death");
        // Day index from world time, e.g. time 50000 gives day 2, so Todd stays away until day 4
        // and then comes back bandaged.
        long day = todd.m_9236_().m_46468_() / 24000L;
        Chronicle chronicle = Chronicle.get();
        if (chronicle != null) {
            chronicle.setAbsentUntilDay(day + 2);
            chronicle.setReturnBandaged(true);
        }
        todd.director.go(Mode.LEAVE, new LeaveAct(todd, true), "the save: fake death");
    }

    /** Todd muore davvero: il giorno resta nel legame di chi l'ha ucciso, e la cronaca passa alla generazione dopo. */
    void died(DamageSource source) {
        // Same day index as fakeDeath; the killer's Bond keeps it only when the damage came from a
        // player.
        long day = todd.m_9236_().m_46468_() / 24000L;
        if (source.m_7639_() instanceof ServerPlayer sp) {
            Bond bond = Bond.of(sp);
            bond.killedDay = day;
            bond.save(sp);
            Talk.bark(todd, sp, "death");
        }
        Chronicle chronicle = Chronicle.get();
        if (chronicle != null) {
            chronicle.setDiedDay(day);
            // The next generation starts with its stash cleared.
            chronicle.nextGen();
            chronicle.setStash(null);
        }
        ToddFangMod.LOGGER.info("[Todd] morto davvero (giorno {})", day);
    }

    // --- trasformazioni -----------------------------------------------------------------------

    /** Toglie le bende e, se e' lupo, lo riporta in forma umana. */
    public void standDown() {
        todd.setBandaged(false);
        // Bandages always come off; the shape and attributes change only for a wolf.
        if (!todd.isWerewolf()) return;
        todd.setForm(Todd.Shape.HUMAN);
        applyHumanAttributes();
        set(Attributes.f_22279_, 0.32D);
        set(Attributes.f_22278_, 0.5D);
        set(Attributes.f_22284_, 10.0D);
        // Max health was just lowered, so current health is clamped to it, e.g. 40 with a new
        // maximum of 20 becomes 20.
        todd.m_21153_(Math.min(todd.m_21223_(), todd.m_21233_()));
    }

    public void becomeWolf() {
        todd.setForm(Todd.Shape.WOLF);
        applyWolfAttributes();
        // After the new attributes are applied, health is filled to the wolf's maximum.
        todd.m_21153_(todd.m_21233_());
    }

    public void applyWolfAttributes() {
        set(Attributes.f_22276_, ToddConfig.wolfHealth.get());
        set(Attributes.f_22279_, ToddConfig.wolfSpeed.get());
        set(Attributes.f_22281_, ToddConfig.wolfDamage.get());
        set(Attributes.f_22278_, 1.0D);
        set(Attributes.f_22284_, 6.0D);
    }

    public void applyHumanAttributes() {
        set(Attributes.f_22276_, ToddConfig.humanHealth.get());
        set(Attributes.f_22281_, ToddConfig.humanDamage.get());
    }

    private void set(Attribute attribute, double value) {
        AttributeInstance inst = todd.m_21051_(attribute);
        if (inst != null) inst.m_22100_(value);
    }

    void save(CompoundTag tag) {}

    void load(CompoundTag tag) {}
}
