// Stand-in for Minecraft's ParticleTypes: the particle kinds this mod shows.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleType f_123748_ = new ParticleType("happy_villager");
    public static final ParticleType f_123755_ = new ParticleType("large_smoke");
    public static final ParticleType f_123794_ = new ParticleType("block");
    public static final ParticleType f_123798_ = new ParticleType("damage_indicator");
}
