/*
 * A food item that keeps the base m_5922_ behaviour. On the server it also applies a configured
 * effect, with a fixed duration and amplifier, to the entity. When that entity is a ServerPlayer,
 * it reports ATE_HIS_FOOD to Bond.observe.
 */
package com.example.toddfang.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Food that applies an effect when eaten, and records eating it as evidence for the theory. */
public class TaintedFoodItem extends Item {
    /**
     * Held as a supplier and resolved on each use, not at construction. If it yields null, both
     * the effect and the evidence are skipped.
     */
    private final java.util.function.Supplier<net.minecraft.world.effect.MobEffect> effect;
    private final int durationTicks;
    private final int amplifier;

    public TaintedFoodItem(Properties props, java.util.function.Supplier<net.minecraft.world.effect.MobEffect> effect,
                           int durationTicks, int amplifier) {
        super(props);
        this.effect = effect;
        this.durationTicks = durationTicks;
        this.amplifier = amplifier;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) {
        // The superclass result is computed first and returned unchanged, so whatever the base
        // item does to the stack still applies.
        ItemStack result = super.m_5922_(stack, level, entity);
        // effect.get() is called twice, once to test and once to build the instance, so the
        // supplier must give the same effect both times.
        if (!level.f_46443_ && effect.get() != null) {
            entity.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    effect.get(), durationTicks, amplifier));
            // Evidence for the theory.
            if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
                // Other living entities still receive the effect but record no evidence.
                com.example.toddfang.world.Bond.observe(sp, com.example.toddfang.mind.Theory.Evidence.ATE_HIS_FOOD);
            }
        }
        return result;
    }
}
