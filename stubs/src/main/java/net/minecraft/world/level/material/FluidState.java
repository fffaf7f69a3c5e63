// Stand-in for Minecraft's FluidState: plain, only what this mod calls.
package net.minecraft.world.level.material;

import java.util.Locale;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    /** isEmpty */
    public boolean m_76178_() { return fluid == Fluid.EMPTY; }
    /** is(TagKey): water and lava are tagged by their own names. */
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.name().toLowerCase(Locale.ROOT).equals(tag.location().m_135815_()); }
    public boolean is(TagKey<Fluid> tag) { return m_205070_(tag); }
}
