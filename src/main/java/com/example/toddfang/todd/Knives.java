/*
 * Manages Todd's knife supply, cooldown and throw windup. tryThrow and throwSleep only start a
 * throw: they store the target and its position, set a windup and play the throw animation. tick
 * counts the windup down and calls release, which spawns the knife with lead and loft and spends
 * one. Outside a hunt, a refill timer restores the full count. The count is persisted as a byte.
 */
package com.example.toddfang.todd;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Il pugno di coltelli di Todd.
 *
 * Due usi: il lancio durante la caccia, solo a distanza media e ogni tanto, e il lancio col
 * sonnifero, subito e a qualunque distanza. I coltelli si ricaricano tutti insieme fuori dalla
 * caccia.
 */
public final class Knives {

    public static int MAX = 5;
    /** Tick fuori dalla caccia per ricaricare tutti i coltelli. */
    private static final int RECRAFT_TICKS = 900;
    /** Tick fra la mossa di lancio e il rilascio del coltello. */
    public static final int WINDUP = 7;

    private final Todd todd;
    private int count = MAX;
    /**
     * recraft counts ticks toward the refill, cooldown blocks hunt throws, and windup counts down
     * to release; zero means idle.
     */
    private int recraft, cooldown, windup;
    @Nullable private LivingEntity aim;
    private boolean sleepShot;
    /** Dove stava il bersaglio quando Todd ha preso la mira. */
    private Vec3 aimFrom = Vec3.f_82478_;

    Knives(Todd todd) { this.todd = todd; }

    public int count() { return count; }

    void tick() {
        if (cooldown > 0) cooldown--;
        // release fires on the tick windup reaches zero, e.g. 7 ticks after a throw starts.
        if (windup > 0 && --windup == 0) release();
        // Ricarica solo fuori dalla caccia.
        if (count < MAX && todd.mode() != Mode.HUNT && ++recraft >= RECRAFT_TICKS) { count = MAX; recraft = 0; }
    }

    /** Prova un lancio durante la caccia, solo fra 7 e 18 blocchi di distanza. */
    public boolean tryThrow(LivingEntity target, double dist) {
        if (todd.combat.knifeHandDown()) return false;
        if (todd.isWerewolf() || count <= 0 || cooldown > 0 || windup > 0) return false;
        if (dist < 7 || dist > 18) return false;
        // 1 tiro su 30: in media uno ogni 1,5 secondi.
        if (todd.m_217043_().m_188503_(30) != 0) return false;
        aim = target;
        aimFrom = target.m_20182_();
        sleepShot = false;
        windup = WINDUP;
        // Cooldown of 50 to 89 ticks, set when the throw starts, so it applies even if release
        // later aborts.
        cooldown = 50 + todd.m_217043_().m_188503_(40);
        recraft = 0;
        // L'animazione del lancio parte subito, il coltello al termine del windup.
        todd.playAction(Todd.Action.THROW);
        return true;
    }

    /** Lancia un coltello col sonnifero, senza limiti di distanza e senza aspettare il cooldown. */
    public boolean throwSleep(LivingEntity target) {
        // A sleep throw still needs a free hand, human form, a knife and no pending windup.
        if (todd.combat.knifeHandDown() || todd.isWerewolf() || count <= 0 || windup > 0) return false;
        aim = target; aimFrom = target.m_20182_();
        sleepShot = true;
        windup = WINDUP;
        cooldown = 60;
        recraft = 0;
        todd.playAction(Todd.Action.THROW);
        return true;
    }

    private void release() {
        LivingEntity t = aim;
        aim = null;
        // If the target died or is out of sight at release, nothing is thrown and no knife is
        // spent.
        if (t == null || !t.m_6084_() || !todd.m_142582_(t)) return;
        KnifeEntity knife = new KnifeEntity(todd.m_9236_(), todd);
        float speed = 2.2F;
        Vec3 away = t.m_20182_().m_82546_(todd.m_20182_());
        // Moto del bersaglio per tick durante il windup; scartato se troppo grande.
        Vec3 mv = t.m_20182_().m_82546_(aimFrom).m_82542_(0.14285714285714285D, 0, 0.14285714285714285D);
        if (mv.m_82556_() > 1.0D) mv = Vec3.f_82478_;
        // Si sta allontanando da Todd: il colpo va alle gambe.
        boolean fleeing = !this.sleepShot && away.m_82556_() > 0.0001D && (mv.f_82479_ * away.f_82479_ + mv.f_82481_ * away.f_82481_) > 0.08D * Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        // Punto di mira: in alto sul corpo per il sonnifero, in basso se scappa, altrimenti poco sotto gli occhi.
        Vec3 at = this.sleepShot ? t.m_20182_().m_82520_(0.0D, t.m_20206_() * 0.78D, 0.0D)
            : fleeing ? t.m_20182_().m_82520_(0.0D, t.m_20206_() * 0.30D, 0.0D)
            : t.m_146892_().m_82492_(0.0D, 0.05D, 0.0D);
        knife.sleep = this.sleepShot;
        knife.legs = fleeing;
        this.sleepShot = false;
        // Anticipa il moto del bersaglio per il tempo di volo.
        double flight = at.m_82554_(knife.m_20182_()) / speed;
        at = at.m_82549_(mv.m_82542_(flight, 0, flight));
        // Un po' d'alzo in proporzione alla distanza.
        Vec3 delta = at.m_82546_(knife.m_20182_());
        double horiz = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        knife.setAim(t);
        // Aims 10% of the horizontal distance higher against gravity, e.g. 1.2 blocks at 12, then
        // launches at speed 2.2 with spread 2.0.
        knife.m_6686_(delta.f_82479_, delta.f_82480_ + horiz * 0.10D, delta.f_82481_, speed, 2.0F);
        todd.m_9236_().m_7967_(knife);
        todd.m_9236_().m_6263_(null, todd.m_20185_(), todd.m_20186_(), todd.m_20189_(),
            SoundEvents.f_12520_, SoundSource.HOSTILE, 0.8F, 1.3F);
        count--;
    }

    void save(CompoundTag tag) { tag.m_128344_("ToddKnives", (byte) count); }
    /**
     * A tag without the key, such as an older save, starts with a full set.
     */
    void load(CompoundTag tag) { count = tag.m_128441_("ToddKnives") ? tag.m_128445_("ToddKnives") : MAX; }
}
