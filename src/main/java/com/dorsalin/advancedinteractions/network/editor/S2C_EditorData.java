/*
 * Carries one editor session's data from server to client: encode writes the three fields, decode
 * reads them back in the same order, and handle queues the result for the client editor.
 */
package com.dorsalin.advancedinteractions.network.editor;

import com.dorsalin.advancedinteractions.client.editor.EditorClient;
import com.dorsalin.advancedinteractions.network.PacketContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** Gzipped hologram data for one editor session. */
public record S2C_EditorData(byte[] def, String revision, net.minecraft.nbt.CompoundTag context) {
    public static void encode(S2C_EditorData p, FriendlyByteBuf buf) {
        // The write order must match decode, and both sides cap the revision string at 64
        // characters.
        buf.m_130087_(p.def); buf.m_130072_(p.revision, 64); buf.m_130079_(p.context);
    }

    public static S2C_EditorData decode(FriendlyByteBuf buf) {
        // The byte array is read with a length limit of EditorNet.MAX_SAVE_BYTES, so larger
        // payloads are rejected while decoding.
        return new S2C_EditorData(buf.m_130101_(EditorNet.MAX_SAVE_BYTES), buf.m_130136_(64), buf.m_130260_());
    }

    public static void handle(S2C_EditorData p, PacketContext ctx) {
        // The call is queued through the context and reaches EditorClient only through onClient.
        ctx.enqueue(() -> PacketContext.onClient(() -> EditorClient.onData(p)));
    }
}
