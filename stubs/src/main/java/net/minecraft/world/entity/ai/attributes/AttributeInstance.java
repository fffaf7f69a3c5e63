// Stand-in for Minecraft's AttributeInstance: a base value and modifiers, computed as Minecraft does.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    /** getBaseValue */
    public double m_22115_() { return base; }
    /** setBaseValue */
    public void m_22100_(double value) { base = value; }
    /** getModifier */
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    /** addPermanentModifier */
    public void m_22118_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.id(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /** removeModifier */
    public void m_22120_(UUID id) { modifiers.remove(id); }

    /** getValue: base plus additions, then the base multipliers, then the total ones, kept in range. */
    public double m_22135_() {
        double added = base;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADDITION) added += m.amount();
        double v = added;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) v += added * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) v *= 1 + m.amount();
        // A NaN total stays NaN here, whereas Minecraft's ranged attribute clamps NaN to its
        // minimum.
        return Math.max(attribute.min, Math.min(attribute.max, v));
    }
}
