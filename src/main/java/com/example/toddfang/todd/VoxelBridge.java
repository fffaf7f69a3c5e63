/*
 * Lets the mod mark and clear a strike on an entity through `VoxelStrike` when that class is
 * present, and do nothing when it is not. The two method handles are looked up once, in the static
 * initializer. After that, each public method checks its handle for null and calls it, swallowing
 * any throwable.
 */
package com.example.toddfang.todd;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Ponte opzionale verso {@code com.rezero.authcore.voxel.common.VoxelStrike}, risolto per
 * riflessione: se la classe manca, {@link #declareStrike} e {@link #clearStrike} non fanno nulla.
 */
public final class VoxelBridge {

    private static final MethodHandle SET;
    private static final MethodHandle CLEAR;

    static {
        // The two handles are resolved one after the other. If "set" is found but "clear" is not,
        // SET stays non-null while CLEAR is null, and only `declareStrike` has an effect.
        MethodHandle s = null, c = null;
        try {
            Class<?> k = Class.forName("com.rezero.authcore.voxel.common.VoxelStrike");
            MethodHandles.Lookup lk = MethodHandles.publicLookup();
            // The signature must be exactly static void (Entity, Vec3, Vec3) for the lookup to
            // succeed.
            s = lk.findStatic(k, "set", MethodType.methodType(void.class, Entity.class, Vec3.class, Vec3.class));
            c = lk.findStatic(k, "clear", MethodType.methodType(void.class, Entity.class));
        } catch (Throwable ignored) {
            // Classe assente o firma diversa: ponte inerte.
        }
        SET = s;
        CLEAR = c;
    }

    private VoxelBridge() {}

    /** Marca l'attimo di strike sull'attaccante, dall'inizio alla fine della lama. */
    public static void declareStrike(Entity attaccante, Vec3 inizioLocale, Vec3 fineLocale) {
        if (SET == null) return;
        // `invoke` adapts the argument types. Any throwable from the target is swallowed, so a
        // failing strike never interrupts the caller.
        try { SET.invoke(attaccante, inizioLocale, fineLocale); } catch (Throwable ignored) {}
    }

    /** Spegne lo strike sull'attaccante. */
    public static void clearStrike(Entity attaccante) {
        if (CLEAR == null) return;
        try { CLEAR.invoke(attaccante); } catch (Throwable ignored) {}
    }
}
