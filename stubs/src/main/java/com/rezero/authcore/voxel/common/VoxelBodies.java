// Stand-in for the maker's core library (authcore) VoxelBodies: plain, no voxel body is ever injured.
package com.rezero.authcore.voxel.common;

import net.minecraft.world.entity.Entity;

public final class VoxelBodies {
    private VoxelBodies() {}

    /** Injury bits of the entity's voxel body: none. */
    public static int injuries(Entity e) {
        return 0;
    }
}
