// Stand-in for Minecraft's AbstractUniform: plain, keeps the float last set.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private float value;

    public AbstractUniform(float initial) { value = initial; }

    /** set(float) */
    public void m_5985_(float v) { value = v; }

    public float get() { return value; }
}
