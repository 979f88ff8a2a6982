package com.dorsalin.advancedinteractions.network;

import com.dorsalin.advancedinteractions.platform.Platform;

import net.minecraft.server.level.ServerPlayer;

/**
 * A platform-neutral view of an incoming packet, passed to {@code handle} methods so packet classes don't
 * depend on any loader's networking types. {@link #sender()} is non-null for client→server packets and
 * null on the client; {@link #enqueue} marshals work onto the correct game thread.
 */
public interface PacketContext {
    /** The sending player (server side), or {@code null} if this packet arrived on the client. */
    ServerPlayer sender();

    /** Queue work onto the main (game) thread for the relevant side. */
    void enqueue(Runnable task);

    /** Runs {@code work} only on the client. */
    static void onClient(Runnable work) {
        if (Platform.get().isClient()) work.run();
    }
}
