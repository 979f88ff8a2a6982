// Stand-in for Fabric API net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's side of custom packets: receivers by channel id, and sending to the server. What is sent goes,
 * as bytes in a new buffer, to the host hook {@link #toServer}; the host hands server packets to {@link #receive}.
 */
public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    /** Host hook: each client-to-server packet. Default: prints one line and drops it. */
    public static volatile BiConsumer<ResourceLocation, FriendlyByteBuf> toServer = (channel, buf) -> System.out.println(
            "[net] C2S " + channel + " -> server");

    private ClientPlayNetworking() {}

    /** registerGlobalReceiver(channel, handler): false when the channel already has one */
    public static boolean registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** send(channel, buf) */
    public static void send(ResourceLocation channel, FriendlyByteBuf buf) {
        toServer.accept(channel, PacketByteBufs.sent(buf));
    }

    /**
     * host-side: a packet from the server arrives: its channel's receiver runs (on the network thread in the game;
     * handlers hand work to the client); a channel without one is dropped with a line.
     */
    public static void receive(ResourceLocation channel, FriendlyByteBuf buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler == null) {
            System.out.println("[net] S2C " + channel + ": no receiver");
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        handler.receive(mc, mc.m_91403_(), buf, new PacketSender() { });
    }

    /** A receiver of one channel. */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(Minecraft client, ClientPacketListener handler, FriendlyByteBuf buf, PacketSender responseSender);
    }
}
