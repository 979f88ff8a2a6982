package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.config.AIConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * How much each hologram's placeholders cost, and a way to stop paying repeatedly
 * for one that hasn't changed.
 *
 * <p><b>The rate limiter</b> caches a resolved placeholder for the number of
 * seconds configured for its prefix, so tokens that rarely change aren't
 * recomputed on every request.
 *
 * <p><b>The tally</b> records the wall time spent resolving per hologram, so the
 * expensive ones can be listed.
 */
public final class PerfStats {
    private PerfStats() {}

    // ---- rate limiter -------------------------------------------------------

    private record Cached(String value, long until) {}

    /** canonical token -> last resolved value and when it may be recomputed */
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();
    private static volatile List<String[]> rates;            // [prefix, seconds] pairs
    private static volatile long ratesLoadedAt;

    /** Parsed lazily and re-read from config at most every 30s. */
    public static double rateFor(String canon) {
        long now = System.currentTimeMillis();
        if (rates == null || now - ratesLoadedAt > 30_000) {
            List<String[]> list = new ArrayList<>();
            try {
                for (String e : AIConfig.PLACEHOLDER_RATES.get()) {
                    int eq = e.indexOf('=');
                    if (eq > 0) list.add(new String[]{e.substring(0, eq).trim().toLowerCase(),
                            e.substring(eq + 1).trim()});
                }
            } catch (Exception ignored) {}
            rates = list;
            ratesLoadedAt = now;
        }
        String lower = canon.toLowerCase();
        double best = 0;
        int bestLen = -1;
        for (String[] r : rates) {
            String prefix = r[0];
            boolean match = lower.equals(prefix)
                    || lower.startsWith(prefix + ".") || lower.startsWith(prefix + ":")
                    || lower.startsWith("link." + prefix + ".") || lower.startsWith("link." + prefix + ":");
            if (match && prefix.length() > bestLen) {
                try {
                    best = Double.parseDouble(r[1]);
                    bestLen = prefix.length();
                } catch (NumberFormatException ignored) {}
            }
        }
        return best;
    }

    /**
     * Resolve through the cache. A token with no configured rate always computes
     * live. A cached value is kept per (token, viewer, hologram), so players
     * don't share each other's values.
     */
    public static String resolve(String canon, UUID viewer, UUID holo,
                                 Supplier<String> resolver) {
        double secs = rateFor(canon);
        if (secs <= 0) return resolver.get();

        String key = canon + "|" + viewer + "|" + holo;
        long now = System.currentTimeMillis();
        Cached c = CACHE.get(key);
        if (c != null && now < c.until()) return c.value();

        String v = resolver.get();
        CACHE.put(key, new Cached(v, now + (long) (secs * 1000)));
        if (CACHE.size() > 50_000) CACHE.entrySet().removeIf(e -> e.getValue().until() < now);
        return v;
    }

    // ---- cost tally ---------------------------------------------------------

    /** Accumulated since the first record after start or the last reset. */
    private static final class Tally {
        long nanos;          // total time spent resolving
        long calls;          // recorded passes
        long tokens;         // tokens resolved across those passes
        long windowStart = System.currentTimeMillis();
        String name = "";
    }

    private static final Map<UUID, Tally> TALLY = new ConcurrentHashMap<>();

    public static void record(UUID holo, String name, long nanos, int tokens) {
        if (holo == null) return;
        Tally t = TALLY.computeIfAbsent(holo, k -> new Tally());
        synchronized (t) {
            t.nanos += nanos;
            t.calls++;
            t.tokens += tokens;
            if (name != null) t.name = name;
        }
    }

    public record Row(UUID id, String name, double msPerMinute, double avgMs, long calls,
                      double avgTokens) {}

    public static List<Row> top(int n) {
        long now = System.currentTimeMillis();
        List<Row> rows = new ArrayList<>();
        TALLY.forEach((id, t) -> {
            synchronized (t) {
                double minutes = Math.max(1.0 / 60, (now - t.windowStart) / 60_000.0);
                rows.add(new Row(id, t.name,
                        (t.nanos / 1_000_000.0) / minutes,
                        t.calls == 0 ? 0 : (t.nanos / 1_000_000.0) / t.calls,
                        t.calls,
                        t.calls == 0 ? 0 : (double) t.tokens / t.calls));
            }
        });
        rows.sort(Comparator.comparingDouble(Row::msPerMinute).reversed());
        return rows.size() > n ? rows.subList(0, n) : rows;
    }

    /** Start counting from here - run this after a change to see its effect. */
    public static void reset() {
        TALLY.clear();
        CACHE.clear();
    }
}
