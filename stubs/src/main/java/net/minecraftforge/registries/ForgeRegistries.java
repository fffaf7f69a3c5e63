// Stand-in for Forge's ForgeRegistries: the registries the mod registers into; ITEMS is the vanilla item registry, as in Forge.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>(null);
    public static final Registry<Item> ITEMS = BuiltInRegistries.f_257033_;
    public static final Registry<MobEffect> MOB_EFFECTS = new Registry<>(null);
    public static final Registry<SoundEvent> SOUND_EVENTS = new Registry<>(null);
}
