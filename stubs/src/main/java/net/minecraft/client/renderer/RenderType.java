// Stand-in for Minecraft's RenderType: plain, a named render mode over a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    /** entitySolid */
    public static RenderType m_110446_(ResourceLocation texture) { return new RenderType("entity_solid", texture); }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) { return new RenderType("eyes", texture); }
}
