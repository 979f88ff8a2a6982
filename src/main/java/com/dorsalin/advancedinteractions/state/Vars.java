/*
 * Resolves named string variables at three scopes. Persistent globals live in this saved data, and
 * persistent per-player values are stored in PlayerState with a "var." prefix. Session-only values
 * sit in static maps that m_7176_ never writes. Reads check the session map before the persistent
 * store, and lookup tries the player scope before the global one. set normalizes and bounds the
 * key, cuts the value, then routes it by player and the temporary flag.
 */
package com.dorsalin.advancedinteractions.state;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent global variables + namespaced helpers.
 *
 * <p>Namespaces: {@code global.x} (per-world), {@code player.x} (per-player), and bare
 * keys where the per-player value wins over the global one. Per-player values are implemented as
 * {@code var.x} keys in {@link PlayerState}, so they share its load/save and quotas.
 */
public final class Vars extends SavedData {

    private static final String NAME = "advancedinteractions_vars";
    public static final int MAX_GLOBAL = 2048;

    /**
     * Only this map is saved. ConcurrentHashMap rejects null, so null values are handled as
     * removals.
     */
    private final Map<String, String> global = new ConcurrentHashMap<>();

    /**
     * These static maps are shared by every Vars instance and exist only in memory.
     */
    private static final Map<String, String> TEMP_GLOBAL = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, String>> TEMP_PLAYER = new ConcurrentHashMap<>();

    public static Vars get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(Vars::load, Vars::new, NAME);
    }

    /**
     * Uses the same rule as PlayerState.normalize, so keys match across both stores.
     */
    public static String norm(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    /** Per-player value; session-only keys take precedence. */
    public static String player(MinecraftServer server, UUID player, String key) {
        String k = norm(key);
        Map<String, String> t = TEMP_PLAYER.get(player);
        // A session entry for the key hides the persistent value.
        if (t != null && t.containsKey(k)) return t.get(k);
        // With a null server, only session values can be returned.
        return server == null ? null : PlayerState.get(server).get(player, "var." + k);
    }

    public static String global(MinecraftServer server, String key) {
        String k = norm(key);
        if (TEMP_GLOBAL.containsKey(k)) return TEMP_GLOBAL.get(k);
        return server == null ? null : get(server).global.get(k);
    }

    /** Bare-key lookup: per-player value wins over the global one. */
    public static String lookup(MinecraftServer server, UUID player, String key) {
        // A null player skips straight to the global scope.
        String v = player == null ? null : player(server, player, key);
        return v != null ? v : global(server, key);
    }

    /**
     * Sets a variable. A null value removes it. A null player means global.
     * Persistent values mark the level dirty; temporary ones live in session memory only.
     */
    public static void set(MinecraftServer server, UUID player, String key,
                           String value, boolean temporary) {
        String k = norm(key);
        // Uses PlayerState's 64-char key limit. Invalid keys are ignored without any signal.
        if (k.isEmpty() || k.length() > PlayerState.MAX_KEY) return;
        // Cutting the value here keeps session values within the same 256-char bound as persistent
        // ones.
        if (value != null && value.length() > PlayerState.MAX_VALUE) {
            value = value.substring(0, PlayerState.MAX_VALUE);
        }
        if (player != null) {
            if (temporary) {
                Map<String, String> t = TEMP_PLAYER.computeIfAbsent(player, u -> new ConcurrentHashMap<>());
                if (value == null) t.remove(k); else t.put(k, value);
            } else {
                // a temp override must not shadow the persistent write
                Map<String, String> t = TEMP_PLAYER.get(player);
                if (t != null) t.remove(k);
                // The boolean from PlayerState.set, which reports quota or key failures, is not
                // checked here.
                if (value == null) PlayerState.get(server).remove(player, "var." + k);
                else PlayerState.get(server).set(player, "var." + k, value);
            }
        } else if (temporary) {
            if (value == null) TEMP_GLOBAL.remove(k); else TEMP_GLOBAL.put(k, value);
        } else {
            // The session override is removed first, so the persistent write becomes the visible
            // value.
            TEMP_GLOBAL.remove(k);
            Vars v = get(server);
            if (value == null) {
                if (v.global.remove(k) != null) v.m_77762_();
            } else if (v.global.containsKey(k) || v.global.size() < MAX_GLOBAL) {
                // m_77762_ is called only when the stored value changes.
                if (!value.equals(v.global.put(k, value))) v.m_77762_();
            }
        }
    }

    public static void clearTemp(UUID player) {
        // Removes only this player's session values. TEMP_GLOBAL is left as it is.
        TEMP_PLAYER.remove(player);
    }

    /** Globals snapshot; includes session-only overrides. */
    public static Map<String, String> globals(MinecraftServer server) {
        // TreeMap sorts the keys. Session globals are added afterwards, so they overwrite
        // persistent values with the same key.
        Map<String, String> out = new java.util.TreeMap<>(get(server).global);
        out.putAll(TEMP_GLOBAL);
        return out;
    }

    /** {@code {var.x}} resolver: player value, else global, else the args fallback. */
    public static final class Provider implements Placeholders.PlaceholderProvider {
        @Override
        public String resolve(String key, String args, Placeholders.PHContext ctx) {
            // Resolution needs a running server. Without one, or with a null key, the result is
            // "".
            MinecraftServer server = server();
            if (server == null || key == null) return "";
            // Without a viewer, "player." keys give null and bare keys resolve against globals
            // only.
            UUID viewer = ctx == null || ctx.viewer() == null ? null : ctx.viewer().m_20148_();
            String k = Vars.norm(key);
            String v;
            // The prefix is stripped after normalizing: "Global.Coins" becomes "global.coins",
            // then "coins".
            if (k.startsWith("global.")) v = Vars.global(server, k.substring("global.".length()));
            else if (k.startsWith("player.")) v = viewer == null ? null
                    : Vars.player(server, viewer, k.substring("player.".length()));
            else v = Vars.lookup(server, viewer, k);
            // An empty value counts as unset, so {var.coins:0} gives "0" when coins is "".
            if (v != null && !v.isEmpty()) return v;
            return args == null ? "" : args;
        }

        @Override
        public Map<String, String> keys() {
            return Map.of(
                    "NAME", "Variable: the player's own value, else the global one"
                            + " ({var.coins:0} gives 0 when unset)",
                    "global.NAME", "Global variable",
                    "player.NAME", "The player's own variable");
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag g = new CompoundTag();
        // Only persistent globals are written here. Session values are lost on restart.
        global.forEach(g::m_128359_);
        tag.m_128365_("global", g);
        return tag;
    }

    public static Vars load(CompoundTag tag) {
        Vars v = new Vars();
        CompoundTag g = tag.m_128469_("global");
        // Loaded keys are not normalized and are not checked against MAX_GLOBAL.
        for (String k : g.m_128431_()) v.global.put(k, g.m_128461_(k));
        return v;
    }

    /**
     * Callers above treat a null result as "no server".
     */
    public static MinecraftServer server() {
        return com.dorsalin.advancedinteractions.platform.Platform.get().server();
    }
}
