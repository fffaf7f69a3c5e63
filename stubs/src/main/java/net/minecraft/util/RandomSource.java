// Stand-in for Minecraft's RandomSource: backed by java.util.Random, only what this mod calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private static Random seeds = new Random();
    private final Random random = new Random(seeds.nextLong());

    /** Stand-in only: the random sources made from now on follow this seed (the start's level-seed). */
    public static void seedAll(long seed) { seeds = new Random(seed); }

    /** create */
    public static RandomSource m_216327_() { return new RandomSource(); }

    public int m_188503_(int bound) { return random.nextInt(bound); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
    public double nextDouble() { return m_188500_(); }
    public boolean m_188499_() { return random.nextBoolean(); }
}
