/*
 * Adapts script callbacks to the mod's placeholder, action and condition registries and exposes a
 * per-player key/value store. Each wrapper turns the registry's context into a server player (or
 * null) and a hologram alias (or empty string) before calling the script function. Placeholder
 * results pass through String.valueOf, with null becoming an empty string. Action parameters
 * arrive as one string and are parsed into a map first.
 */
package com.dorsalin.advancedinteractions.api;

import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.state.PlayerState;
import com.dorsalin.advancedinteractions.util.ConditionEval;
import com.dorsalin.advancedinteractions.util.QueryParams;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * Script-facing registration surface: placeholders, placeholder namespaces,
 * actions and conditions, plus access to the persistent per-player state store.
 */
public final class AdvInteractionsJS {
    private AdvInteractionsJS() {}

    /**
     * Yields an empty string rather than null when there is no context or no hologram, so scripts
     * always receive a non-null alias.
     */
    private static String alias(Placeholders.PHContext ctx) {
        return (ctx == null || ctx.holo() == null) ? "" : ctx.holo().alias;
    }

    /**
     * Viewers that are not ServerPlayer instances map to null, which is why the placeholder
     * callbacks document the player as possibly null.
     */
    private static ServerPlayer player(Placeholders.PHContext ctx) {
        return (ctx != null && ctx.viewer() instanceof ServerPlayer sp) ? sp : null;
    }

    /** Register {@code {namespace.key:args}} → value. {@code fn(args, player|null, alias)}. */
    public static void placeholder(String namespace, String key, String description, PlaceholderFn fn) {
        Placeholders.registerKey(namespace, key, description, (args, ctx) -> {
            Object v = fn.get(args, player(ctx), alias(ctx));
            return v == null ? "" : String.valueOf(v);
        });
    }

    /** Register an entire namespace: {@code fn(key, args, player|null, alias)}. */
    public static void namespace(String namespace, NamespaceFn fn) {
        Placeholders.register(namespace, (key, args, ctx) -> {
            Object v = fn.get(key, args, player(ctx), alias(ctx));
            return v == null ? "" : String.valueOf(v);
        });
    }

    /** Register a named action: {@code fn(player, params:Map, alias)}. */
    public static void action(String id, ActionFn fn) {
        // The alias for actions comes from a saved-data lookup by view id, not from a placeholder
        // context, so a view with no saved hologram leaves it empty.
        ActionRegistry.register(id, (player, view, params) -> {
            Map<String, String> parsed = new HashMap<>();
            if (params != null) {
                for (String pair : QueryParams.split(params)) {
                    // Only the first '=' splits a pair, so "x=1=2" gives key "x" with value "1=2",
                    // and a non-blank pair with no '=', such as "flag", maps to "".
                    int eq = pair.indexOf('=');
                    if (eq > 0) parsed.put(pair.substring(0, eq), pair.substring(eq + 1));
                    else if (!pair.isBlank()) parsed.put(pair, "");
                }
            }
            String a = "";
            if (view != null) {
                HologramSavedData.Located loc = HologramSavedData.findAnywhere(player.m_20194_(), view.id());
                if (loc != null) a = loc.def().alias;
            }
            fn.run(player, parsed, a);
        });
    }

    /** Register a named condition: {@code fn(arg, player, alias)}; false when there is no player. */
    public static void condition(String name, ConditionFn fn) {
        // Short-circuits before calling the script, so the script function never sees a null
        // player.
        ConditionEval.register(name, (arg, ctx) -> {
            ServerPlayer p = player(ctx);
            return p != null && fn.test(arg, p, alias(ctx));
        });
    }

    /** The persistent per-player store. */
    public static String getState(ServerPlayer player, String key) {
        // A missing key reads as an empty string, so scripts cannot tell an unset key from one
        // stored as empty.
        String v = PlayerState.get(player.m_20194_()).get(player.m_20148_(), key);
        return v == null ? "" : v;
    }

    public static void setState(ServerPlayer player, String key, String value) {
        PlayerState.get(player.m_20194_()).set(player.m_20148_(), key, value);
    }

    /** Pushes a fresh sync to this player (picks up state changes). */
    public static void refresh(ServerPlayer player) {
        // State written by setState reaches the player only after a push like this one, per the
        // method's own description.
        C2S_RequestSync.serverPushForPlayer(player);
    }

    @FunctionalInterface public interface PlaceholderFn { Object get(String args, ServerPlayer p, String alias); }
    @FunctionalInterface public interface NamespaceFn { Object get(String key, String args, ServerPlayer p, String alias); }
    @FunctionalInterface public interface ActionFn { void run(ServerPlayer p, Map<String,String> params, String alias); }
    @FunctionalInterface public interface ConditionFn { boolean test(String arg, ServerPlayer p, String alias); }
}
