/*
 * Checks that events in the Host world reach Todd and the player's Bond. The events covered are
 * death and respawn with and without the loop flag given to Host, heals under the bleed effect,
 * explosions and lightning, blocks placed and broken near Todd and at his camp, a mod item in loot
 * tables, and sleeping while Todd is still away. Each test builds its own Host in a temp folder
 * and sets state with /todd commands. It then acts through the player or the level and reads
 * Todd's senses or mode, the Bond's evidence counts, or the /todd brain text. Looping tests give
 * each case its own subfolder.
 */
package com.example.toddfang.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Theory.Evidence;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J15: the host's world events (death and respawn, heals, noises, blocks, the camp, loot, sleep) reaching Todd.
class WorldEventsTest {

    /// The job: the player dies while Todd hunts him; the start respawns him as a new player object.
    @Test
    void deathLoopsWithReturnByDeathAndIsForgivenWithout(@TempDir Path dir) throws Exception {
        // The flag is passed as Host's second argument, so the same steps run once with the loop
        // and once without.
        for (boolean rbd : new boolean[] {true, false}) {
            Host h = new Host(dir.resolve("rbd" + rbd), rbd);
            h.type("/todd here");
            h.type("/todd intent 80");
            h.type("/todd test claim lives_nearby");
            h.type("/todd test hunt");
            ServerPlayer dead = h.player();
            dead.m_6074_(); // the host's /kill
            // The mode is read straight after the death, before any tick runs.
            assertEquals(Mode.LEAVE, h.todd().mode(), "a hostile Todd leaves when his mark dies");
            // After 25 ticks the respawn has run, and h.player() now returns a different object.
            h.ticks(25);
            assertNotSame(dead, h.player(), "respawned as a new player");
            assertTrue(h.player().m_6084_());
            assertTrue(Grace.active(h.player()));
            String brain = h.type("/todd brain");
            // the bond and the claims came over by Clone: kept with the loop, forgiven without it
            assertTrue(brain.contains(rbd ? "intent 80 (LETHAL)" : "intent 0 (FRIEND)"), brain);
            assertTrue(brain.contains(rbd ? "chronicle: deaths 1" : "chronicle: deaths 0"), brain);
            assertTrue(brain.contains("claims to verify: LIVES_NEARBY"), brain);
            h.stop();
        }
    }

    @Test
    void bleedingStopsSmallHealsAndAWatchingToddNotesMagicOnes(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        ServerPlayer p = h.player();
        h.todd().setMark(p);
        p.m_21153_(10);
        // The bleed effect lasts 200 ticks at amplifier 0, starting from 10 health.
        p.m_7292_(new MobEffectInstance(ToddItems.BLEED.get(), 200, 0));
        // Three heal amounts are tried in turn: 1 is blocked, 2 passes unnoticed, and 4 counts
        // once as HEALED_UNNATURALLY, because Todd's mark is this player.
        p.m_5634_(1f);
        assertEquals(10f, p.m_21223_(), "a small heal does not pass while bleeding");
        p.m_5634_(2f);
        assertEquals(12f, p.m_21223_());
        assertEquals(0, Bond.of(p).theory.count(Evidence.HEALED_UNNATURALLY));
        p.m_5634_(4f);
        assertEquals(1, Bond.of(p).theory.count(Evidence.HEALED_UNNATURALLY), "a potion's heal seen by Todd");
        h.stop();
    }

    @Test
    void explosionsAndLightningAreHeardWithin96(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        Todd t = h.todd();
        // The explosion 120 blocks along x must leave bigNoise null, while the one at 60 blocks
        // sets it.
        h.level().m_254849_(null, t.m_20185_() + 120, -60, t.m_20189_(), 4, Level.ExplosionInteraction.TNT);
        assertNull(t.senses.bigNoise, "too far to hear");
        h.level().m_254849_(null, t.m_20185_() + 60, -60, t.m_20189_(), 4, Level.ExplosionInteraction.TNT);
        assertEquals(t.m_20185_() + 60, t.senses.bigNoise.f_82479_, 1e-9);
        // After 40 ticks the noise has been taken up and bigNoise is null again.
        h.ticks(40);
        assertNull(t.senses.bigNoise, "the routine took the noise up to go and look");
        LightningBolt bolt = new LightningBolt(null, h.level());
        // The lightning bolt is placed 50 blocks along z, so bigNoise's z coordinate is checked.
        bolt.m_6021_(t.m_20185_(), -60, t.m_20189_() + 50);
        h.level().m_7967_(bolt);
        assertEquals(t.m_20189_() + 50, t.senses.bigNoise.f_82481_, 1e-9);
        h.stop();
    }

