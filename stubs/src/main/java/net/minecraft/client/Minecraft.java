// Stand-in for Minecraft's client (Minecraft): plain, only what this mod calls; the start makes one in client mode.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.world.level.Level;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static Minecraft instance;

    /** player: both names are set together by setLevel. */
    public LocalPlayer f_91074_, player;
    /** level: the level the player is in (in this one-process host, the server's own level). */
    public Level f_91073_, level;
    public final Options options = new Options();
    /** What isPaused reports. */
    public boolean pause;
    private final Tutorial tutorial = new Tutorial();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);

    public Minecraft() {
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    public static Minecraft getInstance() { return m_91087_(); }

    /** The start's way in: puts the client in a level with its player; (null, null) leaves the world. */
    public void setLevel(Level level, LocalPlayer player) {
        f_91073_ = this.level = level;
        f_91074_ = this.player = player;
    }

    /** isPaused */
    public boolean m_91104_() { return pause; }

    public boolean isPaused() { return m_91104_(); }

    public Tutorial getTutorial() { return tutorial; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainRenderTarget; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }

    /** getResourceManager: here the class path, where the mod's assets are. */
    public ClassLoader m_91098_() { return Minecraft.class.getClassLoader(); }

    /** Opens assets/<namespace>/<path> of "namespace:path" (no namespace: minecraft), for the stand-in readers. */
    public static InputStream asset(ClassLoader resources, String id) throws IOException {
        int c = id.indexOf(':');
        String path = "assets/" + (c < 0 ? "minecraft/" + id : id.substring(0, c) + "/" + id.substring(c + 1));
        InputStream in = resources.getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    }

    public static JsonObject json(ClassLoader resources, String id) throws IOException {
        try (InputStream in = asset(resources, id)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
