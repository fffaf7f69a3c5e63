/*
 * Holds deferred registers for effects, items, sounds and creative tabs under the "toddfang"
 * namespace, and declares every entry as a static RegistryObject. Entries are only suppliers until
 * init attaches each register to the mod event bus, so get() on any of them must wait until
 * registration has run. The tainted foods reuse vanilla effects with fixed timings, while bleed
 * and drowsy come from their own classes. The creative tab lists the items in a fixed order.
 */
package com.example.toddfang.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

public final class ToddItems {
    public static final DeferredRegister<net.minecraft.world.effect.MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "toddfang");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "toddfang");
    public static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "toddfang");

    /**
     * Built on the vanilla registry key f_279569_, since tabs are not taken from ForgeRegistries
     * here.
     */
    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> TABS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.f_279569_, "toddfang");

    /**
     * The register name and the ResourceLocation path are both "todd.axeguy", so the event carries
     * the same id it is registered under. The same pairing holds for HEYYOU_SHORT.
     */
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> AXE_GUY =
            SOUNDS.register("todd.axeguy", () -> net.minecraft.sounds.SoundEvent.m_262824_(
                    new net.minecraft.resources.ResourceLocation("toddfang", "todd.axeguy")));
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> HEYYOU_SHORT =
            SOUNDS.register("todd.heyyou_short", () -> net.minecraft.sounds.SoundEvent.m_262824_(
                    new net.minecraft.resources.ResourceLocation("toddfang", "todd.heyyou_short")));

    /**
     * A constructor reference, so a BleedEffect instance is only built when the register fires.
     */
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> BLEED =
            EFFECTS.register("bleed", BleedEffect::new);

    public static final RegistryObject<net.minecraft.world.effect.MobEffect> DROWSY =
            EFFECTS.register("drowsy", DrowsyEffect::new);

    public static final RegistryObject<Item> DOG_COLLAR = ITEMS.register("dog_collar",
            () -> new DogCollarItem(new Item.Properties().m_41487_(16)));
    /**
     * An anonymous Item subclass, stacking to 1 with RARE rarity, whose only change is one extra
     * tooltip line.
     */
    public static final RegistryObject<Item> KATYA_TIE = ITEMS.register("katya_hair_tie",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level lvl,
                                    List<Component> tip, TooltipFlag flag) {
                    // The line is appended after whatever the caller already put in the list, and
                    // it is the same for every stack, level and flag.
                    tip.add(Component.m_237113_("A simple blue hair tie. Well-worn, well-loved.")
                            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                }
            });

    // Foods other players eat. Tainted in what they do, never in what they are.
    private static final net.minecraft.world.food.FoodProperties BREAD_FOOD =
            new net.minecraft.world.food.FoodProperties.Builder().m_38760_(5).m_38758_(0.6f).m_38767_();
    private static final net.minecraft.world.food.FoodProperties BEEF_FOOD =
            new net.minecraft.world.food.FoodProperties.Builder().m_38760_(8).m_38758_(0.8f).m_38757_().m_38767_();
    private static final net.minecraft.world.food.FoodProperties APPLE_FOOD =
            new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38767_();

    /**
     * 20 * 30 = 600 ticks, thirty seconds at 20 ticks per second, at amplifier 3. The inner lambda
     * reads the vanilla effect field only when the food is eaten.
     */
    public static final RegistryObject<Item> TAINTED_BREAD = ITEMS.register("tainted_bread",
            () -> new TaintedFoodItem(new Item.Properties().m_41489_(BREAD_FOOD),
                    () -> net.minecraft.world.effect.MobEffects.f_19614_, 20 * 30, 3));
    /**
     * 20 * 8 = 160 ticks, eight seconds, at amplifier 0.
     */
    public static final RegistryObject<Item> TAINTED_BEEF = ITEMS.register("tainted_beef",
            () -> new TaintedFoodItem(new Item.Properties().m_41489_(BEEF_FOOD),
                    () -> net.minecraft.world.effect.MobEffects.f_19615_, 20 * 8, 0));
    /**
     * 20 * 14 = 280 ticks, fourteen seconds, at amplifier 0.
     */
    public static final RegistryObject<Item> TAINTED_APPLE = ITEMS.register("tainted_apple",
            () -> new TaintedFoodItem(new Item.Properties().m_41489_(APPLE_FOOD),
                    () -> net.minecraft.world.effect.MobEffects.f_19604_, 20 * 14, 0));

    /**
     * An iron-tier axe built with 6.0 attack damage and -3.1 attack speed.
     */
    public static final RegistryObject<Item> TODD_AXE = ITEMS.register("todd_axe",
            () -> new AxeItem(Tiers.IRON, 6.0f, -3.1f, new Item.Properties()));
    public static final RegistryObject<Item> TODD_KNIFE = ITEMS.register("todd_knife",
            () -> new Item(new Item.Properties().m_41487_(16)));

    /**
     * The icon supplier and the display lambda both call get() lazily, so they work only after the
     * items exist. The accept calls below set the order in which items appear in the tab.
     */
    public static final RegistryObject<net.minecraft.world.item.CreativeModeTab> TAB =
            TABS.register("todd_fang", () -> net.minecraft.world.item.CreativeModeTab.builder()
                    .m_257941_(Component.m_237113_("Todd Fang"))
                    .m_257737_(() -> new ItemStack(DOG_COLLAR.get()))
                    .m_257501_((params, output) -> {
                        output.m_246326_(TODD_AXE.get());
                        output.m_246326_(TODD_KNIFE.get());
                        output.m_246326_(DOG_COLLAR.get());
                        output.m_246326_(KATYA_TIE.get());
                        output.m_246326_(TAINTED_BREAD.get());
                        output.m_246326_(TAINTED_BEEF.get());
                        output.m_246326_(TAINTED_APPLE.get());
                    }).m_257652_());

    /**
     * Attaches each register to the mod bus. Until this runs, no RegistryObject above resolves, so
     * it belongs in mod construction.
     */
    public static void init(IEventBus modBus) {
        EFFECTS.register(modBus);
        ITEMS.register(modBus);
        SOUNDS.register(modBus);
        TABS.register(modBus);
    }

    /**
     * No instances: everything is reached through the static fields.
     */
    private ToddItems() {}
}
