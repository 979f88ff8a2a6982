package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * Server-side placeholders using vanilla {@link MinecraftServer} APIs. They resolve only when the
 * context has a level bound; otherwise they stay empty.
 *
 * <ul>
 *   <li>Time: {@code time:<pattern>} (Java DateTimeFormatter, default {@code HH:mm:ss}),
 *       {@code time.alt} (12h, default {@code h:mm a}).</li>
 *   <li>Uptime: {@code uptime} (since class load, formatted like {@code 5h 12m}).</li>
 *   <li>Performance: {@code mspt}, {@code tps} (derived {@code min(20, 1000/mspt)}),
 *       {@code mspt.color}/{@code tps.color} (green/yellow/red thresholds).</li>
 *   <li>Memory: {@code ram.used:<gb|mb>}, {@code ram.max:<gb|mb>}.</li>
 *   <li>Meta: {@code online} (always {@code "true"}), {@code version}, {@code brand}, {@code name}
 *       (server MOTD), {@code players}, {@code players.max}, {@code mod.count}, {@code mod:<id>},
 *       {@code mod.name:<id>}.</li>
 * </ul>
 */
public final class ServerPlaceholderProvider implements Placeholders.PlaceholderProvider {

    /** Captured at class initialization. */
    private static final long START_MS = System.currentTimeMillis();

