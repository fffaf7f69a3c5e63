/*
 * Drives a hosted server through the player's encounters with Todd's items and effects. Each test
 * builds its own Host in a temporary directory and stops it at the end. The first test eats three
 * foods, checks the effect each leaves and the evidence counted in the player's Bond, then puts
 * the tie in the player's hand, calls Todd and answers his offer by typing. The second lowers
 * health and applies bleed and then drowsy, advancing ticks to check where health stops and that
 * walk speed changes and comes back. The third uses the spawn egg, reads the tab's item order and
 * kills a Todd to count what he leaves.
 */
package com.example.toddfang.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.mind.Theory.Evidence;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J16: Todd's items and effects as the player meets them.
class ItemsTest {

    /// The job: the player eats each of Todd's foods, then hands him Katya's hair tie back.
    @Test
    void eatingHisFoodAndGivingHimTheTie(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.type("/todd here");
        ServerPlayer p = h.player();
        // Each row holds the food's registry object, the effect it must leave, and two numbers the
        // resulting effect instance must report, compared in that order below; bread, for example,
        // must give 600 and 3. The rows are untyped, so the loop casts each entry by its position.
        Object[][] foods = {{ToddItems.TAINTED_BREAD, MobEffects.f_19614_, 600, 3},
                {ToddItems.TAINTED_BEEF, MobEffects.f_19615_, 160, 0}, {ToddItems.TAINTED_APPLE, MobEffects.f_19604_, 280, 0}};
        for (Object[] f : foods) {
            // A stack of two means finishing one item must leave a count of one, rather than an
            // empty stack with nothing to check.
            ItemStack food = new ItemStack(((RegistryObject<Item>) f[0]).get(), 2);
            food.m_41671_(h.level(), p); // the end of eating, as the host calls it
            assertEquals(1, food.m_41613_());
            MobEffectInstance e = p.m_21124_((MobEffect) f[1]);
            assertEquals(f[2], e.m_19557_(), food.toString());
            assertEquals(f[3], e.m_19564_(), food.toString());
        }
        // Three foods give one piece of evidence each, so a food that records none, or records it
        // twice, moves this count off 3.
        assertEquals(3, Bond.of(p).theory.count(Evidence.ATE_HIS_FOOD));

        // The tie goes in the main hand, the same hand named in the call to Todd on the next line.
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ToddItems.KATYA_TIE.get()));
        h.todd().m_6096_(p, InteractionHand.MAIN_HAND);
        // Messages up to this index are earlier output, so said(from) reads only what Todd says
        // after the tie is handed over.
        int from = p.messages.size();
        // The test advances one tick at a time for up to 400 ticks and stops as soon as a numbered
        // option "1." appears, instead of waiting a fixed time.
        for (int i = 0; i < 400 && !h.said(from).contains("1."); i++) h.ticks(1);
        assertTrue(h.said(from).contains("Katya"), h.said(from));
        h.type("1"); // (Give it back.)
        // The test allows 200 ticks for the chosen answer to play out before checking the hand,
        // the flag and the evidence.
        h.ticks(200);
        assertTrue(p.m_21205_().m_41619_(), "the tie left the player's hand");
        assertTrue(Bond.of(p).flag("tie_given"));
        assertEquals(1, Bond.of(p).theory.count(Evidence.GAVE_KATYA_TIE));
        h.stop();
    }

    @Test
    void bleedNeverTakesTheLastHealthAndDrowsySlowsUntilItEnds(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        ServerPlayer p = h.player();
        // Starting from 4 leaves room for three points to drop before the floor at 1.
        p.m_21153_(4);
        p.m_7292_(new MobEffectInstance(ToddItems.BLEED.get(), 399, 0));
        h.ticks(41);
        assertEquals(3f, p.m_21223_(), "one point every 40 ticks");
        // Together with the earlier 41, this makes 241 ticks, which at one point per 40 ticks
        // would be six points. That is more than the four held, so reading 1 shows the floor and
        // not the rate. The effect lasts 399 ticks, so it is still running here.
        h.ticks(200);
        assertEquals(1f, p.m_21223_());

        double walk = p.m_21133_(Attributes.f_22279_);
        p.m_7292_(new MobEffectInstance(ToddItems.DROWSY.get(), DrowsyEffect.DURATION, 0));
        // Drowsy must scale the walk value to 0.65 of what it was; the 1e-9 tolerance allows for
        // floating-point rounding.
        assertEquals(walk * 0.65, p.m_21133_(Attributes.f_22279_), 1e-9);
        // The test waits one tick past DURATION so the effect has run out and its change has been
        // undone before the two checks.
        h.ticks(DrowsyEffect.DURATION + 1);
        assertFalse(p.m_21023_(ToddItems.DROWSY.get()));
        assertEquals(walk, p.m_21133_(Attributes.f_22279_), 1e-9);
        h.stop();
    }

    @Test
    void theEggTheTabAndWhatHeDrops(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        ServerPlayer p = h.player();
        ItemStack egg = new ItemStack(ToddRegistry.TODD_SPAWN_EGG.get());
        // The egg is used against the top face of the block at y -61, so the Todd it places must
        // stand one above, at -60.
        BlockPos ground = new BlockPos(4, -61, 4);
        p.f_8941_.m_7179_(p, h.level(), egg, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        Todd t = h.todd();
        assertNotNull(t, "the egg stands a Todd up");
        assertEquals(-60, t.m_20186_(), 1e-9);

        // The tab's items are compared as a whole ordered list, so adding, dropping or reordering
        // an item fails this check.
        List<Item> tab = ToddItems.TAB.get().getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertEquals(List.of(ToddItems.TODD_AXE.get(), ToddItems.TODD_KNIFE.get(), ToddItems.DOG_COLLAR.get(),
                ToddItems.KATYA_TIE.get(), ToddItems.TAINTED_BREAD.get(), ToddItems.TAINTED_BEEF.get(),
                ToddItems.TAINTED_APPLE.get()), tab);

        // The knife count is read before the kill because the drops are compared with what he
        // carried.
        int knives = t.knives.count();
        t.setMark(null); // nobody to spend a save on: he dies for good
        t.m_6074_();
        // Item entities are looked for in a box around him where he died. The axe must appear
        // exactly once and the knives as many times as he held them.
        List<Item> drops = h.level().m_45976_(ItemEntity.class, t.m_20191_().m_82400_(2)).stream()
                .map(e -> e.m_32055_().m_41720_()).toList();
        assertEquals(1, drops.stream().filter(i -> i == ToddItems.TODD_AXE.get()).count());
        assertEquals(knives, drops.stream().filter(i -> i == ToddItems.TODD_KNIFE.get()).count());
        h.stop();
    }
}
