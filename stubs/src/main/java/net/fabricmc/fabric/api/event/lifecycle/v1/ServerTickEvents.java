// Stand-in for Fabric API net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** The server's ticks. */
public final class ServerTickEvents {
    private ServerTickEvents() {}

    /** END_SERVER_TICK: at the end of every server tick */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(ls -> server -> {
        for (EndTick l : ls) l.onEndTick(server);
    });

    /** Listener of END_SERVER_TICK. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
