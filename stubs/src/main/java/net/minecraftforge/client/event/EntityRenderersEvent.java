// Stand-in for Forge's EntityRenderersEvent: plain; renderer registration and the layer hook on player skins.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {}

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            EntityRenderers.register(type, provider);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, EntityRenderer<? extends Player>> skinMap;

        /**
         * Keeps only the player skin map; the entity renderers and model set are dropped, which
         * Forge's getRenderer and getEntityModels return.
         */
        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers,
                         Map<String, EntityRenderer<? extends Player>> playerRenderers, EntityModelSet entityModels) {
            this.skinMap = playerRenderers;
        }

        public Set<String> getSkins() { return skinMap.keySet(); }

        public EntityRenderer<? extends Player> getSkin(String skinName) { return skinMap.get(skinName); }
    }
}
