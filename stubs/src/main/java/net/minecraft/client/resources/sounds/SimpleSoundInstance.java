// Stand-in for Minecraft's SimpleSoundInstance: plain, the sound and how it is played.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
    /** forUI(sound, pitch, volume) */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
