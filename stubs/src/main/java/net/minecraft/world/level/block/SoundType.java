// Stand-in for Minecraft's SoundType: the step, place and break sounds of a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /** GLASS */
    public static final SoundType f_56744_ = new SoundType("glass");
    static final SoundType STONE = new SoundType("stone"), WOOD = new SoundType("wood"), GRAVEL = new SoundType("gravel"),
            GRASS = new SoundType("grass"), WOOL = new SoundType("wool"), METAL = new SoundType("metal");

    /**
     * Only step, place and break are kept here; Minecraft's SoundType also holds hit and fall
     * sounds, volume and pitch.
     */
    private final SoundEvent step, place, dig;

    private SoundType(String name) {
        step = sound(name, "step");
        place = sound(name, "place");
        dig = sound(name, "break");
    }

    private static SoundEvent sound(String name, String what) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + "." + what));
    }

    /** getStepSound */
    public SoundEvent m_56776_() { return step; }
    /** getPlaceSound */
    public SoundEvent m_56777_() { return place; }
    /** getBreakSound */
    public SoundEvent m_56778_() { return dig; }
}
