// Stand-in for Minecraft's BlockParticleOption: plain data, a particle kind and the block it shows.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType type, BlockState state) implements ParticleOptions {
}
