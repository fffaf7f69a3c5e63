// Stand-in for Minecraft's RenderSystem: plain; no GL state is kept.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void resetTextureMatrix() {}

    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void clear(int mask, boolean checkError) {}
}
