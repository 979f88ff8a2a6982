// Stand-in for Forge 1.20.1 net.minecraftforge.event.server.ServerStartedEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has started and is about to tick. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    /** new ServerStartedEvent(server) (host side) */
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
