// Stand-in for Minecraft's GameRenderer: plain, only what this mod calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_SHADER = new ShaderInstance();

    /** getPositionTexShader */
    public static ShaderInstance m_172811_() { return POSITION_TEX_SHADER; }
}
