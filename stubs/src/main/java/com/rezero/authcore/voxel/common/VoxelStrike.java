// Stand-in for the maker's core library (authcore) VoxelStrike: plain, strikes are marked and cleared with no voxel effect.
package com.rezero.authcore.voxel.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Looked up by reflection (todd/VoxelBridge): static void set(Entity, Vec3, Vec3) and clear(Entity). */
public final class VoxelStrike {
    private VoxelStrike() {}

    public static void set(Entity attacker, Vec3 from, Vec3 to) {}

    public static void clear(Entity attacker) {}
}
