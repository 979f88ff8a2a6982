/*
 * Bridges the shared packet catalogue onto Fabric client networking. Each catalogue type gets a
 * global receiver that decodes the buffer with the type's decoder. The message then goes to the
 * type's handler, with a context that reports no sender and runs queued work on the client.
 * Outbound packets are looked up by their runtime type and encoded through FabricNetwork.
 */
package com.dorsalin.advancedinteractions.fabric.client;

import com.dorsalin.advancedinteractions.fabric.FabricNetwork;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client side of the shared packet catalogue: registers the clientbound receivers and provides
 * the outbound sender.
 */
public final class FabricClientNetwork {
    private FabricClientNetwork() {}

    static void registerClientReceivers() {
        for (NetworkHandler.PacketType<?> t : NetworkHandler.PACKETS) {
            register(t);
        }
    }

    /**
     * Generic helper so the decoder's result and the handler's argument share one type T, which
     * the wildcard loop variable alone cannot tie together.
     */
    private static <T> void register(NetworkHandler.PacketType<T> t) {
        ClientPlayNetworking.registerGlobalReceiver(FabricNetwork.id(t),
                (client, handler, buf, responseSender) -> {
            T msg = t.decoder().apply(buf);
            t.handler().accept(msg, new PacketContext() {
                @Override public ServerPlayer sender() { return null; } // clientbound: no sender
                // Decoding runs inline in the receiver, but work the handler passes to enqueue is
                // handed to client.execute instead.
                @Override public void enqueue(Runnable work) { client.execute(work); }
            });
        });
    }

    /** Client → server. */
    public static void sendToServer(Object packet) {
        NetworkHandler.PacketType<Object> t = FabricNetwork.typeOf(packet);
        ClientPlayNetworking.send(FabricNetwork.id(t), FabricNetwork.encode(t, packet));
    }
}
