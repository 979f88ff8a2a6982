// Stand-in for Fabric API net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** The server's worlds. */
public final class ServerWorldEvents {
    private ServerWorldEvents() {}

    /** LOAD: a world was loaded */
    public static final Event<Load> LOAD = new Event<>(ls -> (server, world) -> {
        for (Load l : ls) l.onWorldLoad(server, world);
    });

    /** Listener of LOAD. */
    @FunctionalInterface
    public interface Load {
        void onWorldLoad(MinecraftServer server, ServerLevel world);
    }
}
