/*
 * Keeps a process-wide registry of DataSource objects keyed by a normalized id in a concurrent
 * map; ids returns a sorted copy of the keys.
 */
package com.dorsalin.advancedinteractions.api.datasource;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class DataSources {

    private DataSources() {}

    private static final Map<String, DataSource> SOURCES = new ConcurrentHashMap<>();

    public static void register(String id, DataSource source) {
        if (id == null || source == null) return;
        String k = id.trim().toLowerCase(Locale.ROOT);
        // After trimming and lowercasing, ids outside 1 to 32 letters, digits or underscores are
        // dropped silently.
        if (!k.matches("[a-z0-9_]{1,32}")) return;
        SOURCES.put(k, source);
    }

    public static DataSource get(String id) {
        return id == null ? null : SOURCES.get(id.toLowerCase(Locale.ROOT));
    }

    public static Set<String> ids() {
        return new TreeMap<>(SOURCES).keySet();
    }
}
