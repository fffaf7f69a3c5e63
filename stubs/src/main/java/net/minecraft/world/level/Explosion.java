// Stand-in for Minecraft's Explosion: plain, only where it went off.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Vec3 position;

    public Explosion(double x, double y, double z) { this.position = new Vec3(x, y, z); }

    /** Forge's getPosition */
    public Vec3 getPosition() { return position; }
}
