// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Players' connections to the server. */
public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {}

    /** JOIN: a player's connection is ready for play packets */
    public static final Event<Join> JOIN = new Event<>(ls -> (handler, sender, server) -> {
        for (Join l : ls) l.onPlayReady(handler, sender, server);
    });
    /** DISCONNECT: a player's connection closed */
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (handler, server) -> {
        for (Disconnect l : ls) l.onPlayDisconnect(handler, server);
    });

    /** Listener of JOIN. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    /** Listener of DISCONNECT. */
    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
