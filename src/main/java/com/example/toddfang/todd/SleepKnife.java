/*
 * Ties the drowsy effect to the Todd that caused it. hit records the doser and applies a 180-tick
 * effect; Forge events on expiry or early removal look up the doser, drop the record, and either
 * play the sleep scene or treat the removal as a cure. DOSED is static, shared by every Todd,
 * overwritten by a later hit and cleared when the server stops.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.DrowsyEffect;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.act.ApproachAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.world.Bond;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The sleep dagger: a hit applies the drowsy effect and remembers which Todd
 * dosed the player. When the effect runs out the sleep scene plays; when it is
 * removed early, the player cured it and Todd reacts.
 */
@Mod.EventBusSubscriber(modid = "toddfang")
public final class SleepKnife {

    /** Dosed player → the Todd that dosed him (server-side). */
    private static final java.util.Map<java.util.UUID, java.util.UUID> DOSED = new java.util.HashMap<>();
    /** How far the dosing Todd may be and still count. */
    private static final double REACH = 48.0;

    /**
     * Static-only holder; never instantiated.
     */
    private SleepKnife() {}

    /** A hit with the sleep effect, attributed to {@code todd} when known. */
    static void hit(net.minecraft.world.entity.LivingEntity victim,
            @org.jetbrains.annotations.Nullable Todd todd) {
        // Non-player victims are ignored; a null todd still applies the effect but leaves any
        // earlier attribution in place.
        if (!(victim instanceof ServerPlayer sp) || sp.m_7500_() || sp.m_5833_()) return;
        if (todd != null) DOSED.put(sp.m_20148_(), todd.m_20148_());
        sp.m_7292_(new MobEffectInstance(ToddItems.DROWSY.get(), DrowsyEffect.DURATION, 0, false, false, false));
        ToddFangMod.LOGGER.info("[Todd] sonnifero su {}", sp.m_7755_().getString());
    }

    /** The effect ran out: play the sleep scene with the dosing Todd. */
    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired e) {
        MobEffectInstance ei = e.getEffectInstance();
        // Other effects expiring are ignored.
        if (ei == null || ei.m_19544_() != ToddItems.DROWSY.get()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp) || !sp.m_6084_()) return;
        Todd todd = dosedBy(sp);
        // The record is dropped even without a doser, so a stale attribution can't reach the next
        // dose.
        DOSED.remove(sp.m_20148_());
        // A missing or distant Todd and a refused scene both fall through to the log only.
        if (todd == null || !Scenes.playSleep(todd, sp))
            ToddFangMod.LOGGER.info("[Todd] sonnifero scaduto su {} senza scena (Todd {})",
                    sp.m_7755_().getString(), todd == null ? "assente" : "presente, scena rifiutata");
    }

    /**
     * The effect was removed before its end (outside a cinematic): the player
     * cured it.
     */
    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove e) {
        if (e.getEffect() != ToddItems.DROWSY.get()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp) || !sp.m_6084_()
                || com.rezero.authcore.cinema.Cinema.isPlaying(sp)) return;
        Todd todd = dosedBy(sp);
        DOSED.remove(sp.m_20148_());
        // A werewolf Todd ignores the cure, but the record is already gone.
        if (todd == null || todd.isWerewolf()) return;
        cured(todd, sp);
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent e) {
        DOSED.clear();
    }

    /**
     * The player cured the sedative: Todd takes him as his mark and notes the
     * avoided ambush. Already hunting, nothing changes; with high intent he
     * hunts; otherwise he comes over with an excuse.
     */
    static void cured(Todd todd, ServerPlayer sp) {
        // The player becomes the mark and the evidence is recorded before any mode check, so even
        // a hunting Todd learns it.
        todd.setMark(sp);
        Bond.observe(sp, Theory.Evidence.AVOIDED_MY_AMBUSH);
        if (todd.mode() == Mode.HUNT) return;
        // Above 0.85 intent the cure triggers a hunt; at or below, a bark and an approach with an
        // excuse.
        if (Bond.of(sp).intent.value() > 0.85) {
            todd.director.go(Mode.HUNT, new HuntAct(todd, sp, "cured"),
                    "you cured the sedative: too awake");
            return;
        }
        Talk.bark(todd, sp, "sleep.cured");
        todd.director.go(Mode.APPROACH, new ApproachAct(todd, sp, "excuse"),
                "you cured the sedative: the excuse");
        ToddFangMod.LOGGER.info("[Todd] {} si e' curato dal sonnifero: la scusa", sp.m_7755_().getString());
    }

    /** The living Todd that dosed {@code sp}, if he is within reach. */
    @org.jetbrains.annotations.Nullable
    private static Todd dosedBy(ServerPlayer sp) {
        java.util.UUID id = DOSED.get(sp.m_20148_());
        if (id == null) return null;
        // The stored id must resolve in the player's level to a living Todd under 48 blocks away;
        // otherwise null.
        return sp.m_284548_().m_8791_(id) instanceof Todd t && t.m_6084_()
                && t.m_20270_(sp) < REACH ? t : null;
    }

    /** Doses {@code sp} directly, attributed to {@code todd}. */
    public static void dose(ServerPlayer sp, Todd todd) {
        hit(sp, todd);
    }
}
