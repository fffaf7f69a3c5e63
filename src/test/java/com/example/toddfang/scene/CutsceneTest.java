/*
 * Plays the mod's cutscenes on a hosted server and follows each one by polling with Host.until,
 * which waits up to the given number of ticks for a condition. The first test plays the fall scene
 * close up and then from afar, checking the pinned pose, Todd's mode and when the player dies. The
 * second runs the sedative scene, refuses a second scene, and follows Todd's act descriptions from
 * approach through dragging to the kill. The third checks wont_wait's placement and wink, then
 * plays a pin, hold and release scene through Cinema.play.
 */
package com.example.toddfang.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.rezero.authcore.cinema.Cinema;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J14: the scene files played by the Cinema stand-in, and each callable of scene/Scenes.
class CutsceneTest {

    @Test
    void aFallWhileHuntedPlaysTheWontWaitSceneNearOrFar(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd test god"); // an execution: it kills through Resistance
        assertTrue(h.type("/todd test cutscene near").contains("close version"));
        ServerPlayer p = h.player();
        // The scene gets up to 10 ticks to start before anything about it is checked.
        assertTrue(h.until(10, () -> Cinema.isPlaying(p)));
        assertTrue(h.until(3, () -> p.m_20089_() == Pose.SWIMMING), "pinned where he fell");
        assertEquals(Mode.SCENE, h.todd().mode());
        assertTrue(h.until(90, () -> !p.m_6084_()), "the near scene kills at 85");
        assertTrue(h.until(20, () -> h.todd().mode() == Mode.LEAVE));

        // After 25 ticks the player is read from the host again, and q is used from here on
        // instead of the player who died.
        h.ticks(25);
        ServerPlayer q = h.player();
        assertTrue(h.type("/todd test cutscene").contains("you'll see him coming"));
        assertTrue(h.until(10, () -> Cinema.isPlaying(q)));
        // q's scene starts within the first 10 ticks, so 90 more ticks stays short of the kill at
        // 135 and the player must still be alive. The 50-tick wait that follows then covers the
        // kill.
        h.ticks(90);
        assertTrue(q.m_6084_());
        assertTrue(h.until(50, () -> !q.m_6084_()), "the far scene kills at 135");
    }

    @Test
    void sedativeSceneRunsItsCallablesToTheKillAndRefusesASecond(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        assertTrue(h.type("/todd test scene sedative").contains("scene sedative"));
        // The sedative scene is already playing for this player, so a second scene is refused.
        assertTrue(h.type("/todd test scene sleep").contains("the scene won't start"));
        ServerPlayer p = h.player();
        Todd t = h.todd();
        assertTrue(h.until(3, () -> p.m_20089_() == Pose.SWIMMING), "pinned");
        // These waits match act descriptions by prefix or exact text, so renaming a description
        // breaks them.
        assertTrue(h.until(20, () -> t.director.act().describe().startsWith("towards")), "approach");
        assertTrue(h.until(120, t::glowEyes));
        // The position is taken before the drag starts, so the later distance check measures only
        // how far he was dragged.
        Vec3 from = p.m_20182_();
        assertTrue(h.until(30, () -> t.director.act().describe().equals("dragging")));
        assertTrue(h.until(90, () -> !t.director.act().describe().equals("dragging")));
        assertTrue(p.m_20182_().m_82554_(from) > 5, "dragged away");
        assertTrue(h.until(20, () -> t.m_20185_() > p.m_20185_() + 0.5), "over: at his side");
        assertTrue(h.until(20, () -> t.actionKind == Todd.Action.EXECUTE.ordinal()));
        assertTrue(h.until(20, () -> !p.m_6084_()), "the kill");
        assertTrue(h.until(20, () -> t.mode() == Mode.LEAVE));
    }

    @Test
    void wontWaitPlacesAndWinksAndReleaseLetsGo(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        assertTrue(h.type("/todd test scene wont_wait").contains("scene wont_wait"));
        ServerPlayer p = h.player();
        Todd t = h.todd();
        h.ticks(1);
        // After one tick Todd must be 9 blocks away, give or take 0.5.
        assertEquals(9, t.m_20270_(p), 0.5, "placed 9 blocks behind");
        assertTrue(h.until(100, t::winking));
        assertTrue(h.until(60, () -> !p.m_6084_()));

        // release (no scene of the mod's ends in it): a test scene of pin, hold and release
        h.ticks(25);
        ServerPlayer q = h.player();
        h.type("/todd here");
        // Cinema.play receives Todd under the key "todd", the same entity the checks below read.
        Cinema.play(q, "toddfang:release_test", Map.of("todd", t));
        h.ticks(3);
        // After three ticks the hold is active, so the player is pinned and Todd is in SCENE.
        assertTrue(q.m_20089_() == Pose.SWIMMING && t.mode() == Mode.SCENE);
        h.ticks(4);
        // Four ticks later the release has run, so both must be undone: the player stands again
        // and Todd is back in ROUTINE.
        assertTrue(q.m_20089_() == Pose.STANDING && t.mode() == Mode.ROUTINE);
    }
}
