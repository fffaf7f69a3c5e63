// Stand-in for Minecraft's LevelRenderer: plain, only so RenderLevelStageEvent has Forge's constructor.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
