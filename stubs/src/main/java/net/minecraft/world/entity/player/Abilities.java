// Stand-in for Minecraft's Abilities: plain, a player's game-mode flags.
package net.minecraft.world.entity.player;

public class Abilities {
    /** invulnerable (creative and spectator) */
    public boolean f_35934_;
    /** instabuild (creative) */
    public boolean f_35937_;
}
