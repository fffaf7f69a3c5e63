// Stand-in for Minecraft's MobEffect: category, colour, attribute modifiers and the tick hooks that
// effects override.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class MobEffect {
    private record Modifier(UUID id, double amount, AttributeModifier.Operation operation) {}

    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, Modifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** applyEffectTick: what the effect does on a due tick. */
    public void m_6742_(LivingEntity entity, int amplifier) {}

    /** isDurationEffectTick: whether m_6742_ runs at this remaining duration. */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    /** addAttributeModifier: applied while the effect lasts, scaled by amplifier + 1. */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new Modifier(UUID.fromString(uuid), amount, operation));
        return this;
    }

    /** For the host when the effect starts: puts its modifiers on the entity's attributes. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance a = entity.m_21051_(attribute);
            if (a == null) return;
            a.m_22120_(m.id());
            a.m_22118_(new AttributeModifier(m.id(), "effect", m.amount() * (amplifier + 1), m.operation()));
        });
    }

    /** For the host when the effect ends or is removed: takes its modifiers off again. */
    public void removeAttributeModifiers(LivingEntity entity) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance a = entity.m_21051_(attribute);
            if (a != null) a.m_22120_(m.id());
        });
    }

    /** Forge's client hook; nothing to set up here. */
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {}
}
