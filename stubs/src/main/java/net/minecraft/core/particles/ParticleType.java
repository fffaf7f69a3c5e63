// Stand-in for Minecraft's ParticleType (and SimpleParticleType): a named particle kind.
package net.minecraft.core.particles;

public class ParticleType implements ParticleOptions {
    private final String name;

    ParticleType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
