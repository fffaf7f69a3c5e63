// Stand-in for Minecraft's (defaulted) Registry: a plain two-way map from ids to values.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final ResourceLocation defaultKey;

    /** defaultKey: the id whose value stands for unknown ids (as minecraft:air for items), or null. */
    public Registry(ResourceLocation defaultKey) { this.defaultKey = defaultKey; }

    /** Filled by the owners of the values (vanilla constants, the stand-in loader for mod entries). */
    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** getKey: the value's id, the default id when it was never registered. */
    public ResourceLocation m_7981_(T value) { return ids.getOrDefault(value, defaultKey); }

    /** get: the value of that id, the default value when none. */
    public T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }
}
