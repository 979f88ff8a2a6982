/*
 * Carries one editor operation from client to server, made of an op name, an optional hologram id,
 * two string arguments and a flag, and passes it to EditorService.handle on the server's queued
 * task.
 */
package com.dorsalin.advancedinteractions.network.editor;

import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.network.PacketContext;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Small control packet for editor ops. */
public record C2S_EditorRequest(String op, UUID holo, String a, String b, boolean flag) {
    /**
     * Builds a request with empty string arguments and a false flag, for ops that need only a
     * hologram id.
     */
    public static C2S_EditorRequest of(String op, UUID holo) {
        return new C2S_EditorRequest(op, holo, "", "", false);
    }

    public static void encode(C2S_EditorRequest p, FriendlyByteBuf buf) {
        buf.m_130072_(p.op, 32);
        // A presence flag precedes the id, so a null hologram survives the round trip as null.
        buf.writeBoolean(p.holo != null);
        if (p.holo != null) buf.m_130077_(p.holo);
        // Null arguments are written as empty strings, so decode never yields null for a or b;
        // each is written with a limit of 8192.
        buf.m_130072_(p.a == null ? "" : p.a, 8192);
        buf.m_130072_(p.b == null ? "" : p.b, 8192);
        buf.writeBoolean(p.flag);
    }

    public static C2S_EditorRequest decode(FriendlyByteBuf buf) {
        String op = buf.m_130136_(32);
        UUID holo = buf.readBoolean() ? buf.m_130259_() : null;
        return new C2S_EditorRequest(op, holo, buf.m_130136_(8192), buf.m_130136_(8192), buf.readBoolean());
    }

    public static void handle(C2S_EditorRequest p, PacketContext ctx) {
        ServerPlayer sender = ctx.sender();
        // The sender is read before enqueueing and checked inside the task, so a request without a
        // sender is dropped.
        ctx.enqueue(() -> { if (sender != null) EditorService.handle(sender, p); });
    }
}
