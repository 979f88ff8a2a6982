package com.dorsalin.advancedinteractions.api;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Named button actions.
 *
 * Lookup order:
 *  1. Programmatic registry, by exact id or by the part before a {@code ?}
 *     (the query string is then passed on as params).
 *  2. Command fallback: runs the action string as a server command, as the
 *     player ({@code cmd:}/{@code player:} prefixes or none) or, when allowed,
 *     as the console ({@code console:} prefix).
 *
 * The registry is a {@code ConcurrentHashMap}.
 */
public final class ActionRegistry {
    private ActionRegistry() {}
    private static final Map<String, InteractionAction> REGISTRY = new ConcurrentHashMap<>();

    /** Register a programmatic action. Same id overwrites. */
    public static void register(String id, InteractionAction action) {
        // The map is concurrent, so registration may happen from any thread.
        REGISTRY.put(id, action);
    }

    /** Explicit prefix that runs a command as CONSOLE (only when allowed by the caller). */
    public static final String CONSOLE_PREFIX = "console:";
    /** Permission node for authoring {@code console:} actions. */
    public static final String CONSOLE_ACTION_PERM = "advancedinteractions.action.console";

    /**
     * Placeholder keys that may appear in a console-run action. Everything not
     * listed here is rejected for console actions, so new keys are denied by
     * default.
     */
    private static final java.util.Set<String> CONSOLE_SAFE_TOKENS = java.util.Set.of(
            "player.name", "player.uuid", "player.x", "player.y", "player.z",
            "player.blockx", "player.blocky", "player.blockz",
            "pos.x", "pos.y", "pos.z", "pos.blockx", "pos.blocky", "pos.blockz",
            "holo.id", "holo.alias", "holo.x", "holo.y", "holo.z", "holo.dim",
            "world.id", "world.name");

    /** True if {@code action} is flagged for CONSOLE execution (explicit prefix). */
    public static boolean isConsoleAction(String action) {
        if (action == null) return false;
        // Leading whitespace and letter case are ignored when checking for the prefix.
        return action.trim().toLowerCase(java.util.Locale.ROOT).startsWith(CONSOLE_PREFIX);
    }

    /** The first placeholder {@code ns.key} in {@code action} that is not allowed in a console run; else null. */
    public static String unsafeConsoleToken(String action) {
        for (String canon : com.dorsalin.advancedinteractions.api.Placeholders.extractCanonicalTokens(action)) {
            // Tokens are compared in lower case, but the token is returned in the case it was
            // written.
            if (!CONSOLE_SAFE_TOKENS.contains(canon.toLowerCase(java.util.Locale.ROOT)))
                return canon;
        }
        return null;
    }

    /** Convenience: executes with console actions disallowed. */
    public static boolean execute(String id, ServerPlayer player, IHologramView view, String params) {
        return execute(id, player, view, params, false);
    }

    /**
     * Execute a named action. Returns true if any layer fired.
     *
     * @param allowConsole when false, any {@code console:} action fails
     *        closed instead of running as the console.
     */
    public static boolean execute(String id, ServerPlayer player, IHologramView view, String params, boolean allowConsole) {
        InteractionAction reg = id == null ? null : REGISTRY.get(id);
        // Query-string actions: "id?k=v" matches the registered "id" and
        // passes the query (plus any params) as params.
        if (reg == null && id != null) {
            int q = id.indexOf('?');
            // Requiring q > 0 means a leading '?' never matches an empty registered id.
            if (q > 0) {
                reg = REGISTRY.get(id.substring(0, q));
                if (reg != null) {
                    String query = id.substring(q + 1);
                    // The query comes first and the caller's params follow, joined by '&'. For
                    // example, "shop?item=5" with params "amt=2" passes "item=5&amt=2".
                    String p2 = (params == null || params.isEmpty()) ? query : (query + "&" + params);
                    reg.execute(player, view, p2);
                    return true;
                }
            }
        }
        if (reg != null) {
            reg.execute(player, view, params);
            return true;
        }

        // An empty id never reaches the command layer.
        if (id == null || id.isEmpty()) return false;
        String raw = id;
        // Prefixes are matched case-insensitively, but the command text after the prefix keeps its
        // original case.
        String low = raw.toLowerCase(java.util.Locale.ROOT);
        boolean consoleSource = false;
        if (low.startsWith(CONSOLE_PREFIX)) {
            if (!allowConsole) return false;   // fail closed: untrusted data can't reach console
            consoleSource = true;
            raw = raw.substring(CONSOLE_PREFIX.length());
        } else if (low.startsWith("cmd:")) {
            raw = raw.substring(4);
        } else if (low.startsWith("player:")) {
            raw = raw.substring(7);
        }
        raw = raw.trim();
        // When the command has no spaces, underscores become spaces, so "say_hello" runs "say
        // hello". Any command that already contains a space keeps its underscores.
        if (raw.indexOf(' ') < 0 && raw.indexOf('_') >= 0) raw = raw.replace('_', ' ');
        // A leading slash is dropped, so "/say hi" and "say hi" run the same command.
        if (raw.startsWith("/")) raw = raw.substring(1);
        try {
            MinecraftServer server = player.m_20194_();
            if (server == null) return false;
            CommandSourceStack src = consoleSource
                    ? server.m_129893_().m_81327_(player.m_284548_()).m_81348_(player.m_20182_())
                    : player.m_20203_();
            server.m_129892_().m_230957_(src, raw);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean has(String id) { return REGISTRY.containsKey(id); }

    /** Returns the set of registered ids. */
    public static java.util.Set<String> ids() { return REGISTRY.keySet(); }
}
