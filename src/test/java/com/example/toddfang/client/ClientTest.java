package com.example.toddfang.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Console;
import com.example.toddfang.todd.Todd;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J18: the client side of the start, and the fear and run rules its effects rest on.
class ClientTest {

    /// The mod loads once a process, so the start runs in client mode in a process of its own (main).
    @Test
    void aChaseReachesTheClientsBarAndFearAndToddrunRunsThere(@TempDir Path dir) throws Exception {
        Console.Result r = Console.run(dir, List.of(ClientTest.class.getName()));
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("client ok"), r.out());
    }

    /// The start in client mode: `/todd test chase`, a run away from Todd and a rest, then `/toddrun`.
    public static void main(String[] args) throws Exception {
        Main m = new Main(Path.of("run"), true, false);
        SoundManager sounds = m.client.mc.m_91106_();
        ServerPlayer p = m.player;
        ticks(m, 5);
        assertNull(sounds.lastPlayed, "a heartbeat with no Todd");
        assertEquals(1F, m.client.fov);
        assertTrue(m.client.gui.fills.isEmpty(), "a stamina bar with no chase");

        m.type("/todd test chase");
        ticks(m, 25);
        assertTrue(sounds.lastPlayed.volume() > 0.5F, "the heart with Todd hunting close: " + sounds.lastPlayed);
        assertTrue(m.client.fov < 0.97F, "the view does not narrow: " + m.client.fov);
        assertEquals(1, bar(m.client.gui), 0.01);

        // sprint and jump away: the server drains the stamina, the bar follows; walking, it refills
        Todd t = m.server.m_129783_().m_45976_(Todd.class, p.m_20191_().m_82400_(40)).get(0);
        p.m_146922_((float) Math.toDegrees(Math.atan2(t.m_20185_() - p.m_20185_(), p.m_20189_() - t.m_20189_())));
        p.m_6858_(true);
        p.m_7910_(0.5F);
        p.m_6862_(true);
        ticks(m, 40);
        p.m_6862_(false);
        ticks(m, 20);
        double ran = bar(m.client.gui);
        assertTrue(ran < 0.9, "the bar after the run: " + ran);
        p.m_6858_(false);
        ticks(m, 40);
        assertTrue(bar(m.client.gui) > ran + 0.03, "the bar after walking: " + bar(m.client.gui) + " from " + ran);

        m.type("/toddrun");
        String said = String.join("\n", p.messages);
        assertTrue(said.contains("the desperate run without Todd: ON"), said);
        assertFalse(said.contains("unexpected error"), said);
        m.stop();
        System.out.println("client ok");
        System.exit(0);
    }

    private static void ticks(Main m, int n) {
        for (int i = 0; i < n; i++) m.tick();
    }

    /// The stamina bar's filled part on a frame's GUI: the frame comes first, each filled stretch
    /// has a one-pixel dark bottom edge.
    private static double bar(GuiGraphics g) {
        int x0 = g.fills.get(0)[0] + 2, len = g.fills.get(0)[2] - 2 - x0;
        int end = g.fills.stream().filter(f -> (f[4] & 0xFFFFFF) == 0x6E0A1E && f[3] - f[1] == 1)
                .mapToInt(f -> f[2]).max().orElse(x0);
        return (end - x0) / (double) len;
    }

    /// Fear rises fast and never past its target, falls slowly; the heart is silent while calm; the
    /// fear look splits between chase and flesh, with embers at least half their amount.
    @Test
    void fearRisesFastFallsSlowlyAndIsSilentWhenCalm() {
        assertEquals(0.124F, FearMath.step(0, 1), 1e-6);
        assertEquals(0.5F, FearMath.step(0.499F, 0.5F));
        assertEquals(0.495F, FearMath.step(0.5F, 0), 1e-6);
        assertEquals(0F, FearMath.heartbeatVolume(0.24F));
        assertEquals(0.2F, FearMath.heartbeatVolume(0.25F), 1e-6);
        assertEquals(0.9F, FearMath.heartbeatVolume(2F), 1e-6);
        assertArrayEquals(new float[]{0.25F, 0.75F, 0}, FearMath.looks(1, 0.75F, 0), 1e-6F);
        assertArrayEquals(new float[]{0, 0, 0.5F}, FearMath.looks(0.2F, 0, 1), 1e-6F);
    }

    /// The run cycle the run-limbs layer poses from passes through its keys, wraps round without a
    /// jump, and mirrors the arms and alternates the legs half a cycle apart.
    @Test
    void theRunCycleHitsItsKeysWrapsAndAlternatesTheLimbs() {
        assertEquals(60.161F, RunPose.get(RunPose.ARM_R_X, 0.25F), 1e-4);
        assertEquals(RunPose.get(RunPose.LEG_R_X, 0.1F), RunPose.get(RunPose.LEG_R_X, 1.1F), 1e-3);
        assertEquals(RunPose.get(RunPose.SHIN_L_X, 0), RunPose.get(RunPose.SHIN_L_X, 0.9999F), 0.05);
        for (float c = 0; c < 1; c += 0.05F) {
            assertEquals(RunPose.get(RunPose.LEG_R_X, c + 0.5F), RunPose.get(RunPose.LEG_L_X, c), 1e-3);
            assertEquals(-RunPose.get(RunPose.ARM_R_X, c), RunPose.get(RunPose.ARM_L_X, c), 1e-3);
        }
    }
}
