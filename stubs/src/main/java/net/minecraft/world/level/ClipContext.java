// Stand-in for Minecraft's ClipContext: a ray from one point to another; shapes and fluids as the mod asks.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    /** Which block shape stops the ray; both are the collision shape here. */
    public enum Block { COLLIDER, VISUAL }
    /** Fluids never stop the ray. */
    public enum Fluid { NONE }
}
