// Stand-in for Minecraft's PostChain: plain; reads the chain's targets and passes, draws nothing.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public class PostChain implements AutoCloseable {
    private final ClassLoader resources;
    private final RenderTarget screenTarget;
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();

    /** Reads the chain file (throws when it is missing or malformed): "targets" by name, then "passes". */
    public PostChain(TextureManager textures, ClassLoader resources, RenderTarget screenTarget, ResourceLocation location)
            throws IOException {
        this.resources = resources;
        this.screenTarget = screenTarget;
        JsonObject chain = Minecraft.json(resources, location.toString());
        if (chain.has("targets")) for (JsonElement t : chain.getAsJsonArray("targets")) {
            String name = t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString();
            // Every target takes the screen's size here, whatever width or height the file gives,
            // unlike Minecraft, which keeps a size the file sets.
            customRenderTargets.put(name, new RenderTarget(screenTarget.f_83915_, screenTarget.f_83916_));
        }
        if (chain.has("passes")) for (JsonElement p : chain.getAsJsonArray("passes")) {
            JsonObject o = p.getAsJsonObject();
            m_110042_(o.get("name").getAsString(), target(o.get("intarget").getAsString()),
                    target(o.get("outtarget").getAsString()));
        }
    }

    private RenderTarget target(String name) {
        return name.equals("minecraft:main") ? screenTarget : customRenderTargets.get(name);
    }

    /** addPass */
    public PostPass m_110042_(String name, RenderTarget in, RenderTarget out) throws IOException {
        return new PostPass(resources, name, in, out);
    }

    /** getTempTarget */
    public RenderTarget m_110036_(String name) { return customRenderTargets.get(name); }

    /** resize: the chain's own targets follow the screen's size. */
    public void m_110025_(int width, int height) {
        for (RenderTarget t : customRenderTargets.values()) {
            t.f_83915_ = width;
            t.f_83916_ = height;
        }
    }

    /** process: nothing is drawn. */
    public void m_110023_(float partialTick) {}

    /**
     * Nothing is freed here, unlike Minecraft, which closes the chain's targets and passes.
     */
    @Override
    public void close() {}
}
