/*
 * Carries a yes/no confirmation round trip. The server sends an Ask with a token, title and text,
 * and the client opens a modal for it. The client returns an Answer with the same token and the
 * player's choice, which the server passes to ActionRunner.confirmed on the game thread.
 */
package com.dorsalin.advancedinteractions.network;

import com.dorsalin.advancedinteractions.client.ConfirmClickScreen;
import com.dorsalin.advancedinteractions.interaction.ActionRunner;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** The confirm modal a button can open, then the answer back. */
public final class ConfirmPackets {
    private ConfirmPackets() {}

    /** S→C: open the confirm modal with a title and text. */
    public record Ask(int token, String title, String text) {
        public static void encode(Ask p, FriendlyByteBuf b) {
            b.m_130130_(p.token);
            b.m_130072_(p.title, 256);
            b.m_130072_(p.text, 2048);
        }

        public static Ask decode(FriendlyByteBuf b) {
            // Reads the fields in the order encode writes them, with the same 256 and 2048 limits.
            return new Ask(b.m_130242_(), b.m_130136_(256), b.m_130136_(2048));
        }

        public static void handle(Ask p, PacketContext ctx) {
            ctx.enqueue(() -> ConfirmClickScreen.open(p.token, p.title, p.text));
        }
    }

    /** C→S: the player's answer to a pending confirm token. */
    public record Answer(int token, boolean yes) {
        public static void encode(Answer p, FriendlyByteBuf b) {
            b.m_130130_(p.token);
            b.writeBoolean(p.yes);
        }

        public static Answer decode(FriendlyByteBuf b) {
            return new Answer(b.m_130242_(), b.readBoolean());
        }

        public static void handle(Answer p, PacketContext ctx) {
            // Captured before enqueue; it is null when the packet arrived on the client, so the
            // answer is then dropped.
            final ServerPlayer sp = ctx.sender();
            ctx.enqueue(() -> {
                if (sp != null) ActionRunner.confirmed(sp, p.token, p.yes);
            });
        }
    }
}