    /**
     * Insertion order keeps the listing order. Variants such as players.max, tps.color or time.alt
     * are described under their family entry.
     */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("name", "Server MOTD (alias: title)");
        KEYS.put("players", "Online players (players.max for the limit)");
        KEYS.put("uptime", "Time since start");
        KEYS.put("time:<pattern>", "Real time, Java pattern (default HH:mm:ss; time.alt = h:mm a)");
        KEYS.put("tps", "Ticks per second (tps.color: green/yellow/red)");
        KEYS.put("mspt", "Milliseconds per tick (mspt.color)");
        KEYS.put("ram.used:<gb|mb>", "Used memory (ram.max for the limit)");
        KEYS.put("version", "Minecraft version (brand for the server software)");
        KEYS.put("mod.count", "Number of loaded mods");
        KEYS.put("mod:<modid>", "A mod's version (mod.name:<modid> for its name)");
    }

    @Override
    public Map<String, String> keys() {
        return KEYS;
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null || ctx.level() == null) {
            // No level bound: nothing to resolve against.
            return "";
        }
        MinecraftServer server = ctx.level().m_7654_();
        if (server == null) {
            return "";
        }

        // Keys match case-insensitively. Args are trimmed, and an empty arg selects the default
        // time pattern or MB.
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String a = args == null ? "" : args.trim();

        return switch (k) {
            case "online" -> "true";
            case "name", "title" -> safe(server.m_129916_());
            case "version" -> safe(server.m_7630_());
            case "brand" -> safe(server.getServerModName());
            case "players" -> Integer.toString(server.m_6846_().m_11309_());
            case "players.max" -> Integer.toString(server.m_6846_().m_11310_());

            case "uptime" -> formatUptime(System.currentTimeMillis() - START_MS);
            case "time" -> formatTime(a.isEmpty() ? "HH:mm:ss" : a);
            case "time.alt" -> formatTime(a.isEmpty() ? "h:mm a" : a);

            case "mspt" -> formatMspt(server.m_129903_());
            case "mspt.color" -> colorForMspt(server.m_129903_());
            case "tps" -> formatTps(tpsForMspt(server.m_129903_()));
            case "tps.color" -> colorForTps(tpsForMspt(server.m_129903_()));

            case "ram.used" -> formatBytes(usedBytes(), a);
            case "ram.max" -> formatBytes(Runtime.getRuntime().maxMemory(), a);

            case "mod.count" -> Integer.toString(Platform.get().modCount());
            case "mod" -> modVersion(a);
            case "mod.name" -> modName(a);
            default -> "";
        };
    }

    // ---- helpers ----

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    private static String formatTime(String pattern) {
        try {
            // Uses the system default time zone and locale, so the AM/PM text of h:mm a follows
            // the server's locale.
            return ZonedDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
        } catch (Throwable t) {
            // Invalid pattern: fall back to a fixed safe default rather than throwing.
            try {
                return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            } catch (Throwable ignored) {
                return "";
            }
        }
    }

    /**
     * {@code 1d 5h 12m} / {@code 5h 12m} / {@code 42m 8s} / {@code 9s}. Minutes+seconds for
     * sub-hour, h+m beyond, days added from one day on.
     */
    private static String formatUptime(long ms) {
        // Clamped so that a clock set backwards reads 0s instead of a negative value.
        if (ms < 0) {
            ms = 0;
        }
        // Example: 3725000 ms is 1h 2m with seconds dropped, and 90061000 ms is 1d 1h 1m.
        long total = ms / 1000L;
        long d = total / 86400L;
        total %= 86400L;
        long h = total / 3600L;
        total %= 3600L;
        long m = total / 60L;
        long s = total % 60L;

        if (d > 0) {
            return d + "d " + h + "h " + m + "m";
        }
        if (h > 0) {
            return h + "h " + m + "m";
        }
        if (m > 0) {
            return m + "m " + s + "s";
        }
        return s + "s";
    }

    /** Standard formula: TPS = min(20, 1000 / avgMSPT). */
    private static double tpsForMspt(float mspt) {
        // Zero or negative MSPT counts as full speed, which also avoids dividing by zero.
        if (mspt <= 0f) {
            return 20.0;
        }
        // Example: 62.5 ms gives 16.00 TPS (yellow), while 40 ms gives 25, capped at 20.
        double tps = 1000.0 / (double) mspt;
        return Math.min(20.0, Math.max(0.0, tps));
    }

    private static String formatMspt(float mspt) {
        return String.format(Locale.ROOT, "%.2f", mspt);
    }

    private static String formatTps(double tps) {
        return String.format(Locale.ROOT, "%.2f", tps);
    }

    /** green &le; 50ms (full speed), yellow &le; 70ms (sluggish), red beyond. */
    private static String colorForMspt(float mspt) {
        // 50 ms is one tick's budget at 20 TPS.
        if (mspt <= 50f) {
            return "green";
        }
        if (mspt <= 70f) {
            return "yellow";
        }
        return "red";
    }

    /** green &ge; 19 TPS, yellow &ge; 15, red below. */
    private static String colorForTps(double tps) {
        if (tps >= 19.0) {
            return "green";
        }
        if (tps >= 15.0) {
            return "yellow";
        }
        return "red";
    }

    private static long usedBytes() {
        Runtime rt = Runtime.getRuntime();
        // Total minus free heap, clamped so the result is never negative.
        return Math.max(0L, rt.totalMemory() - rt.freeMemory());
    }

    private static String formatBytes(long bytes, String unit) {
        String u = unit == null ? "" : unit.trim().toLowerCase(Locale.ROOT);
        // Anything but gb or g, including an empty unit, formats as MB. Units are 1024-based, so
        // 536870912 bytes is 512.00 MB or 0.50 gb.
        if ("gb".equals(u) || "g".equals(u)) {
            double gb = bytes / (1024.0 * 1024.0 * 1024.0);
            return String.format(Locale.ROOT, "%.2f", gb);
        }
        double mb = bytes / (1024.0 * 1024.0);
        return String.format(Locale.ROOT, "%.2f", mb);
    }

    private static String modVersion(String id) {
        // Blank ids give empty without querying the platform.
        if (id == null || id.isBlank()) {
            return "";
        }
        return safe(Platform.get().modVersion(id));
    }

    private static String modName(String id) {
        if (id == null || id.isBlank()) {
            return "";
        }
        return safe(Platform.get().modName(id));
    }
}
