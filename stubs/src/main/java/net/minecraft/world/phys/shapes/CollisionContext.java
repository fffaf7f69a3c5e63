// Stand-in for Minecraft's CollisionContext: who is asking about a collision shape; carries nothing here.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** empty */
    static CollisionContext m_82749_() { return new CollisionContext() {}; }
}
