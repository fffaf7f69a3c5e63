// Stand-in for Minecraft's Brain: plain, the memories set on an entity (no behaviours run here).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    /** eraseMemory */
    public void m_21936_(MemoryModuleType<?> type) { memories.remove(type); }
    /** setMemory */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) { memories.put(type, value); }
}
