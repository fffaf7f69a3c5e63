// Stand-in for Minecraft's EffectInstance (a post pass's program): plain; reads the program's uniforms.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.shaders.AbstractUniform;

import net.minecraft.client.Minecraft;

public class EffectInstance {
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    /** Reads shaders/program/<name>.json and checks its fragment shader is there. Vanilla's programs
     *  (namespace minecraft) are the game's own assets, which are not shipped here, so they are taken as read. */
    public EffectInstance(ClassLoader resources, String name) throws IOException {
        int c = name.indexOf(':');
        String ns = c < 0 ? "minecraft" : name.substring(0, c), path = name.substring(c + 1);
        if (ns.equals("minecraft")) return;
        JsonObject program = Minecraft.json(resources, ns + ":shaders/program/" + path + ".json");
        String frag = program.get("fragment").getAsString();
        int f = frag.indexOf(':');
        if (f >= 0 && !frag.startsWith("minecraft:"))
            Minecraft.asset(resources, frag.substring(0, f) + ":shaders/program/" + frag.substring(f + 1) + ".fsh").close();
        if (program.has("uniforms")) for (JsonElement u : program.getAsJsonArray("uniforms")) {
            JsonObject o = u.getAsJsonObject();
            uniforms.put(o.get("name").getAsString(), new AbstractUniform(o.getAsJsonArray("values").get(0).getAsFloat()));
        }
    }

    /** safeGetUniform: an unknown name gets a dummy that nothing reads. */
    public AbstractUniform m_108960_(String name) {
        AbstractUniform u = uniforms.get(name);
        return u != null ? u : new AbstractUniform(0);
    }
}
