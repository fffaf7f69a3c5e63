/*
 * Checks the chase in four ways. One test runs the speed command and reads the printed pace. A
 * unit test uses ChaseStamina alone, with no server. Another intercepts the Stamina packets at the
 * channel's encoder while a god-moded player sprints until exhausted. The static run helper drives
 * every server-backed test: each tick it sets the player's walk from his speed attribute, then
 * advances the Host by one tick.
 */
package com.example.toddfang.chase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.net.Net;
import com.example.toddfang.todd.Mode;
import com.rezero.authcore.cinema.Cinema;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J13: the chase: his pace, the player's stamina, exhaustion, the speed modifier and the Stamina packets.
class ChaseTest {

    /// Holding forward: the player's walk follows his movement speed, as Player.aiStep sets it.
    static void run(Host h, ServerPlayer p, int ticks) {
        // The walk is set again before every tick, so a speed modifier added or removed during the
        // chase takes effect on the very next tick.
        for (int i = 0; i < ticks; i++) {
            p.m_7910_((float) p.m_21133_(Attributes.f_22279_));
            h.ticks(1);
        }
    }

    @Test
    void speedTestMeasuresHisPace(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        assertTrue(h.type("/todd test speed").contains("numbers in 12 seconds"));
        ServerPlayer p = h.player();
        p.m_6858_(true);
        int from = p.messages.size();
        // At 20 ticks a second, the 12 seconds the command announces take 240 ticks, and 245
        // leaves a few ticks' margin for the report to be sent.
        run(h, p, 245);
        Matcher m = Pattern.compile("average speed ([\\d.]+) m/s \\(peak ([\\d.]+)\\), yours ([\\d.]+) m/s, (\\d+) seconds")
                .matcher(h.said(from));
        assertTrue(m.find(), h.said(from));
        double avg = Double.parseDouble(m.group(1)), peak = Double.parseDouble(m.group(2));
        // Three checks: at least one second was measured, his average beats the player's speed
        // ("yours"), and the peak is never below the average.
        assertTrue(Integer.parseInt(m.group(4)) >= 1 && avg > Double.parseDouble(m.group(3)) && peak >= avg, m.group());
        assertEquals(Mode.LEAVE, h.todd().mode());
    }

    @Test
    void aHeldFallKeepsHimDownAndLetsHimUpSoonAfter() {
        // Drives ChaseStamina directly, with no Host and no player.
        ChaseStamina st = new ChaseStamina();
        st.fall();
        for (int i = 0; i < 40; i++) st.tick(false, false, false);
        assertTrue(st.holdFall());
        assertEquals(20, st.stumbleTicks, "held at tick 40, the fall is not wound back");
        while (st.stumbleTicks > 13) st.tick(false, false, false);
        // The second hold comes when 13 stumble ticks are left. After one more tick, the elapsed
        // count (FALL.ticks minus the remaining ticks) must still fall inside the lying stretch.
        st.holdFall();
        st.tick(false, false, false);
        assertTrue(ChaseStamina.lying(ChaseStamina.Variant.FALL.ticks - st.stumbleTicks), "held on his last lying tick");
    }

    @Test
    @SuppressWarnings("unchecked")
    void chaseDrainsStaminaToExhaustionAndSendsIt(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // every Stamina message is read as it goes through the channel's encoder
        Field mf = SimpleChannel.class.getDeclaredField("messages");
        mf.setAccessible(true);
        // The channel's message map is keyed by message class. This fetches the registration for
        // Stamina, whose encoder field is replaced below.
        Object b = ((Map<Class<?>, ?>) mf.get(Net.CHANNEL)).get(Net.Stamina.class);
        Field ef = b.getClass().getDeclaredField("encoder");
        ef.setAccessible(true);
        BiConsumer<Object, Object> real = (BiConsumer<Object, Object>) ef.get(b);
        List<Net.Stamina> sent = new ArrayList<>();
        // The wrapper records each message and then calls the real encoder, so the packets are
        // still written and the client side is unaffected.
        ef.set(b, (BiConsumer<Object, Object>) (msg, buf) -> { sent.add((Net.Stamina) msg); real.accept(msg, buf); });
        try {
            h.type("/todd test god");
            assertTrue(h.type("/todd test chase").contains("40 seconds of chase"));
            ServerPlayer p = h.player();
            p.m_6858_(true);
            boolean bonus = false;
            // The bonus flag is OR-ed across all 100 ticks, so a single tick with the speed
            // modifier at exactly BONUS is enough to pass.
            for (int i = 0; i < 100; i++) {
                run(h, p, 1);
                var mod = p.m_21051_(Attributes.f_22279_).m_22111_(ChaseRun.SPEED_ID);
                bonus |= mod != null && mod.amount() == ChaseStamina.BONUS;
            }
            assertTrue(bonus, "sprinting while chased speeds him up");
            Net.Stamina now = sent.get(sent.size() - 1);
            // After 100 sprinting ticks (five seconds), the latest packet must show a chase with
            // the gauge between 0.85 and 0.95.
            assertTrue(now.chased() && now.value() < 0.95f && now.value() > 0.85f, now.toString());

            int seen = sent.size();
            // Together with the first 100 ticks this makes 1250, well past the 800 ticks of the 40
            // seconds announced. Only packets sent after the first check are searched for the
            // first exhausted one.
            run(h, p, 1150);
            Net.Stamina out = sent.subList(seen, sent.size()).stream().filter(Net.Stamina::exhausted).findFirst().orElseThrow();
            assertEquals(0f, out.value());
            assertTrue(out.stumbleTicks() > 0 && out.variant() >= ChaseStamina.Variant.TRIP.ordinal(), out.toString());
            assertFalse(p.m_20142_(), "an empty gauge stops the sprint");
            // Full health is expected only because /todd test god was typed at the start.
            assertEquals(20f, p.m_21223_());
            // the next test's player has the same id: leave him a full gauge and no scene running
            h.type("/todd reset");
            h.ticks(200);
            assertFalse(Cinema.isPlaying(p));
        } finally {
            // Net.CHANNEL is static and the mod is loaded once for every test in the run, so the
            // real encoder is restored even when an assertion fails.
            ef.set(b, real);
        }
    }
}
