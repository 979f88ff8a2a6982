/*
 * Ships per-hologram placeholder values from server to client as a two-level string map: outer
 * keys are hologram ids, and each inner map goes from key to value. encode writes a count-prefixed
 * outer list, where each entry carries its id and a cleaned, count-prefixed inner list. decode
 * reads the same order back into fresh HashMaps. handle queues a client-side merge of the decoded
 * map into ClientPlaceholderCache.
 */
package com.dorsalin.advancedinteractions.network.s2c;

import com.dorsalin.advancedinteractions.client.ClientPlaceholderCache;
import com.dorsalin.advancedinteractions.network.PacketContext;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/** Server -> Client: placeholder values computed server-side (e.g. holograms with ai|econ/...). */
public class S2C_PlaceholderValues {
    /** holoId(string) -> key(string) -> value(string) */
    public final Map<String, Map<String, String>> values;

    /**
     * A null map is replaced by an empty HashMap, so encode can always read its size; a non-null
     * map is stored as given.
     */
    public S2C_PlaceholderValues(Map<String, Map<String, String>> values) {
        this.values = values == null ? new HashMap<>() : values;
    }

    /**
     * Length caps in characters, shared by encode and decode so both sides use the same bound for
     * each string.
     */
    private static final int MAX_HOLO_ID = 64;
    private static final int MAX_KEY = 256;
    private static final int MAX_VALUE = 4096;

    public static void encode(S2C_PlaceholderValues pkt, FriendlyByteBuf buf) {
        Map<String, Map<String, String>> map = pkt.values;
        buf.m_130130_(map.size());
        for (var e : map.entrySet()) {
            // A null id becomes "", so it collides with a real "" id, and decode keeps whichever
            // of the two is read last.
            String holoId = e.getKey() == null ? "" : e.getKey();
            // Overlong hologram ids are cut to their first 64 characters and still sent, whereas
            // overlong keys below are skipped.
            if (holoId.length() > MAX_HOLO_ID) holoId = holoId.substring(0, MAX_HOLO_ID);
            buf.m_130072_(holoId, MAX_HOLO_ID);

            Map<String, String> inner = e.getValue();
            if (inner == null) inner = Map.of();
            // Replace null keys/values with "", drop overlong keys and truncate overlong values
            Map<String, String> safe = new HashMap<>();
            for (var kv : inner.entrySet()) {
                // A null key becomes "" here too, so it and an existing "" key share one slot in
                // safe, and the later put wins.
                String k = kv.getKey() == null ? "" : kv.getKey();
                // Example: a 300-character key is dropped together with its value, while a
                // 5000-character value is cut to 4096.
                if (k.length() > MAX_KEY) continue;
                String v = kv.getValue() == null ? "" : kv.getValue();
                if (v.length() > MAX_VALUE) v = v.substring(0, MAX_VALUE);
                safe.put(k, v);
            }
            // The count comes from the filtered map, not the input, so decode reads exactly the
            // entries written.
            buf.m_130130_(safe.size());
            for (var kv : safe.entrySet()) {
                buf.m_130072_(kv.getKey(), MAX_KEY);
                buf.m_130072_(kv.getValue(), MAX_VALUE);
            }
        }
    }

    public static S2C_PlaceholderValues decode(FriendlyByteBuf buf) {
        int outer = buf.m_130242_();
        Map<String, Map<String, String>> map = new HashMap<>();
        for (int i = 0; i < outer; i++) {
            String holoId = buf.m_130136_(MAX_HOLO_ID);
            int innerN = buf.m_130242_();
            Map<String, String> inner = new HashMap<>();
            for (int j = 0; j < innerN; j++) {
                String k = buf.m_130136_(MAX_KEY);
                String v = buf.m_130136_(MAX_VALUE);
                inner.put(k, v);
            }
            map.put(holoId, inner);
        }
        return new S2C_PlaceholderValues(map);
    }

    public static void handle(S2C_PlaceholderValues pkt, PacketContext ctx) {
        // The cache update runs through PacketContext.onClient inside the queued task and receives
        // the decoded map itself.
        ctx.enqueue(() -> PacketContext.onClient(() -> ClientPlaceholderCache.putAll(pkt.values)));
    }

}
