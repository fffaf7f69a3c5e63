/*
 * Holds the mod's deferred registers for entity types and items, under the toddfang namespace.
 * Entries are created lazily from their suppliers when Forge fires its registry events on the mod
 * bus, which requires init to have attached them first. The nested BusEvents subscriber supplies
 * Todd's attribute map, which a living entity type needs before it can be spawned.
 */
package com.example.toddfang;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.KnifeEntity;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.ToddGameRules;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's registered objects and their plumbing.
 */
public final class ToddRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ToddFangMod.MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, ToddFangMod.MODID);

    /**
     * The builder lambda runs only when the registry event fires; the string passed at the end
     * repeats the registry name "todd_fang".
     */
    public static final RegistryObject<EntityType<Todd>> TODD = ENTITIES.register("todd_fang",
            () -> EntityType.Builder.<Todd>m_20704_(Todd::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.95f).m_20702_(10).m_20717_(2).m_20712_("todd_fang"));

    /**
     * Registered on the same ENTITIES register as Todd, so both types become available together
     * when init has attached it.
     */
    public static final RegistryObject<EntityType<KnifeEntity>> KNIFE = ENTITIES.register("todd_knife",
            () -> EntityType.Builder.<KnifeEntity>m_20704_(KnifeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20702_(4).m_20717_(20).m_20712_("todd_knife"));

    /** Todd's spawn egg. */
    public static final RegistryObject<Item> TODD_SPAWN_EGG = ITEMS.register("todd_fang_spawn_egg",
            () -> new ForgeSpawnEggItem(TODD, 0xE8821E, 0x1A1414, new Item.Properties()));

    /**
     * Called once, from ToddFangMod's constructor, so both registers and the items and game rules
     * are set up before registry events fire.
     */
    public static void init(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        ToddItems.init(modBus);
        ToddGameRules.init();
    }

    /** Registers Todd's attributes on the mod bus. */
    @Mod.EventBusSubscriber(modid = ToddFangMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class BusEvents {
        @SubscribeEvent
        public static void onAttributes(EntityAttributeCreationEvent event) {
            // The builder from Todd.createAttributes is finished here and bound to the registered
            // Todd type; TODD.get() is valid only because this event fires after registration.
            event.put(TODD.get(), Todd.createAttributes().m_22265_());
        }
    }

    private ToddRegistry() {}
}
