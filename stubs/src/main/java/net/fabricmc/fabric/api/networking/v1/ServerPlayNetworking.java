// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The server's side of custom packets: receivers by channel id, and sending to a player. What is sent goes,
 * as bytes in a new buffer, to the host hook {@link #toClient}; the host hands client packets to {@link #receive}.
 */
public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    /** Host hook: each server-to-client packet with its player. Default: prints one line and drops it. */
    public static volatile ToClient toClient = (player, channel, buf) -> System.out.println(
            "[net] S2C " + channel + " -> " + player.m_36316_().getName());

    private ServerPlayNetworking() {}

    /** registerGlobalReceiver(channel, handler): false when the channel already has one */
    public static boolean registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** send(player, channel, buf) */
    public static void send(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
        toClient.send(player, channel, PacketByteBufs.sent(buf));
    }

    /**
     * host-side: a packet from a player's client arrives: its channel's receiver runs (on the network thread in
     * the game; handlers hand work to the server); a channel without one is dropped with a line.
     */
    public static void receive(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler == null) {
            System.out.println("[net] C2S " + channel + " from " + player.m_36316_().getName() + ": no receiver");
            return;
        }
        // The responder has no members in this stub, so nothing can be sent back through it,
        // unlike Fabric's, which sends packets.
        handler.receive(player.f_8924_, player, player.f_8906_, buf, new PacketSender() { });
    }

    /** A receiver of one channel. */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, ServerPlayer player, ServerGamePacketListenerImpl handler,
                     FriendlyByteBuf buf, PacketSender responseSender);
    }

    /** The host hook's type: where a sent packet goes. */
    @FunctionalInterface
    public interface ToClient {
        void send(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf);
    }
}