    @Test
    void blocksNearHimHisShelterAndHisChest(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        Todd t = h.todd();
        ServerPlayer p = h.player();
        // placing a block in his sight
        p.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.f_42329_, 4));
        // The item is used on the top face of (1, -61, 1), so the new block lands at (1, -60, 1).
        BlockPos ground = new BlockPos(1, -61, 1);
        p.f_8941_.m_7179_(p, h.level(), p.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        assertTrue(h.level().m_8055_(ground.m_7494_()).m_60713_(Blocks.f_50493_));
        assertEquals(120, t.senses.sawBuilding);
        // a hunting Todd hears a block broken
        h.type("/todd test hunt"); // he starts 18 blocks away: out of earshot
        p.f_8941_.m_9280_(ground.m_7494_());
        // heardTick stays at -1 while Todd is too far to hear.
        assertEquals(-1, t.senses.heardTick);
        // The block is set again so there is something to break once Todd stands about six blocks
        // away.
        h.level().m_46597_(ground.m_7494_(), Blocks.f_50493_.m_49966_());
        t.m_6021_(6.5, -60, 0.5);
        p.f_8941_.m_9280_(ground.m_7494_());
        assertEquals(t.f_19797_, t.senses.heardTick);
        // Todd is returned to the friend phase and routine mode before the camp checks.
        h.type("/todd phase friend");
        h.type("/todd test mode routine");
        // his camp 20 blocks away: a shelter piece broken, his chest opened, another chest opened
        t.camp = new BlockPos(20, -60, 0);
        t.campQuarter = 0;
        // The first shelter piece that is neither a ground kind nor the chest is placed at camp
        // quarter 0 and then broken.
        ShelterLayout.Piece wall = ShelterLayout.pieces().stream().filter(q -> !q.kind().ground()
                && q.kind() != ShelterLayout.Kind.CHEST).findFirst().orElseThrow();
        BlockPos piece = Camp.world(t.camp, 0, wall);
        h.level().m_46597_(piece, Camp.state(wall.kind(), 0));
        p.f_8941_.m_9280_(piece);
        assertEquals(1, Bond.of(p).theory.count(Evidence.BROKE_INTO_SHELTER));
        BlockPos chest = Camp.pieceAt(t.camp, 0, ShelterLayout.Kind.CHEST);
        // One chest sits at the camp's CHEST piece and one sits offset by (3, 0, 3). Both are used
        // with an empty hand, and only the first adds evidence.
        for (BlockPos at : new BlockPos[] {chest, chest.m_7918_(3, 0, 3)}) {
            h.level().m_46597_(at, Blocks.f_50087_.m_49966_());
            p.f_8941_.m_7179_(p, h.level(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(at), Direction.UP, at, false));
        }
        assertEquals(1, Bond.of(p).theory.count(Evidence.SNOOPED_CAMP), "only his chest counts");
        h.stop();
    }

    @Test
    void katyasTieIsInChestLootButNotInVillages(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        var loot = h.level().m_7654_().m_278653_();
        RandomSource r = RandomSource.m_216327_();
        int[] ties = new int[3];
        String[] tables = {"chests/simple_dungeon", "chests/village/village_weaponsmith", "entities/zombie"};
        // Each of the three tables is rolled 3000 times with one random source.
        for (int i = 0; i < 3; i++)
            for (int n = 0; n < 3000; n++)
                for (ItemStack s : loot.m_278676_(new ResourceLocation("minecraft", tables[i])).getRandomItems(r))
                    if (s.m_150930_(ToddItems.KATYA_TIE.get())) ties[i]++;
        // At about 1 in 100, 3000 rolls give around 30, and the bounds 5 to 80 leave room for
        // chance. The other two tables must give none.
        assertTrue(ties[0] > 5 && ties[0] < 80, "about 1 in 100: " + ties[0]);
        assertEquals(0, ties[1]);
        assertEquals(0, ties[2]);
        h.stop();
    }

    @Test
    void theNightIsNotSkippedWhileHeWaitsToComeIn(@TempDir Path dir) throws Exception {
        // Only the waiting case types the sleepattack command.
        for (boolean waiting : new boolean[] {true, false}) {
            Host h = new Host(dir.resolve("w" + waiting));
            h.type("/todd here");
            if (waiting) h.type("/todd test sleepattack");
            // Todd is moved to x = 50.5, far from the bed at the origin.
            h.todd().m_6021_(50.5, -60, 0.5); // still on his way in when the night would end
            h.player().m_5802_(new BlockPos(0, -60, 0));
            h.ticks(100);
            long day = h.level().m_46468_();
            // Without waiting, the clock lands exactly on 24000 after 100 ticks; while Todd is
            // waiting, it must stay below that.
            assertTrue(waiting ? day < 24000 : day == 24000, "day time " + day);
            assertNotNull(h.todd());
            h.stop();
        }
    }
}
