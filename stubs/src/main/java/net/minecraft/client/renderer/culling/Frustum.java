// Stand-in for Minecraft's Frustum: plain, only so RenderLevelStageEvent has Forge's constructor.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
