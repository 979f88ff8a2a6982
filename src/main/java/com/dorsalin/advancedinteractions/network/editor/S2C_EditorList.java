/*
 * Sends one NBT compound from server to client, where it is handed to EditorClient.onList.
 */
package com.dorsalin.advancedinteractions.network.editor;

import com.dorsalin.advancedinteractions.client.editor.EditorClient;
import com.dorsalin.advancedinteractions.network.PacketContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** Hologram browser contents for the editor. */
public record S2C_EditorList(CompoundTag list) {
    public static void encode(S2C_EditorList p, FriendlyByteBuf buf) { buf.m_130079_(p.list); }
    public static S2C_EditorList decode(FriendlyByteBuf buf) { return new S2C_EditorList(buf.m_130260_()); }
    public static void handle(S2C_EditorList p, PacketContext ctx) {
        // The call is queued and then wrapped in PacketContext.onClient, so EditorClient.onList
        // runs only through that client path.
        ctx.enqueue(() -> PacketContext.onClient(() -> EditorClient.onList(p)));
    }
}
