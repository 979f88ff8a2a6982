/*
 * Returns the result of an editor operation from server to client as a kind, a success flag, a
 * message and a payload string, which the client passes to EditorClient.onReply.
 */
package com.dorsalin.advancedinteractions.network.editor;

import com.dorsalin.advancedinteractions.client.editor.EditorClient;
import com.dorsalin.advancedinteractions.network.PacketContext;

import net.minecraft.network.FriendlyByteBuf;

public record S2C_EditorReply(String kind, boolean ok, String message, String payload) {
    public static void encode(S2C_EditorReply p, FriendlyByteBuf buf) {
        // Null message and payload are sent as empty strings, so the client never sees null for
        // them; the limits are 32 for kind, 4096 for message and 1,000,000 for payload, and decode
        // reads the fields in the same order.
        buf.m_130072_(p.kind, 32); buf.writeBoolean(p.ok); buf.m_130072_(p.message == null ? "" : p.message, 4096); buf.m_130072_(p.payload == null ? "" : p.payload, 1_000_000);
    }
    public static S2C_EditorReply decode(FriendlyByteBuf buf) {
        return new S2C_EditorReply(buf.m_130136_(32), buf.readBoolean(), buf.m_130136_(4096), buf.m_130136_(1_000_000));
    }
    public static void handle(S2C_EditorReply p, PacketContext ctx) { ctx.enqueue(() -> PacketContext.onClient(() -> EditorClient.onReply(p))); }
}
