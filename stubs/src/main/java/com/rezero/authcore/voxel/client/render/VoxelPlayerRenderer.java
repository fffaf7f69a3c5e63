// Stand-in for the maker's core library (authcore) VoxelPlayerRenderer: plain, draws nothing.
package com.rezero.authcore.voxel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rezero.authcore.voxel.common.VoxelBodyPart;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class VoxelPlayerRenderer {
    private VoxelPlayerRenderer() {}

    /** Whether voxel cubes were drawn for the bone: never, so the bone's own cubes render. */
    public static boolean renderEntityBone(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
            Entity entity, ResourceLocation texture, VoxelBodyPart part, int from, int to, float dx, float dy) {
        return false;
    }
}
