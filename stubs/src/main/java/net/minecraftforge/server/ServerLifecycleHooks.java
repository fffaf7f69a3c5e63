// Stand-in for Forge's ServerLifecycleHooks: the running server, set by the start.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }
    /** Stand-in only: the start sets the server when it starts and null when it stops. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
