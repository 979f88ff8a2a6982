package com.dorsalin.advancedinteractions.fabric;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric side of the mod's networking, derived from the {@link NetworkHandler#PACKETS} registry.
 * Packets travel as raw {@link FriendlyByteBuf} under a {@code advancedinteractions:<name>} channel id.
 */
public final class FabricNetwork {
    private FabricNetwork() {}

    private static final Map<Class<?>, NetworkHandler.PacketType<?>> BY_CLASS = new HashMap<>();
    static {
        for (NetworkHandler.PacketType<?> t : NetworkHandler.PACKETS) BY_CLASS.put(t.type(), t);
    }

    /** The channel id for a packet type. */
    public static ResourceLocation id(NetworkHandler.PacketType<?> t) {
        return new ResourceLocation("advancedinteractions", t.name());
    }

    /** Resolve a packet instance to its registered generic type (throws if unregistered). */
    public static <T> NetworkHandler.PacketType<T> typeOf(T packet) {
        NetworkHandler.PacketType<?> t = BY_CLASS.get(packet.getClass());
        if (t == null) throw new IllegalArgumentException("Unregistered packet " + packet.getClass().getName());
        @SuppressWarnings("unchecked")
        NetworkHandler.PacketType<T> typed = (NetworkHandler.PacketType<T>) t;
        return typed;
    }

    /** Encode a packet with its registered codec. Generic on one type param, so type and value match by construction. */
    public static <T> FriendlyByteBuf encode(NetworkHandler.PacketType<T> t, T packet) {
        FriendlyByteBuf buf = PacketByteBufs.create();
        t.encoder().accept(packet, buf);
        return buf;
    }

    /** Register a server-side receiver for every packet type. */
    static void registerServerReceivers() {
        for (NetworkHandler.PacketType<?> t : NetworkHandler.PACKETS) registerServer(t);
    }

    private static <T> void registerServer(NetworkHandler.PacketType<T> t) {
        ServerPlayNetworking.registerGlobalReceiver(id(t), (server, player, handler, buf, responseSender) -> {
            T msg = t.decoder().apply(buf); // decode on the receiving thread; handling is queued by the handler
            t.handler().accept(msg, new PacketContext() {
                @Override public ServerPlayer sender() { return player; }
                @Override public void enqueue(Runnable work) { server.execute(work); }
            });
        });
    }

    /** Send a packet instance to a player's client (S2C) using its registered codec. */
    static void sendToPlayer(ServerPlayer player, Object packet) {
        NetworkHandler.PacketType<Object> t = typeOf(packet); // type derived from the instance, can't mismatch
        ServerPlayNetworking.send(player, id(t), encode(t, packet));
    }
}
