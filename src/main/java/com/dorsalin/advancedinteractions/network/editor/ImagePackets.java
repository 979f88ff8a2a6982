/*
 * Serves image bytes to clients on request and tracks, per player, which names were already
 * answered. A client Request is normalized through ImageStore and answered at most once per name
 * with a Data packet. Data and Invalidate run on the client, storing bytes in ClientImages or
 * clearing it. clearPlayer and clearAll reset the tracking so names can be served again.
 */
package com.dorsalin.advancedinteractions.network.editor;

import com.dorsalin.advancedinteractions.client.ClientImages;
import com.dorsalin.advancedinteractions.images.ImageStore;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Syncs PNG images to clients on request, once per player. */
public final class ImagePackets {
    private ImagePackets() {}
    /**
     * Names already answered, keyed by player id; entries stay until clearPlayer or clearAll.
     */
    private static final Map<UUID, Set<String>> SENT = new ConcurrentHashMap<>();
    /**
     * Cap on distinct names answered per player; later new names get no reply until the player's
     * set is cleared.
     */
    private static final int MAX_PER_PLAYER = 256;

    public static void clearPlayer(UUID id) { SENT.remove(id); }
    public static void clearAll() { SENT.clear(); }

    public record Request(String name) {
        public static void encode(Request p, FriendlyByteBuf b) { b.m_130072_(p.name, 128); }
        public static Request decode(FriendlyByteBuf b) { return new Request(b.m_130136_(128)); }
        public static void handle(Request p, PacketContext ctx) {
            ServerPlayer sp = ctx.sender(); ctx.enqueue(() -> {
                if (sp == null) return;
                // Names that normalize to null are dropped, and tracking uses the normalized form,
                // so two spellings that normalize alike are answered only once.
                String n = ImageStore.normalize(p.name); if (n == null) return;
                Set<String> sent = SENT.computeIfAbsent(sp.m_20148_(), k -> new HashSet<>());
                if (sent.contains(n)) return;
                if (sent.size() >= MAX_PER_PLAYER) return;
                // The name is recorded before reading, so a name whose read returns null is
                // answered once with an empty array and is not retried.
                sent.add(n);
                byte[] data = ImageStore.read(n);
                NetworkHandler.sendTo(sp, new Data(n, data == null ? new byte[0] : data));
            });
        }
    }

    public record Data(String name, byte[] png) {
        public static void encode(Data p, FriendlyByteBuf b) { b.m_130072_(p.name, 128); b.m_130087_(p.png); }
        /**
         * The client reads at most 922,624 bytes of image data.
         */
        public static Data decode(FriendlyByteBuf b) { return new Data(b.m_130136_(128), b.m_130101_(922_624)); }
        public static void handle(Data p, PacketContext ctx) { ctx.enqueue(() -> PacketContext.onClient(() -> ClientImages.receive(p.name, p.png))); }
    }

    public record Invalidate() {
        public static void encode(Invalidate p, FriendlyByteBuf b) { }
        public static Invalidate decode(FriendlyByteBuf b) { return new Invalidate(); }
        /**
         * Carries no payload; its arrival alone makes the client clear ClientImages.
         */
        public static void handle(Invalidate p, PacketContext ctx) { ctx.enqueue(() -> PacketContext.onClient(ClientImages::clear)); }
    }
}
