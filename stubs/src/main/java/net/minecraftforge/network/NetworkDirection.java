// Stand-in for Forge's NetworkDirection: the way a message travels.
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_CLIENT }
