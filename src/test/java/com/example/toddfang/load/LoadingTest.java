package com.example.toddfang.load;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.net.Net;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.world.ToddGameRules;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J3: once the start has fired the mod-bus events, everything ToddFangMod registers is there.
class LoadingTest {

    private static ResourceLocation id(String path) { return new ResourceLocation("toddfang", path); }

    @Test
    void theModBusEventsRegisterEverything(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        assertSame(ToddRegistry.TODD.get(), ForgeRegistries.ENTITY_TYPES.m_7745_(id("todd_fang")));
        assertSame(ToddRegistry.KNIFE.get(), ForgeRegistries.ENTITY_TYPES.m_7745_(id("todd_knife")));
        for (String item : new String[]{"todd_fang_spawn_egg", "todd_axe", "todd_knife", "dog_collar",
                "katya_hair_tie", "tainted_bread", "tainted_beef", "tainted_apple"})
            assertNotNull(ForgeRegistries.ITEMS.m_7745_(id(item)), item);
        assertSame(ToddItems.BLEED.get(), ForgeRegistries.MOB_EFFECTS.m_7745_(id("bleed")));
        assertSame(ToddItems.DROWSY.get(), ForgeRegistries.MOB_EFFECTS.m_7745_(id("drowsy")));
        assertSame(ToddItems.AXE_GUY.get(), ForgeRegistries.SOUND_EVENTS.m_7745_(id("todd.axeguy")));
        assertSame(ToddItems.HEYYOU_SHORT.get(), ForgeRegistries.SOUND_EVENTS.m_7745_(id("todd.heyyou_short")));
        assertNotNull(ToddItems.TAB.get());
        assertTrue(h.level().m_46469_().m_46207_(ToddGameRules.ENABLED));
        // the channel knows both messages (an unregistered one could not be encoded)
        Net.send(h.player(), new Net.Stamina(0.5f, true, false, 3, 1, 7));
        Net.send(h.player(), new Net.Loop());

        // Todd's attributes, bound to his type, are the ones a spawned Todd has
        assertTrue(ForgeHooks.getAttributesView().containsKey(ToddRegistry.TODD.get()));
        h.type("/todd here");
        assertEquals(50.0, h.todd().m_21233_());
        assertEquals(96.0, h.todd().m_21133_(Attributes.f_22277_));
        // the scene callables: the scene's first "place" step brings Todd from 12 blocks to 9
        h.type("/todd test scene wont_wait");
        assertEquals(12, Math.round(h.todd().m_20270_(h.player())));
        h.ticks(2);
        assertEquals(Mode.SCENE, h.todd().mode());
        assertEquals(9, Math.round(h.todd().m_20270_(h.player())));
        h.ticks(140); // to its end (the kill), so no scene is left running for this player's UUID
        assertFalse(Scenes.playing(h.player()));
    }
}
