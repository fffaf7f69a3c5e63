// Stand-in for the maker's core library (authcore) CoreFx: plain, screen effects are requested and draw nothing.
package com.rezero.authcore.client.fx;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class CoreFx {

    /** The screen settings a sustained effect adds to each frame. */
    public static final class Settings {
        public float grain, contrast, zoomBlur, afterimage, desaturate;

        public void addVignette(int rgb, float strength) {}
    }

    /** A per-frame request: adds its share to the frame's settings. */
    @FunctionalInterface
    public interface Request {
        void apply(Object context, Settings s, Object passes);
    }

    private CoreFx() {}

    public static void sustain(String key, Request r) {}

    public static void refraction(String key, Entity around, float strength, int ticks, float fade) {}

    public static void impact(int kind, int ticks, @Nullable Vec3 at) {}

    public static void shake(float strength) {}

    public static void aberration(float strength, int ticks) {}
}
