// Stand-in for Minecraft's SoundManager: plain; nothing is heard, the last sound played is kept.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public SimpleSoundInstance lastPlayed;

    /** play */
    public void m_120367_(SimpleSoundInstance sound) { lastPlayed = sound; }
}
