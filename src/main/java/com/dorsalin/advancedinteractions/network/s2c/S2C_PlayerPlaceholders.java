/*
 * Carries one balance string from server to client; decode must read exactly what encode writes,
 * and handle queues a client-side step that wraps the value in a nested map and hands it to the
 * placeholder cache.
 */
package com.dorsalin.advancedinteractions.network.s2c;

import com.dorsalin.advancedinteractions.client.ClientPlaceholderCache;
import com.dorsalin.advancedinteractions.network.PacketContext;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

public class S2C_PlayerPlaceholders {
    public final String econPlayerBalance;

    public S2C_PlayerPlaceholders(String econPlayerBalance) {
        // Null becomes empty here, so encode never sees a null field.
        this.econPlayerBalance = econPlayerBalance == null ? "" : econPlayerBalance;
    }

    public static void encode(S2C_PlayerPlaceholders pkt, FriendlyByteBuf buf) {
        // The 256 limit must match the one decode passes.
        buf.m_130072_(pkt.econPlayerBalance, 256);
    }

    public static S2C_PlayerPlaceholders decode(FriendlyByteBuf buf) {
        return new S2C_PlayerPlaceholders(buf.m_130136_(256));
    }

    public static void handle(S2C_PlayerPlaceholders pkt, PacketContext ctx) {
        ctx.enqueue(() -> PacketContext.onClient(() -> {
            // Populate the client's ai|econ/<key> cache for the local player.
            Map<String, Map<String, String>> m = new HashMap<>();
            Map<String, String> inner = new HashMap<>();
            // Use canonical rather than a literal key, so lookups built the same way find this
            // entry.
            inner.put(ClientPlaceholderCache.canonical("econ", "player.balance", ""), pkt.econPlayerBalance);
            m.put("", inner);
            ClientPlaceholderCache.putAll(m);
        }));
    }
}
