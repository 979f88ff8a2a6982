/*
 * Holds the catalogue of every network message: each entry ties a wire name and a Java class to
 * static encode, decode and handle functions, and the three send methods pass an already-built
 * message object to whichever platform `Platform.get()` returns at call time. The catalogue is an
 * immutable list built once when the class loads, so entries cannot be added, removed or reordered
 * at runtime. The send methods keep no state of their own; server-side ones take a player or
 * level, while `sendToServer` takes only the message, since a client has one server connection.
 */
package com.dorsalin.advancedinteractions.network;

import com.dorsalin.advancedinteractions.network.c2s.C2S_HologramClick;
import com.dorsalin.advancedinteractions.network.c2s.C2S_InputSet;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestPlaceholderRefresh;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorSave;
import com.dorsalin.advancedinteractions.network.editor.ImagePackets;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorData;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorList;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorReply;
import com.dorsalin.advancedinteractions.network.s2c.S2C_ForceResync;
import com.dorsalin.advancedinteractions.network.s2c.S2C_PlaceholderValues;
import com.dorsalin.advancedinteractions.network.s2c.S2C_PlayerPlaceholders;
import com.dorsalin.advancedinteractions.network.s2c.S2C_SyncHolograms;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The packet catalogue. Sends go through the platform. */
public final class NetworkHandler {

    /**
     * A string rather than a number, so any comparison against it is textual.
     */
    public static final String PROTO = "11";

    /**
     * Every member is static, so the private constructor only blocks instantiation.
     */
    private NetworkHandler() {}

    /** A (name, class, codec, handler) entry. */
    public record PacketType<T>(
        String name,
        Class<T> type,
        BiConsumer<T, FriendlyByteBuf> encoder,
        Function<FriendlyByteBuf, T> decoder,
        BiConsumer<T, PacketContext> handler) {}

    /** Convenience builder so the {@link #PACKETS} list reads as a single column of packets. */
    private static <T> PacketType<T> type(String name, Class<T> c, BiConsumer<T, FriendlyByteBuf> enc,
        Function<FriendlyByteBuf, T> dec, BiConsumer<T, PacketContext> handle) {
        // Taking the pieces as separate arguments lets the compiler infer one `T` for the whole
        // entry. A decoder or handler written for a different message class then fails to compile
        // instead of mis-pairing at runtime.
        return new PacketType<>(name, c, enc, dec, handle);
    }

    /**
     * `List.of` throws on a null entry and yields an unmodifiable list, but nothing here checks
     * that names or classes are unique, so a new packet needs a name not used above. Each message
     * class must offer a static `encode(msg, buf)`, a static `decode(buf)` that returns a new
     * instance, and a static `handle(msg, context)` to satisfy the functional types. Entries are
     * not sorted by direction, for example `editor_data` (server to client) follows `editor_save`
     * (client to server).
     */
    public static final List<PacketType<?>> PACKETS = List.of(
        type("sync_holograms",       S2C_SyncHolograms.class,               S2C_SyncHolograms::encode,                S2C_SyncHolograms::decode,                S2C_SyncHolograms::handle),
        type("placeholder_values",   S2C_PlaceholderValues.class,           S2C_PlaceholderValues::encode,            S2C_PlaceholderValues::decode,            S2C_PlaceholderValues::handle),
        type("player_placeholders",  S2C_PlayerPlaceholders.class,          S2C_PlayerPlaceholders::encode,           S2C_PlayerPlaceholders::decode,           S2C_PlayerPlaceholders::handle),
        type("force_resync",         S2C_ForceResync.class,                 S2C_ForceResync::encode,                  S2C_ForceResync::decode,                  S2C_ForceResync::handle),
        type("hologram_click",       C2S_HologramClick.class,               C2S_HologramClick::encode,                C2S_HologramClick::decode,                C2S_HologramClick::handle),
        type("request_sync",         C2S_RequestSync.class,                 C2S_RequestSync::encode,                  C2S_RequestSync::decode,                  C2S_RequestSync::handle),
        type("request_placeholders", C2S_RequestPlaceholderRefresh.class,   C2S_RequestPlaceholderRefresh::encode,    C2S_RequestPlaceholderRefresh::decode,    C2S_RequestPlaceholderRefresh::handle),
        type("editor_request",       C2S_EditorRequest.class,               C2S_EditorRequest::encode,                C2S_EditorRequest::decode,                C2S_EditorRequest::handle),
        type("editor_save",          C2S_EditorSave.class,                  C2S_EditorSave::encode,                   C2S_EditorSave::decode,                   C2S_EditorSave::handle),
        type("editor_data",          S2C_EditorData.class,                  S2C_EditorData::encode,                   S2C_EditorData::decode,                   S2C_EditorData::handle),
        type("editor_list",          S2C_EditorList.class,                  S2C_EditorList::encode,                   S2C_EditorList::decode,                   S2C_EditorList::handle),
        type("editor_reply",         S2C_EditorReply.class,                 S2C_EditorReply::encode,                  S2C_EditorReply::decode,                  S2C_EditorReply::handle),
        // Confirmation modals - bidirectional.
        type("confirm_ask",          ConfirmPackets.Ask.class,              ConfirmPackets.Ask::encode,               ConfirmPackets.Ask::decode,               ConfirmPackets.Ask::handle),
        type("confirm_answer",       ConfirmPackets.Answer.class,           ConfirmPackets.Answer::encode,            ConfirmPackets.Answer::decode,            ConfirmPackets.Answer::handle),
        // Inputs: a player typed a value into an input widget (stored into its variable, then the change action runs).
        type("input_set",            C2S_InputSet.class,                    C2S_InputSet::encode,                     C2S_InputSet::decode,                     C2S_InputSet::handle),
        // Image widget transfers.
        type("image_request",        ImagePackets.Request.class,            ImagePackets.Request::encode,             ImagePackets.Request::decode,             ImagePackets.Request::handle),
        type("image_data",           ImagePackets.Data.class,               ImagePackets.Data::encode,                ImagePackets.Data::decode,                ImagePackets.Data::handle),
        type("image_invalidate",     ImagePackets.Invalidate.class,         ImagePackets.Invalidate::encode,          ImagePackets.Invalidate::decode,          ImagePackets.Invalidate::handle)
    );

    /** Send to one player (on the server). */
    public static void sendTo(ServerPlayer p, Object msg) {
        // `msg` is typed `Object`, so nothing here checks that its class appears in `PACKETS`. The
        // platform instance is looked up on every call rather than cached.
        Platform.get().sendToPlayer(p, msg);
    }

    /** Broadcast to all players in a dimension (server only). */
    public static void broadcastToDimension(ServerLevel level, Object msg) {
        // Targets the players of one level only. Players in other dimensions do not receive the
        // message, so state shared across dimensions needs one call per level.
        Platform.get().sendToDimension(level, msg);
    }

    /** Send to the server (on the client). */
    public static void sendToServer(Object msg) {
        // Takes no connection argument because it is called on the client, which has a single
        // server.
        Platform.get().sendToServer(msg);
    }
}
