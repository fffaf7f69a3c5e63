// Stand-in for Minecraft's Fluid: plain, the fluids a block can hold; tag membership is the fluid's name.
package net.minecraft.world.level.material;

public enum Fluid {
    EMPTY, WATER, LAVA;

    public final FluidState state = new FluidState(this);
}
