/*
 * A harmful effect that applies a MULTIPLY_TOTAL modifier of -0.35 to Attributes.f_22279_. On the
 * client it hides itself from both the inventory and the GUI.
 */
package com.example.toddfang.item;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Exhaustion: movement speed down. */
public class DrowsyEffect extends MobEffect {
    public static final int DURATION = 180;

    public DrowsyEffect() {
        super(MobEffectCategory.HARMFUL, 0x3A2A22);
        // MULTIPLY_TOTAL scales the final value by 1 + (-0.35), so a value of 0.1 becomes 0.065.
        // The fixed UUID string gives the modifier a stable identity, so repeated applications
        // refer to the same modifier.
        this.m_19472_(Attributes.f_22279_,
                "6f1c2a3e-8d4b-4c71-9a1e-2b7d5c0e9f13", -0.35,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    // No HUD icon: the slower walking is the only tell.
    @Override
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientMobEffectExtensions> consumer) {
        // Both hooks return false for every instance, whatever its amplifier or duration.
        consumer.accept(new net.minecraftforge.client.extensions.common.IClientMobEffectExtensions() {
            @Override public boolean isVisibleInInventory(net.minecraft.world.effect.MobEffectInstance e) { return false; }
            @Override public boolean isVisibleInGui(net.minecraft.world.effect.MobEffectInstance e) { return false; }
        });
    }
}
