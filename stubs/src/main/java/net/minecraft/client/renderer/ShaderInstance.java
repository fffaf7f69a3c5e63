// Stand-in for Minecraft's ShaderInstance: plain; no GL program behind it.
package net.minecraft.client.renderer;

public class ShaderInstance {
    /** clear: unbinds the program's samplers; nothing is bound here. */
    public void m_173362_() {}
}
