/*
 * Creates the Forge SimpleChannel and registers every shared packet type on it. Each handler sees
 * Forge's network context through the loader-neutral PacketContext. register() assigns CHANNEL, so
 * it must run before anything sends.
 */
package com.dorsalin.advancedinteractions.forge;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Forge wiring for the shared {@link NetworkHandler}. */
public final class ForgeNetwork {

    public static SimpleChannel CHANNEL;

    private ForgeNetwork() {
    }

    public static void register() {
        // Client and server accept only this exact protocol string, so a peer with a different
        // string is refused.
        String proto = "11";
        CHANNEL = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("advancedinteractions", "main"))
                .networkProtocolVersion(() -> proto)
                .clientAcceptedVersions(proto::equals)
                .serverAcceptedVersions(proto::equals)
                .simpleChannel();

        // Ids follow each type's position in NetworkHandler.PACKETS, starting at 0. Both sides
        // must build the list in the same order, because inserting or moving one entry shifts the
        // id of every entry after it.
        int id = 0;
        for (NetworkHandler.PacketType<?> t : NetworkHandler.PACKETS) {
            register(id++, t);
        }
    }

    /**
     * The type parameter keeps the encoder, decoder and handler bound to the same message class T.
     */
    private static <T> void register(int id, NetworkHandler.PacketType<T> t) {
        CHANNEL.registerMessage(id, t.type(),
                t.encoder(),
                t.decoder(),
                (msg, ctxSupplier) -> {
                    NetworkEvent.Context c = ctxSupplier.get();
                    // Wrap Forge's ctx behind the loader-neutral PacketContext so shared
                    // handlers can run unchanged on either loader.
                    t.handler().accept(msg, new PacketContext() {
                        @Override public ServerPlayer sender() { return c.getSender(); }
                        @Override public void enqueue(Runnable work) { c.enqueueWork(work); }
                    });
                    // Marked handled once the shared handler returns, even if the handler only
                    // queued work for later.
                    c.setPacketHandled(true);
                });
    }
}
