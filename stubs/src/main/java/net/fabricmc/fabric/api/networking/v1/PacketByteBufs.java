// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.PacketByteBufs: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;

/** Packet buffers. */
public final class PacketByteBufs {
    private PacketByteBufs() {}

    /** create(): a new empty buffer */
    public static FriendlyByteBuf create() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /** host-side: the buffer's readable bytes as they go over the wire, in a new buffer for the receiving side */
    public static FriendlyByteBuf sent(FriendlyByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        buf.unwrap().readBytes(bytes);
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
    }
}
