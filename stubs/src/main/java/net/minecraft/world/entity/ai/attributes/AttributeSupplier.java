// Stand-in for Minecraft's AttributeSupplier: plain, the base values an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    /** The base value for a, its default when this supplier does not hold it. */
    public double base(Attribute a) { return values.getOrDefault(a, a.defaultValue); }

    public static class Builder {
        private final Map<Attribute, Double> values = new HashMap<>();

        /** add */
        public Builder m_22268_(Attribute a, double value) { values.put(a, value); return this; }
        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new HashMap<>(values)); }
    }
}
