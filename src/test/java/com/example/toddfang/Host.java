package com.example.toddfang;

import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.todd.Todd;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/// The start in this process: a server in its own folder with one operator player; the mod is
/// loaded once for all the tests of a run.
public final class Host {
    public final Main main;

    public Host(Path dir) throws Exception {
        this(dir, false);
    }

    public Host(Path dir, boolean rbd) throws Exception {
        main = new Main(dir, false, rbd);
        // The chase's stumbles are rolled by the mod's own random: seeded, each run sees the same ones.
        Field rng = ChaseRun.class.getDeclaredField("RNG");
        rng.setAccessible(true);
        ((Random) rng.get(null)).setSeed(1);
    }

    public ServerPlayer player() { return main.player; }

    public ServerLevel level() { return main.server.m_129783_(); }

    /// Types a line at the console, then returns what the player was told while it ran.
    public String type(String line) {
        int from = player().messages.size();
        main.type(line);
        return said(from);
    }

    /// Runs n server ticks.
    public void ticks(int n) {
        for (int i = 0; i < n; i++) main.tick();
    }

    /// Runs ticks until done holds, at most max; whether it holds.
    public boolean until(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) main.tick();
        return done.getAsBoolean();
    }

    /// Everything the player was told from message number from on.
    public String said(int from) {
        List<String> m = player().messages;
        return String.join("\n", m.subList(from, m.size()));
    }

    /// The Todd in the level, or null.
    public Todd todd() {
        for (var e : level().m_8583_()) if (e instanceof Todd t && t.m_6084_()) return t;
        return null;
    }

    public void stop() throws Exception {
        main.stop();
    }
}
