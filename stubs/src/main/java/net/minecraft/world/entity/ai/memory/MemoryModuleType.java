// Stand-in for Minecraft's MemoryModuleType: the memory keys this mod sets.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.EntityTracker;

public class MemoryModuleType<U> {
    /** WALK_TARGET */
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>();
    /** LOOK_TARGET */
    public static final MemoryModuleType<EntityTracker> f_26371_ = new MemoryModuleType<>();
}
