/*
 * Plays a transformation lasting TICKS steps. start() sets the TRANSFORMING shape, puts two
 * effects on every Player within 48 of Todd's box and one on Todd, plays a sound and barks at the
 * mark. step() keeps Todd still and adds particles and a sound every tenth step. Once age reaches
 * TICKS it switches to wolf form, howls and records Fact.WOLF for nearby players who pass
 * m_142582_. It then hands over to HuntAct on the mark, or ends in ROUTINE without one.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Fact;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/** La transformación: efectos a los jugadores cercanos y, al final, la forma de lobo
 *  que sale a cazar a su marca. */
public final class TransformAct extends Act {
    /**
     * Used both as the step count before the change and as the duration of Todd's own effect in
     * start().
     */
    private static final int TICKS = 90;

    public TransformAct(Todd todd) { super(todd); }

    @Override public void start() {
        todd.setForm(Todd.Shape.TRANSFORMING);
        // efectos de pantalla + lentitud para los jugadores a 48 bloques
        for (Player pl : todd.m_9236_().m_45976_(Player.class,
                todd.m_20191_().m_82400_(48))) {
            // These last 150 and 130, longer than TICKS, so they continue past the end of the
            // transformation.
            pl.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 150, 0, false, false));
            pl.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 130, 2, false, false));
        }
        todd.m_7292_(new MobEffectInstance(MobEffects.f_19606_, TICKS, 3, false, false));
        todd.m_9236_().m_5594_(null, todd.m_20183_(), SoundEvents.f_12619_,
                SoundSource.HOSTILE, 2.0f, 0.5f);
        // avisa a su marca
        ServerPlayer m = todd.mark();
        if (m != null) Talk.bark(todd, m, "transform");
    }

    @Override protected Mode step() {
        todd.legs.stop();
        ServerLevel level = (ServerLevel) todd.m_9236_();
        // With age % 10, particles and sound come once every ten steps, not every step.
        if (age % 10 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, todd.m_20185_(), todd.m_20186_() + 1.2,
                    todd.m_20189_(), 8, 0.5, 0.8, 0.5, 0.01);
            level.m_5594_(null, todd.m_20183_(), SoundEvents.f_11915_,
                    SoundSource.HOSTILE, 0.8f, 0.5f);
        }
        // Every step before TICKS returns null to keep the act running. The step that reaches
        // TICKS completes the change.
        if (age < TICKS) return null;

        todd.form.becomeWolf();
        level.m_5594_(null, todd.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 3.0f, 0.6f);
        level.m_5594_(null, todd.m_20183_(), SoundEvents.f_12620_, SoundSource.HOSTILE, 2.5f, 0.5f);
        todd.triggerWolfAnim("howl");
        // quien lo ve transformarse, lo SABE
        for (ServerPlayer o : level.m_45976_(ServerPlayer.class, todd.m_20191_().m_82400_(32))) {
            if (!o.m_142582_(todd)) continue;
            Bond b = Bond.of(o);
            b.tell(o, Fact.WOLF);
            b.save(o);
        }
        ServerPlayer m = todd.mark();
        // The mark is looked up again here. Without one the act ends in ROUTINE instead of
        // hunting.
        if (m == null) return done(Mode.ROUTINE, "wolf without prey");
        // director.go replaces this act, so step returns null instead of done.
        todd.director.go(Mode.HUNT, new HuntAct(todd, m, "wolf"), "the wolf hunts");
        return null;
    }
}
