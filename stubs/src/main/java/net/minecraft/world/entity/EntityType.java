// Stand-in for Minecraft's EntityType: plain, an entity's factory, size and id.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    final EntityDimensions size;
    final String id;

    private EntityType(EntityFactory<T> factory, EntityDimensions size, String id) {
        this.factory = factory;
        this.size = size;
        this.id = id;
    }

    /** create */
    public T m_20615_(Level level) { return factory.create(this, level); }

    /**
     * The mob category given to of is dropped, while Minecraft's built type keeps it.
     */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions size = EntityDimensions.m_20395_(0.6f, 1.8f);

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { size = EntityDimensions.m_20395_(width, height); return this; }
        /** clientTrackingRange: no tracking here */
        public Builder<T> m_20702_(int range) { return this; }
        /** updateInterval: no tracking here */
        public Builder<T> m_20717_(int interval) { return this; }
        /** build */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, size, id); }
    }
}
