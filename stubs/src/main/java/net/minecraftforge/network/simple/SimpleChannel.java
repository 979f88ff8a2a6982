// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel: plain replacement of the members this mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed message types. Every message sent is written with its encoder (after a one-byte index)
 * into a fresh buffer, read back with its decoder, and the decoded copy is handed to a host hook
 * ({@link #toClient} / {@link #toServer}), which delivers it to the receiving side.
 */
public class SimpleChannel {
    /** Host hook: each server-to-client message with its target player. Default: prints one line and drops it. */
    public static volatile BiConsumer<ServerPlayer, Delivery> toClient = (player, d) -> System.out.println(
            "[net] S2C " + d.message().getClass().getSimpleName() + " -> " + player.m_36316_().getName());

    /** Host hook: each client-to-server message. Default: prints one line and drops it. */
    public static volatile Consumer<Delivery> toServer = d -> System.out.println(
            "[net] C2S " + d.message().getClass().getSimpleName() + " -> server");

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();

    /** new SimpleChannel(name) (made by NetworkRegistry.ChannelBuilder) */
    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** registerMessage(index, type, encoder, decoder, handler): index 0-255, once per index and per type */
    public synchronized <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                                   Function<FriendlyByteBuf, MSG> decoder,
                                                   BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of 0-255: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Message index " + index + " or type " + type.getName()
                    + " already registered on " + name);
        }
        Registration<MSG> r = new Registration<>(index, type, encoder, decoder, handler);
        byIndex.put(index, r);
        byType.put(type, r);
    }

    /** send(target, message): to each player of the target, through {@link #toClient} */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer player : target.players()) {
            toClient.accept(player, roundTrip(message));
        }
    }

    /** sendToServer(message): through {@link #toServer} */
    public <MSG> void sendToServer(MSG message) {
        toServer.accept(roundTrip(message));
    }

    private Delivery roundTrip(Object message) {
        Registration<?> sent;
        synchronized (this) {
            sent = byType.get(message.getClass());
        }
        if (sent == null) {
            throw new IllegalArgumentException("Message type " + message.getClass().getName()
                    + " is not registered on " + name);
        }
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf out = new FriendlyByteBuf(raw);
        out.writeByte(sent.index);
        sent.encodeRaw(message, out);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);

        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int index = in.readByte() & 0xFF;
        Registration<?> received;
        synchronized (this) {
            received = byIndex.get(index);
        }
        if (received == null) throw new IllegalStateException("Unknown message index " + index + " on " + name);
        return received.decode(in);
    }

    /** A message that went through the bytes, ready to be handled on the receiving side. */
    public static final class Delivery {
        private final Object message;
        private final Consumer<NetworkEvent.Context> handle;

        private Delivery(Object message, Consumer<NetworkEvent.Context> handle) {
            this.message = message;
            this.handle = handle;
        }

        /** message(): the decoded message */
        public Object message() {
            return message;
        }

        /**
         * handle(sender, workQueue) (host side): runs the registered handler with a Context of that sender
         * (null on the client) whose enqueueWork goes to workQueue.
         */
        public void handle(ServerPlayer sender, Executor workQueue) {
            handle.accept(new NetworkEvent.Context(sender, workQueue));
        }
    }

    private record Registration<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, MSG> decoder,
                                     BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        void encodeRaw(Object message, FriendlyByteBuf out) {
            encoder.accept(type.cast(message), out);
        }

        Delivery decode(FriendlyByteBuf in) {
            MSG msg = decoder.apply(in);
            return new Delivery(msg, ctx -> handler.accept(msg, () -> ctx));
        }
    }
}
