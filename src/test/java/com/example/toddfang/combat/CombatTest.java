/*
 * Plays Todd's fights on a Host and checks results through player health, effects, Mode, Cinema
 * scenes and the Chronicle. strike deals damage to Todd through the player's own damage source.
 * Tests that change the static SleepAct.wakeBase restore it in a finally block. In the executions
 * test the player dies and respawns, and the player is fetched again from the Host after each
 * respawn.
 */
package com.example.toddfang.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.KnifeEntity;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.rezero.authcore.cinema.Cinema;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J12: his strokes, knives, the sedative, executions, the wolf, his death and his one save.
class CombatTest {

    /// The player hits Todd as the mod's damage path takes it (the entity's damage sources).
    static boolean strike(ServerPlayer p, Todd t, float amount) {
        t.f_19802_ = 0;
        return t.m_6469_(p.m_269291_().m_269333_(p), amount);
    }

    @Test
    void huntCutsAndBleedsButGodKeepsYouWhole(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        ServerPlayer p = h.player();
        // the wolf's bleed at level 2 never takes one below one health
        p.m_21153_(2f);
        p.m_7292_(new MobEffectInstance(ToddItems.BLEED.get(), 100, 2));
        h.ticks(100);
        assertTrue(p.m_6084_() && p.m_21223_() >= 1f);
        // Health is refilled so the later check that the player stays at 20 starts from full.
        p.m_21153_(20f);

        assertTrue(h.type("/todd test god").contains("10 minutes without damage"));
        assertTrue(h.type("/todd test hunt").contains("Todd is hunting you"));
        assertTrue(h.until(300, () -> p.m_21023_(ToddItems.BLEED.get())), "an edged stroke bleeds");
        // The player's last attacker must be the hunting Todd himself.
        assertSame(h.todd(), p.m_21188_());
        assertEquals(Mode.HUNT, h.todd().mode());
        assertTrue(h.until(100, () -> Cinema.isPlaying(p)), "caught: the execution scene");
        // The god command keeps health at 20 even though the bleed was applied.
        assertEquals(20f, p.m_21223_(), "whole until then");
    }

    @Test
    void knivesHitTheLegsAndADodgedOneIsPickedUp(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        assertTrue(h.type("/todd test knives").contains("Todd at 13 blocks"));
        ServerPlayer p = h.player();
        Todd t = h.todd();
        // the player runs straight away, 11 blocks ahead of him
        Runnable flee = () -> p.m_6021_(p.m_20185_(), p.m_20186_(), Math.max(p.m_20189_() + 0.3, t.m_20189_() + 11));
        assertTrue(h.until(600, () -> { flee.run(); return t.knives.count() == 4; }));
        // Fifteen more fleeing ticks give the thrown knife time to land.
        for (int i = 0; i < 15; i++) { flee.run(); h.ticks(1); }
        assertTrue(p.m_21223_() < 20f && p.m_21023_(MobEffects.f_19597_), "the knife goes for the fleeing legs");

        // the next one is dodged with a step aside as it leaves his hand: it sticks in the ground
        assertTrue(h.until(600, () -> { flee.run(); return t.knives.count() == 3; }));
        // A 4-block step along x as his count reaches 3 moves the player off the line of the
        // throw.
        p.m_6021_(p.m_20185_() + 4, p.m_20186_(), p.m_20189_());
        KnifeEntity[] k = new KnifeEntity[1];
        assertTrue(h.until(60, () -> {
            for (var e : h.level().m_8583_()) if (e instanceof KnifeEntity s && s.stuck()) k[0] = s;
            return k[0] != null;
        }));
        // Standing on the stuck knife for 2 ticks must remove it and put a knife item in the
        // inventory.
        p.m_6021_(k[0].m_20185_(), k[0].m_20186_(), k[0].m_20189_());
        h.ticks(2);
        assertTrue(k[0].m_213877_() && p.m_150109_().m_36063_(new ItemStack(ToddItems.TODD_KNIFE.get())));
    }

    @Test
    void fakedDeathVanishesThoughHitThenTheSpentSaveLetsHimDieAndAMonsterTurnsHimWolf(@TempDir Path dir)
            throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        ServerPlayer p = h.player();
        Todd t = h.todd();
        // The 100 damage would be far past his health, yet he is left at 1 health with saveUsed
        // set.
        assertTrue(strike(p, t, 100));
        // saved by the faked death: the blow he took does not turn him back to hunt
        assertTrue(t.m_6084_() && t.m_21223_() == 1f && Bond.of(p).saveUsed);
        assertEquals(Mode.LEAVE, t.mode());
        assertEquals("vanishes", t.director.act().describe());
        assertTrue(Bond.of(p).theory.get(Theory.Hyp.PREDATOR) > 0.3, "the blow is still evidence");
        // Up to 820 ticks are allowed for the vanish act to end with his removal. After that the
        // Chronicle marks a bandaged return.
        assertTrue(h.until(820, t::m_213877_), "he vanishes");
        assertTrue(Chronicle.get().returnBandaged());
        assertTrue(h.type("/todd test bandaged").contains("bandaged: true"));

