// Stand-in for Forge's DistExecutor: runs code only on the side the stand-in loader runs.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (StandInLoader.dist == dist) toRun.get().run();
    }
}
