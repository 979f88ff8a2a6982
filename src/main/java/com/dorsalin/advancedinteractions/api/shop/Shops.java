/*
 * Maps normalized ids to ShopHandler objects and, separately, to short text descriptions, both in
 * concurrent maps. describe joins the two, listing every handler id in sorted order with an empty
 * string where no description was given.
 */
package com.dorsalin.advancedinteractions.api.shop;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Shops {

    public static final String BASIC = "basic";

    private Shops() {}

    private static final Map<String, ShopHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String id, ShopHandler handler) {
        if (id == null || handler == null) return;
        String k = id.trim().toLowerCase(Locale.ROOT);
        // Trimmed and lowercased ids must be 1 to 48 letters, digits, underscores or hyphens, or
        // they are ignored; a repeated id replaces the earlier handler.
        if (k.matches("[a-z0-9_\\-]{1,48}")) HANDLERS.put(k, handler);
    }

    public static ShopHandler get(String id) {
        // A null or blank id resolves to "basic"; the result is null when no handler has that id.
        return HANDLERS.get(id == null || id.isBlank() ? BASIC : id.trim().toLowerCase(Locale.ROOT));
    }

    public static Set<String> ids() {
        return new TreeMap<>(HANDLERS).keySet();
    }

    // ids -> short description of each handler.
    private static final Map<String, String> DESCRIPTIONS = new ConcurrentHashMap<>(Map.of(BASIC,
            "Built-in admin shop: item=ID&price=EACH, unlimited stock, paid through the economy mod"));

    /** Sets the description of a handler. */
    public static void document(String id, String description) {
        if (id != null && description != null) {
            DESCRIPTIONS.put(id.trim().toLowerCase(Locale.ROOT), description);
        }
    }

    /** id -> description for every registered handler. */
    public static Map<String, String> describe() {
        Map<String, String> out = new TreeMap<>();
        for (String id : HANDLERS.keySet()) {
            out.put(id, DESCRIPTIONS.getOrDefault(id, ""));
        }
        return out;
    }
}
