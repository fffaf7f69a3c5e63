// Stand-in for Minecraft's RenderLayerParent: plain, only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M> {
    /** getModel */
    M m_7200_();
}
