/*
 * Holds placeholder values in a two-level concurrent map. The outer key is a hologram id, with
 * null folded into GLOBAL; the inner key is the string built by canonical. put writes one value
 * and putAll replaces whole buckets from a sync tree, and both store null values as empty strings.
 * resolve tries the context hologram's bucket first and then falls back to GLOBAL; get is the same
 * lookup with no context and turns a miss into an empty string.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.api.Placeholders;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of server-sent placeholder values, keyed by hologram id
 * and the canonical placeholder key "namespace.key:arg". The special
 * hologram id "" holds non-hologram (global) placeholders.
 */
public final class ClientPlaceholderCache {
    public static final String GLOBAL = "";

    /**
     * Outer buckets are only removed by clear; inner maps are created on first write and can stay
     * empty after putAll sends an empty bucket.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> BY_HOLO = new ConcurrentHashMap<>();

    private ClientPlaceholderCache() {}

    public static String canonical(String namespace, String key, String args) {
        // Null parts become empty: ("srv", "online", "") gives "srv.online" and args "x" gives
        // "srv.online:x"; null and empty args both leave out the colon.
        String base = (namespace == null ? "" : namespace) + "." + (key == null ? "" : key);
        return (args == null || args.isEmpty()) ? base : base + ":" + args;
    }

    public static void put(String holoId, String canonicalKey, String value) {
        String hid = holoId == null ? GLOBAL : holoId;
        // A null or empty key is dropped without effect, while a null hologram id is accepted and
        // mapped to GLOBAL.
        if (canonicalKey == null || canonicalKey.isEmpty()) return;
        BY_HOLO.computeIfAbsent(hid, __ -> new ConcurrentHashMap<>())
                .put(canonicalKey, value == null ? "" : value);
    }

    /** Applies a full sync tree: holoId -> (canonicalKey -> value); each listed bucket is replaced. */
    public static void putAll(Map<String, Map<String, String>> map) {
        if (map == null || map.isEmpty()) return;
        for (Map.Entry<String, Map<String, String>> e : map.entrySet()) {
            String hid = e.getKey() == null ? GLOBAL : e.getKey();
            Map<String, String> vals = e.getValue();
            // A null bucket is skipped, leaving whatever was cached for that id in place.
            if (vals == null) continue;
            ConcurrentHashMap<String, String> dst =
                    BY_HOLO.computeIfAbsent(hid, __ -> new ConcurrentHashMap<>());
            // Buckets not named in the incoming map are left untouched; a named bucket loses every
            // key that is not resent.
            dst.clear();
            for (Map.Entry<String, String> kv : vals.entrySet()) {
                if (kv.getKey() == null) continue;
                dst.put(kv.getKey(), kv.getValue() == null ? "" : kv.getValue());
            }
        }
    }

    /**
     * Resolves a key: the context hologram's bucket first, then the global
     * bucket. Returns null when nothing is cached.
     */
    public static String resolve(String namespace, String key, String args, Placeholders.PHContext ctx) {
        String canon = canonical(namespace, key, args);
        String hid = GLOBAL;
        // Any exception while reading the context's hologram id leaves hid at GLOBAL, so the
        // lookup falls back to global-only.
        try {
            if (ctx != null && ctx.holo() != null && ctx.holo().id != null) {
                hid = ctx.holo().id.toString();
            }
        } catch (Throwable ignored) {}
        ConcurrentHashMap<String, String> hm = BY_HOLO.get(hid);
        // containsKey is checked so that an empty-string value still counts as a hit and stops the
        // fallback to GLOBAL.
        if (hm != null && hm.containsKey(canon)) return hm.get(canon);
        ConcurrentHashMap<String, String> gm = BY_HOLO.get(GLOBAL);
        if (gm != null && gm.containsKey(canon)) return gm.get(canon);
        return null;
    }

    public static String get(String namespace, String key, String args) {
        String v = resolve(namespace, key, args, null);
        return v == null ? "" : v;
    }

    public static void clear() {
        BY_HOLO.clear();
    }
}
