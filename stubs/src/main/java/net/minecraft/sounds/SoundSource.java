// Stand-in for Minecraft's SoundSource: the categories this mod plays sounds in.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL, PLAYERS, BLOCKS
}
