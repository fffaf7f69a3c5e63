// Stand-in for Minecraft's PostPass: plain, one program from one target to another.
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class PostPass {
    public final RenderTarget inTarget, outTarget;
    private final EffectInstance effect;

    public PostPass(ClassLoader resources, String name, RenderTarget in, RenderTarget out) throws IOException {
        effect = new EffectInstance(resources, name);
        inTarget = in;
        outTarget = out;
    }

    /** getEffect */
    public EffectInstance m_110074_() { return effect; }
}
