// Stand-in for Minecraft's InteractionResult: plain, only what this mod calls (and PASS, the default answer).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS;

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult m_19078_(boolean client) { return client ? SUCCESS : CONSUME; }
}
