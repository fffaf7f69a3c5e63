/*
 * A harmful effect that, on the server only, damages a target that is above one health. The damage
 * is 1 + 0.5 per amplifier level, on a tick cadence that shortens as the amplifier rises.
 */
package com.example.toddfang.item;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class BleedEffect extends MobEffect {
    public BleedEffect() { super(MobEffectCategory.HARMFUL, 0x7A0A0E); }

    @Override
    public void m_6742_(LivingEntity target, int amp) {
        if (target.m_9236_().f_46443_) return; // server-authoritative
        // Never bleeds the target below one health point
        if (target.m_21223_() > 1.0f) {
            // Amplifier 0 deals 1.0 and amplifier 2 deals 1.0 + 1.0 = 2.0, never more than the
            // health above one.
            target.m_6469_(target.m_269291_().m_269425_(), Math.min(1.0f + amp * 0.5f, target.m_21223_() - 1.0f));
        }
    }

    @Override
    public boolean m_6584_(int duration, int amp) {
        // Amplifier 0 gives every 40 ticks, 2 gives 24 and 3 gives 16. From 4 up, 40 - 32 = 8 or
        // less is raised to the floor of 15.
        int interval = Math.max(15, 40 - amp * 8); // stronger bleed = faster ticks
        return duration % interval == 0;
    }
}
