// Stand-in for Minecraft's TextureManager: plain; no textures are loaded.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
