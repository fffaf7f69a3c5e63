// Stand-in for Minecraft's EntityRendererProvider: plain, a renderer factory and its context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final ItemRenderer itemRenderer;

        public Context(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }

        /** getItemRenderer */
        public ItemRenderer m_174025_() { return itemRenderer; }
    }
}
