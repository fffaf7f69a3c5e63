// Stand-in for Minecraft's EntityRenderers: plain; the registered renderer factories, made into renderers by the start.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {}

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> made = new HashMap<>();
        // A factory's exception passes out unwrapped here; Minecraft wraps it, naming the entity
        // type.
        PROVIDERS.forEach((type, provider) -> made.put(type, provider.m_174009_(context)));
        return made;
    }
}
