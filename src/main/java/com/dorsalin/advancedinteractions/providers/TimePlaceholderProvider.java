package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clock and countdown keys. {@code <pattern>} is a Java {@link DateTimeFormatter} pattern.
 *
 * <h3>Keys</h3>
 * <table>
 *   <tr><td>{@code now:<pattern>}</td><td>Current time, default {@code HH:mm}. Append {@code @Zone} after the pattern
 *       (e.g. {@code now:HH:mm@America/New_York}) to show a different time zone.</td></tr>
 *   <tr><td>{@code date:<pattern>}</td><td>Current date, default {@code yyyy-MM-dd}. Append {@code @Zone} similarly.</td></tr>
 *   <tr><td>{@code unix}</td><td>Unix time in seconds.</td></tr>
 *   <tr><td>{@code zone}</td><td>The time zone id in use.</td></tr>
 *   <tr><td>{@code until:<date>}</td><td>Countdown to {@code yyyy-MM-dd[ HH:mm[:ss]]}, as e.g. {@code 2d 4h 3m 10s} — gives {@code 0s} once reached.</td></tr>
 *   <tr><td>{@code until.seconds:<date>}</td><td>Seconds until then.</td></tr>
 *   <tr><td>{@code since:<date>}</td><td>Time elapsed since a date.</td></tr>
 *   <tr><td>{@code since.seconds:<date>}</td><td>Seconds elapsed.</td></tr>
 * </table>
 */
public final class TimePlaceholderProvider implements Placeholders.PlaceholderProvider {

    /** Pattern -> formatter cache; a pattern is compiled once, then reused. */
    private static final Map<String, DateTimeFormatter> PATTERNS = new ConcurrentHashMap<>();
    /** Accepted date-time input shapes for the until/since keys. */
    private static final DateTimeFormatter[] DATE_TIME_INPUTS = {
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss]"),
    };

    /** Ordered so the docs read in a sensible order. */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    static {
        KEYS.put("now:<pattern>",
                "Current time, Java pattern (default HH:mm). Add @Zone, e.g. now:HH:mm@America/New_York");
        KEYS.put("date:<pattern>", "Current date (default yyyy-MM-dd)");
        KEYS.put("unix", "Unix time in seconds");
        KEYS.put("zone", "The server's time zone");
        KEYS.put("until:<when>", "Countdown to yyyy-MM-dd[ HH:mm], like 2d 4h 3m 10s; 0s once passed");
        KEYS.put("until.seconds:<when>", "Seconds left (format with |duration or |clock)");
        KEYS.put("since:<when>", "Time elapsed since a date");
        KEYS.put("since.seconds:<when>", "Seconds elapsed");
    }

    @Override public Map<String, String> keys() { return KEYS; }

    /** Rate-limited to once a second. */
    @Override public int minPeriodTicks() { return 20; }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String arg = args == null ? "" : args.trim();

        // Time zone is the string after the last '@'.
        ZoneId zone = ZoneId.systemDefault();
        int at = arg.lastIndexOf('@');
        if (at >= 0) {
            try { zone = ZoneId.of(arg.substring(at + 1).trim()); } catch (Exception ignored) { }
            arg = arg.substring(0, at).trim();
        }

        return switch (k) {
            case "now"  -> format(ZonedDateTime.now(zone), arg.isEmpty() ? "HH:mm" : arg);
            case "date" -> format(ZonedDateTime.now(zone), arg.isEmpty() ? "yyyy-MM-dd" : arg);
            case "unix" -> Long.toString(Instant.now().getEpochSecond());
            case "zone" -> zone.getId();
            case "until"   -> human(secondsBetween(Instant.now(), parse(arg, zone)));  // negative clamps to 0s
            case "until.seconds" -> str(secondsBetween(Instant.now(), parse(arg, zone)));
            case "since"   -> human(secondsBetween(parse(arg, zone), Instant.now()));
            case "since.seconds" -> str(secondsBetween(parse(arg, zone), Instant.now()));
            default -> "";
        };
    }

    private static String format(ZonedDateTime time, String pattern) {
        try {
            return time.format(PATTERNS.computeIfAbsent(pattern, p -> DateTimeFormatter.ofPattern(p, Locale.ROOT)));
        } catch (Exception e) {   // a bad pattern renders as a blank
            return "";
        }
    }

    /** Parse {@code when} as a date-time, a date at start of day (in zone), or an epoch-seconds number. */
    private static Instant parse(String when, ZoneId zone) {
        if (when == null || when.isBlank()) return null;
        for (DateTimeFormatter f : DATE_TIME_INPUTS) {
            try { return LocalDateTime.parse(when, f).atZone(zone).toInstant(); } catch (Exception ignored) { }
        }
        try { return LocalDate.parse(when).atStartOfDay(zone).toInstant(); } catch (Exception ignored) { }
        try { return Instant.ofEpochSecond(Long.parseLong(when)); } catch (Exception ignored) { }
        return null;
    }

    /** Seconds from {@code from} to {@code to} (never negative), or {@code null} if either is unparsed. */
    private static Long secondsBetween(Instant from, Instant to) {
        if (from == null || to == null) return null;
        return Math.max(0L, Duration.between(from, to).getSeconds());
    }

    private static String str(Long seconds) { return seconds == null ? "" : Long.toString(seconds); }

    /** A whole-number-unit duration such as {@code 2d 4h 3m 10s} (omitting zero leading units; blank if input didn't parse). */
    public static String human(Long seconds) {
        if (seconds == null) return "";
        long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (d > 0) return d + "d " + h + "h " + m + "m " + s + "s";
        if (h > 0) return h + "h " + m + "m " + s + "s";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }
}
