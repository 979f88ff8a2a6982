package com.dorsalin.advancedinteractions.api;

import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;

/**
 * Registry of providers for hologram data bindings. Integrations register a
 * provider that fetches data for a binding name.
 */
public final class DataProviders {

    public static interface DataContext {
        Object get(String key);
        default List<Map<String,Object>> list(String key) { return Collections.emptyList(); }
        /**
         * Minimum interval (in game ticks) before this binding should be
         * refreshed. Defaults to 20 (~1s).
         */
        default int minPeriodTicks() { return 20; }
    }

    public static interface DataProvider {
        /** True if the provider wants to handle the given binding name. */
        boolean canHandle(String binding);
        /** Fetches a binding. */
        DataContext fetch(String binding, ServerLevel level, HologramDef holo);
    }

    private static final List<DataProvider> REGISTRY = new CopyOnWriteArrayList<>();
    /** Optional fallback provider used when no registered one matches. */
    private static volatile DataProvider FALLBACK = null;

    private static final DataContext EMPTY = new DataContext() {
        @Override public Object get(String k) { return null; }
    };

    /**
     * Per-(binding, hologram) cache entry. {@code gameTime} is the game
     * time at which {@code ctx} was produced.
     */
    private record Cached(DataContext ctx, long gameTime) {}

    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    /** Register a provider. Order matters: first match wins. */
    public static void register(DataProvider p) {
        if (p != null) REGISTRY.add(p);
    }

    /** Fallback is consulted if no registered provider claims the binding. */
    public static void setFallback(DataProvider p) { FALLBACK = p; }

    /**
     * Resolves a binding. A cached context is reused while fewer than its
     * {@link DataContext#minPeriodTicks()} (at least 1) game ticks have passed;
     * otherwise the first matching provider (then the fallback) is asked.
     * Returns the EMPTY sentinel if no provider matches.
     *
     * @param binding  binding name
     * @param level    server level; when null the cache is never reused
     * @param holo     originating hologram
     */
    public static DataContext fetch(String binding, ServerLevel level, HologramDef holo) {
        if (binding == null || binding.isBlank()) return EMPTY;
        String key = binding + "|" + (holo == null || holo.id == null ? "" : holo.id);
        long now = level == null ? 0L : level.m_46467_();
        Cached c = CACHE.get(key);
        if (c != null && level != null && (now - c.gameTime()) < Math.max(1, c.ctx().minPeriodTicks())) {
            return c.ctx();
        }
        DataContext out = null;
        for (DataProvider p : REGISTRY) {
            if (p.canHandle(binding)) {
                out = p.fetch(binding, level, holo);
                break;
            }
        }
        DataProvider fb = FALLBACK;
        if (out == null && fb != null && fb.canHandle(binding)) {
            out = fb.fetch(binding, level, holo);
        }
        if (out == null) out = EMPTY;
        // Bound the cache size.
        if (CACHE.size() > 2048) CACHE.clear();
        CACHE.put(key, new Cached(out, now));
        return out;
    }

    /** Drops every cache entry; the next fetch hits the providers. */
    public static void clearCache() { CACHE.clear(); }
}
