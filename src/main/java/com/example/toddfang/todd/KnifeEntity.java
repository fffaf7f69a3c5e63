/*
 * Controls a thrown knife projectile that records its intended target, checks early in its flight
 * whether it has lodged inside that target's box without a hit, and if so forces the hit itself.
 * On every entity hit it strips post-hit immunity when Todd threw it, halves damage for sleep
 * knives, then applies the sleep or leg effect and restores the victim's stuck-arrow count. The
 * sleep and legs flags and the aim are set by the thrower before spawning.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.item.ToddItems;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Il coltello di Todd in volo.
 *
 * Se resta dentro la sagoma del bersaglio per due tick senza averlo colpito, conta come colpo.
 * Un colpo puo' addormentare il bersaglio o rallentarlo alle gambe.
 */
public class KnifeEntity extends AbstractArrow {

    /** Effetto del colpo: sonnifero o rallentamento alle gambe. */
    public boolean sleep, legs;

    /**
     * UUID of the intended target, looked up each tick; it is cleared after a forced hit so that
     * happens at most once.
     */
    private UUID aimId;
    private int sinceLaunch;
    /**
     * Consecutive ticks spent inside the target's box; it resets to 0 whenever the knife is
     * outside.
     */
    private int insideTicks;

    public KnifeEntity(EntityType<? extends KnifeEntity> type, Level level) {
        super(type, level);
    }

    public KnifeEntity(Level level, LivingEntity thrower) {
        super(ToddRegistry.KNIFE.get(), thrower, level);
        // Base damage 2.0 for every thrown knife; sleep knives drop it to 0.5 at impact.
        this.m_36781_(2.0D);
        this.f_36705_ = Pickup.ALLOWED; // il coltello lo puoi riprendere tu
    }

    /** Se si e' piantato nel terreno. */
    public boolean stuck() { return this.f_36703_; }

    public void setAim(LivingEntity target) {
        this.aimId = target.m_20148_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Nei primi 80 tick di volo controlla se il coltello e' dentro la sagoma del bersaglio
        // senza averlo colpito.
        if (this.m_9236_().f_46443_ || this.f_36703_ || m_6084_() == false || this.aimId == null) return;
        if (++this.sinceLaunch > 80) return;
        // The target must still exist in the server level and be alive, otherwise the check is
        // skipped for this tick.
        if (!(((ServerLevel) this.m_9236_()).m_8791_(this.aimId) instanceof LivingEntity target) || !target.m_6084_()) return;
        if (!m_5603_(target) || !target.m_20191_().m_82390_(this.m_20182_())) { insideTicks = 0; return; }
        // Servono due tick consecutivi dentro la sagoma.
        if (++this.insideTicks < 2) return;
        ToddFangMod.LOGGER.info("[Todd] coltello dentro la sagoma di {} senza colpo (voxel): conta come colpo", target.m_7755_().getString());
        this.aimId = null; // una volta sola
        // Delivers the hit by calling the hit handler directly with the target and the knife's
        // current position.
        this.m_5790_(new EntityHitResult(target, this.m_20182_()));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        // Frecce conficcate e vita prima del colpo.
        boolean living = hit.m_82443_() instanceof LivingEntity;
        // Arrow count and health are read before the hit, so the count can be restored and an
        // undamaged hit can be detected afterward.
        int arrowCount = living ? ((LivingEntity) hit.m_82443_()).m_21234_() : 0;
        float healthBefore = living ? ((LivingEntity) hit.m_82443_()).m_21223_() : 0.0F;
        if (living && this.m_19749_() instanceof Todd) {
            // I coltelli di Todd ignorano l'invulnerabilita' dopo un colpo.
            ((LivingEntity) hit.m_82443_()).f_19802_ = 0;
        }
        if (sleep) this.m_36781_(0.5);
        super.m_5790_(hit);
        // Effects apply only on the server, to a victim still alive after the hit and not
        // blocking; sleep wins over legs.
        if (living && !this.m_9236_().f_46443_ && hit.m_82443_() instanceof LivingEntity victim && victim.m_6084_() && !victim.m_21254_()) {
            if (sleep) SleepKnife.hit(victim, m_19749_() instanceof Todd shooter ? shooter : null);
            // Colpo alle gambe: un breve rallentamento.
            else if (legs) victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false));
        }
        // Registra i colpi che non hanno tolto vita.
        if (living && !this.m_9236_().f_46443_ && ((LivingEntity) hit.m_82443_()).m_21223_() >= healthBefore) {
            LivingEntity target = (LivingEntity) hit.m_82443_();
            ToddFangMod.LOGGER.info("[Todd] coltello senza danno su {}: invulnerableTime={} blocking={} creative={} absorption={} effetti={}",
                target.m_7755_().getString(), target.f_19802_, target.m_21254_(),
                (target instanceof Player p) && p.m_150110_().f_35934_, target.m_6103_(), target.m_21220_().size());
        }
        // Il coltello non resta conficcato come una freccia.
        if (living) ((LivingEntity) hit.m_82443_()).m_21317_(arrowCount);
    }

    @Override
    protected ItemStack m_7941_() {
        // The item a player gets when picking the knife up.
        return new ItemStack(ToddItems.TODD_KNIFE.get());
    }

    @Override
    protected SoundEvent m_7239_() {
        return SoundEvents.f_12515_;
    }
}
