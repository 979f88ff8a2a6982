// Stand-in for Forge 1.20.1 net.minecraftforge.event.server.ServerLifecycleEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus events of the server's life: started, stopping. */
public class ServerLifecycleEvent extends Event {
    private final MinecraftServer server;

    /** new ServerLifecycleEvent(server) */
    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    /** getServer() */
    public MinecraftServer getServer() {
        return server;
    }
}
