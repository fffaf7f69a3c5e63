// Stand-in for Minecraft's GuiGraphics: plain; draws nothing, keeps the fills made this frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    /** Each fill as {x0, y0, x1, y1, argb}. */
    public final List<int[]> fills = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        width = guiWidth;
        height = guiHeight;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public PoseStack pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills.add(new int[]{x0, y0, x1, y1, argb});
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}
}
