// Stand-in for Forge 1.20.1 net.minecraftforge.event.server.ServerStoppingEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server is stopping; levels are still there. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    /** new ServerStoppingEvent(server) (host side) */
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
