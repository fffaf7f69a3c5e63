// Stand-in for Minecraft's GameRules: registered rule keys and one level's values, only what this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new HashMap<>();
    private final Map<Key<?>, Object> values = new HashMap<>();

    /** register: a rule known to every level from now on, at its default until changed. */
    public static <T> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        TYPES.put(key, type);
        return key;
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return ((BooleanValue) values.computeIfAbsent(key, k -> TYPES.get(k).factory.get())).value;
    }

    public record Key<T>(String id, Category category) {}

    public enum Category { MOBS }

    public static final class Type<T> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) { this.factory = factory; }
    }

    public static final class BooleanValue {
        private final boolean value;

        private BooleanValue(boolean value) { this.value = value; }

        /** create */
        public static Type<BooleanValue> m_46250_(boolean dflt) { return new Type<>(() -> new BooleanValue(dflt)); }
    }
}
