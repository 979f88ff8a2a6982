/*
 * Carries one chunk of a hologram save from client to server. Each chunk holds the hologram id, a
 * base revision, a force flag, its index and the total count, and is passed to
 * EditorService.handleSaveChunk on the queued task.
 */
package com.dorsalin.advancedinteractions.network.editor;

import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.network.PacketContext;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Chunked hologram save with optimistic concurrency. */
public record C2S_EditorSave(UUID holo, String baseRevision, boolean force, int index, int count, byte[] chunk) {
    /**
     * Fields are written in declaration order, the same order decode reads them back into the
     * constructor.
     */
    public static void encode(C2S_EditorSave p, FriendlyByteBuf buf) {
        buf.m_130077_(p.holo);
        buf.m_130072_(p.baseRevision, 64);
        buf.writeBoolean(p.force);
        buf.m_130130_(p.index);
        buf.m_130130_(p.count);
        buf.m_130087_(p.chunk);
    }

    public static C2S_EditorSave decode(FriendlyByteBuf buf) {
        // The chunk read is limited to EditorNet.CHUNK_BYTES and the revision to 64, so the limits
        // here must match what encode is given.
        return new C2S_EditorSave(buf.m_130259_(), buf.m_130136_(64), buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130101_(EditorNet.CHUNK_BYTES));
    }

    public static void handle(C2S_EditorSave p, PacketContext ctx) {
        ServerPlayer sender = ctx.sender();
        ctx.enqueue(() -> { if (sender != null) EditorService.handleSaveChunk(sender, p); });
    }
}
