// Stand-in for Minecraft's PoseStack: plain; a stack of 4x4 row-major matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Axis;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    /** pushPose */
    public void m_85836_() { stack.push(stack.peek().clone()); }

    /** popPose */
    public void m_85849_() { stack.pop(); }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        mul(new float[]{1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1});
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        mul(new float[]{x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
    }

    /** mulPose: rotation about a unit axis (Rodrigues) */
    public void m_252781_(Axis.Rotation r) {
        float c = (float) Math.cos(r.angle()), s = (float) Math.sin(r.angle()), t = 1 - c;
        float x = r.x(), y = r.y(), z = r.z();
        mul(new float[]{
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1});
    }

    public void pushPose() { m_85836_(); }

    public void popPose() { m_85849_(); }

    public void translate(float x, float y, float z) { m_252880_(x, y, z); }

    public void mulPose(Axis.Rotation r) { m_252781_(r); }

    /** True when only the base pose is left, so every push was popped. */
    public boolean clear() { return stack.size() == 1; }

    /** The current pose matrix, row-major (what Minecraft's last().pose() holds). */
    public float[] matrix() { return stack.peek().clone(); }

    private void mul(float[] b) {
        float[] a = stack.peek(), r = new float[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++) r[i * 4 + j] += a[i * 4 + k] * b[k * 4 + j];
        System.arraycopy(r, 0, a, 0, 16);
    }
}
