// Stand-in for Minecraft's EntityDimensions: plain, an entity's width and height.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float width, height;

    private EntityDimensions(float width, float height) { this.width = width; this.height = height; }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }
}
