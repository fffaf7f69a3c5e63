// Stand-in for Minecraft's EntityModelSet: plain, only so EntityRenderersEvent.AddLayers has Forge's constructor.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
