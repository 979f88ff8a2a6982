/*
 * Carries no data: encode writes nothing and decode builds a fresh empty instance, so the packet
 * acts only as a signal. On the client, handle queues a task that answers the signal by sending a
 * C2S_RequestSync back through NetworkHandler.
 */
package com.dorsalin.advancedinteractions.network.s2c;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

public class S2C_ForceResync {
    public static void encode(S2C_ForceResync pkt, FriendlyByteBuf buf) {}

    public static S2C_ForceResync decode(FriendlyByteBuf buf) {
        return new S2C_ForceResync();
    }

    public static void handle(S2C_ForceResync pkt, PacketContext ctx) {
        ctx.enqueue(() -> {
            // The request goes out only when this client field is non-null; otherwise the signal
            // is dropped and nothing is sent.
            if (Minecraft.m_91087_().f_91074_ != null) {
                // request a sync through the normal client->server path
                NetworkHandler.sendToServer(new C2S_RequestSync());
            }
        });
    }

}
