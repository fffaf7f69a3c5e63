// Stand-in for Minecraft's RenderTarget: plain, a size and nothing drawn into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    /** width, height */
    public int f_83915_, f_83916_;

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    /** bindWrite: there is no GL target to bind. */
    public void m_83947_(boolean setViewport) {}
}
