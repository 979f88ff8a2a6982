/*
 * Routes action strings of the form "prefix:id?k=v" to handlers registered per lowercased prefix,
 * and otherwise hands the whole string to ActionRegistry.execute. dispatch tries route first; only
 * when no handler owns the prefix does it fall through to the programmatic registry or command
 * layer, passing the console gate on. The handler map is concurrent and shared by every caller. A
 * separate per-thread flag lets a running action signal failure, which the dispatching caller
 * reads and clears afterwards with takeFailure.
 */
package com.dorsalin.advancedinteractions.api;

import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Actions {
    public static record ActionCtx(
        net.minecraft.server.level.ServerPlayer player,
        net.minecraft.server.level.ServerLevel level,
        com.dorsalin.advancedinteractions.hologram.HologramDef holo
    ) {}

    public interface ActionHandler {
        void handle(String id, java.util.Map<String,String> params, ActionCtx ctx);
    }

    private static final Map<String, ActionHandler> REGISTRY = new ConcurrentHashMap<>();

    public static void registerPrefix(String prefix, ActionHandler handler) {
        if (prefix==null || prefix.isEmpty() || handler==null) return;
        // Keys are lowercased with the default locale, the same way route lowercases its lookup;
        // registering an existing prefix replaces the earlier handler.
        REGISTRY.put(prefix.toLowerCase(), handler);
    }

    /** Accepts strings like "give:123?amt=2" and dispatches to 'give' handler. */
    public static boolean route(String actionId,
                                net.minecraft.server.level.ServerPlayer player,
                                net.minecraft.server.level.ServerLevel level,
                                com.dorsalin.advancedinteractions.hologram.HologramDef holo) {
        if (actionId == null || actionId.isEmpty()) return false;
        int idx = actionId.indexOf(':');
        // A value of -1 (no colon) or 0 (leading colon) is rejected, so an empty prefix never
        // reaches a handler.
        if (idx <= 0) return false;
        String prefix = actionId.substring(0, idx).toLowerCase();
        String rest = actionId.substring(idx+1);
        String id = rest;
        java.util.Map<String,String> params = java.util.Collections.emptyMap();

        // Only the first '?' splits: "give:123?amt=2" gives id "123" and params {amt=2}; without
        // '?' the params stay the immutable empty map.
        int q = rest.indexOf('?');
        if (q >= 0) {
            id = rest.substring(0, q);
            params = parseQuery(rest.substring(q+1));
        }
        ActionHandler h = REGISTRY.get(prefix);
        // An unknown prefix returns false so dispatch can fall through to ActionRegistry; true
        // only means a handler was called, not that it succeeded.
        if (h == null) return false;
        h.handle(id, params, new ActionCtx(player, level, holo));
        return true;
    }



    /**
     * Unified dispatch: tries {@link #route} (prefixed actions like
     * {@code run:foo}), falling back to {@link ActionRegistry#execute}
     * (programmatic registry / command).
     *
     * @return {@code true} if any layer fired (does not report whether the
     *         handler itself succeeded).
     */
    public static boolean dispatch(String actionId,
                                   ServerPlayer player,
                                   ServerLevel level,
                                   HologramDef holo,
                                   IHologramView view,
                                   String params) {
        return dispatch(actionId, player, level, holo, view, params, false);
    }

    /** {@link #dispatch} variant whose allowConsole gate is passed through. */
    public static boolean dispatch(String actionId,
                                   ServerPlayer player,
                                   ServerLevel level,
                                   HologramDef holo,
                                   IHologramView view,
                                   String params,
                                   boolean allowConsole) {
        // Blank ids and a null player return false before either layer runs.
        if (actionId == null || actionId.isBlank() || player == null) return false;
        if (route(actionId, player, level, holo)) return true;
        // Null params become "", which ActionRegistry treats like null when merging a query
        // string.
        return ActionRegistry.execute(actionId, player, view, params == null ? "" : params, allowConsole);
    }

    /**
     * Per-thread failure flag. An action calls {@link #reportFailure()};
     * the caller reads and clears it with {@link #takeFailure()}.
     */
    private static final ThreadLocal<Boolean> FAILED = ThreadLocal.withInitial(() -> false);
    public static void reportFailure() { FAILED.set(true); }
    /** True once if any action reported failure since the last take; resets. */
    public static boolean takeFailure() {
        // Reading also resets, so a second call returns false until reportFailure runs again on
        // this same thread.
        boolean f = FAILED.get(); FAILED.set(false); return f;
    }

    /**
     * Returns the map's live key view rather than a copy.
     */
    public static Set<String> prefixes(){ return REGISTRY.keySet(); }

    private static java.util.Map<String,String> parseQuery(String qs) {
        java.util.Map<String,String> m = new java.util.HashMap<>();
        for (String pair : com.dorsalin.advancedinteractions.util.QueryParams.split(qs)) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // Only the first '=' splits, so "k=a=b" yields value "a=b"; a pair without '=' maps to
            // "", and a repeated key keeps its last value.
            if (eq < 0) { m.put(pair, ""); continue; }
            m.put(pair.substring(0,eq), pair.substring(eq+1));
        }
        return m;
    }
}
