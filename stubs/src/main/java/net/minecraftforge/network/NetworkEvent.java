// Stand-in for Forge's NetworkEvent: only the Context handed to message handlers (the mod reads nothing from it).
package net.minecraftforge.network;

import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
    }
}