        // the one save is spent: the next zero is his death
        h.todd().m_146870_();
        h.type("/todd here");
        Todd t2 = h.todd();
        // The generation counter is read before the killing blow; his death must raise it by
        // exactly one.
        int gen = Chronicle.get().gen();
        assertTrue(strike(p, t2, 100));
        assertFalse(t2.m_6084_());
        // killedDay records the day of his death, which is 0 since the world has only just
        // started.
        assertEquals(0, Bond.of(p).killedDay);
        assertEquals(gen + 1, Chronicle.get().gen());

        // /todd test survive frees the save; a monster theory makes him the wolf
        h.type("/todd theory MONSTER 90");
        // Freeing the save with the MONSTER theory dominant brings him back in TRANSFORM, and he
        // must become the werewolf within 200 ticks.
        assertTrue(h.type("/todd test survive").contains("Dominant theory MONSTER"));
        Todd w = h.todd();
        assertEquals(Mode.TRANSFORM, w.mode());
        assertTrue(h.until(200, w::isWerewolf));
    }

    @Test
    void thrownSedativeDrowsesThenItsSceneKills(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd test sleep throw");
        ServerPlayer p = h.player();
        assertTrue(h.until(200, () -> p.m_21023_(ToddItems.DROWSY.get())));
        // The throw counts as a sedative, not a knife, so his knife count still reads 4.
        assertEquals(4, h.todd().knives.count());
        assertTrue(h.until(200, () -> Cinema.isPlaying(p)));
        assertEquals(Mode.SCENE, h.todd().mode());
        assertTrue(h.until(260, () -> !p.m_6084_()), "the sedative scene ends in the kill");
    }

    @Test
    void milkCuresTheSedativeAndHeComesWithAnExcuse(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        assertTrue(h.type("/todd test sleep").contains("you're already drugged"));
        ServerPlayer p = h.player();
        assertTrue(p.m_150109_().m_36063_(new ItemStack(net.minecraft.world.item.Items.f_42455_)));
        h.ticks(40);
        int from = p.messages.size();
        // drinking the milk (in hand, the first slot): its cure removes each effect, an empty bucket is left
        assertTrue(p.m_21205_().m_41671_(h.level(), p).m_150930_(net.minecraft.world.item.Items.f_42446_));
        // Drinking the milk must bring a chat line from Todd first, and then an approach.
        assertTrue(h.said(from).startsWith("<Todd>"));
        assertEquals(Mode.APPROACH, h.todd().mode());
        // 200 more ticks with no scene and the player alive show that the cure called off the
        // sedative's kill.
        h.ticks(200);
        assertTrue(p.m_6084_() && !Cinema.isPlaying(p));
    }

    @Test
    void sleepAttackAtNightPlaysTheSleepScene(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        // 13000 ticks brings the world clock into the night.
        h.ticks(13000);
        ServerPlayer p = h.player();
        BlockPos bed = new BlockPos(0, -60, 0);
        h.level().m_46597_(bed, Blocks.f_50029_.m_49966_());
        double wake = SleepAct.wakeBase;
        // With wakeBase at 0 the sleeping player does not wake before the scene. The old value is
        // restored in finally because the field is static and shared with later tests.
        SleepAct.wakeBase = 0;
        try {
            assertTrue(h.type("/todd test sleepattack").contains("he waits outside"));
            p.m_5802_(bed);
            assertTrue(h.until(300, () -> Cinema.isPlaying(p)));
            assertTrue(h.until(200, () -> !p.m_6084_()));
        } finally {
            SleepAct.wakeBase = wake;
        }
    }

    @Test
    void executionsKillThroughGodAndTheWolfDoesNot(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd test god");
        ServerPlayer p = h.player();
        assertTrue(h.type("/todd test victory").contains("turn your back on him"));
        // The god command does not stop this execution: the player dies within 200 ticks.
        assertTrue(h.until(200, () -> !p.m_6084_()), "after the victory, from behind");

        // After each death 25 ticks let the player respawn. The new player is read again from the
        // Host and given god again, since the earlier reference is the dead one.
        h.ticks(25); // respawned
        ServerPlayer q = h.player();
        h.type("/todd test god");
        assertTrue(h.type("/todd test ambush").contains("30 blocks behind you"));
        assertTrue(h.until(400, () -> !q.m_6084_()), "the backstab");

        h.ticks(25);
        ServerPlayer r = h.player();
        h.type("/todd test god");
        h.type("/todd test wolf");
        Todd t = h.todd();
        assertEquals(Mode.TRANSFORM, t.mode());
        assertTrue(h.until(200, () -> t.isWerewolf() && t.mode() == Mode.HUNT));
        assertTrue(h.type("/todd test wolfnow").contains("the wolf, standing"));
        assertEquals(Mode.SCENE, t.mode());
        assertTrue(h.type("/todd test wolfmove bite").contains("the wolf does bite"));
        assertTrue(h.type("/todd test wolfhunt").contains("the wolf really hunts you"));
        // The wolf must actually attack r, and r must still have full health, so the wolf's hunt
        // does not get through god.
        assertTrue(h.until(300, () -> r.m_21188_() == t));
        assertTrue(r.m_6084_() && r.m_21223_() == 20f);
    }
}
