package com.dorsalin.advancedinteractions.api;

import com.dorsalin.advancedinteractions.providers.TimePlaceholderProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The {@code |filter} pipeline applied to a resolved placeholder value, e.g.
 * {@code {player.health|round|default:?}}, {@code {state.KEY|if:§aON:§cOFF}}
 * or {@code {econ.balance|en-gb,abbrev}}.
 * <p>
 * Each segment after a {@code |} holds one or more filters separated by
 * commas, applied left to right; a filter is {@code name[:arg[:arg]]}, and a
 * {@code default:} or {@code if:} segment keeps its commas as text. A
 * language tag ({@code en-gb}, {@code de-de}) sets how numbers are written;
 * it is applied at the end. Unknown filters leave the value unchanged.
 */
public final class PlaceholderFilters {
    private PlaceholderFilters() {}

    /** Filter name to one-line description, in display order. */
    private static final Map<String, String> FILTERS = new LinkedHashMap<>();
    static {
        FILTERS.put("round", "Round a number; round:2 keeps 2 decimals");
        FILTERS.put("abbrev", "Shorten a number: 1500 -> 1.5k, 2000000 -> 2M");
        FILTERS.put("number", "Whole number with digit grouping: 12345 -> 12,345");
        FILTERS.put("duration", "Seconds as a duration: 187390 -> 2d 4h 3m 10s");
        FILTERS.put("clock", "Seconds as a clock: 3723 -> 1:02:03, 83 -> 1:23");
        FILTERS.put("default", "Text to show when the value is empty, e.g. default:-");
        FILTERS.put("if", "if:yes:no shows yes when the value is set and not false/0/no/off, else no");
        FILTERS.put("en-gb", "Write numbers the way a language does (any tag: en-us, de-de, fr-fr)");
    }

    /** Unit suffixes for {@code abbrev}, by power of 1000. */
    private static final String[] UNITS = {"", "k", "M", "B", "T"};

    /** Filter names (without the leading |) with a short description, in a stable order. */
    public static Map<String, String> describe() {
        return new LinkedHashMap<>(FILTERS);
    }

    /** Runs {@code value} through the filter segments (the parts after each |). */
    public static String apply(String value, List<String> filters) {
        String v = value == null ? "" : value;
        if (filters == null) return v;
        Locale locale = null;
        for (String segment : filters) {
            if (segment == null) continue;
            // default/if take free text as arguments, so their segment is never cut at commas
            String head = segment.trim().toLowerCase(Locale.ROOT);
            boolean freeText = head.startsWith("default:") || head.startsWith("if:");
            for (String f : freeText ? new String[] {segment} : segment.split(",")) {
                String[] a = f.trim().split(":", -1);
                String name = a[0].trim().toLowerCase(Locale.ROOT);
                switch (name) {
                    case "round" -> v = round(v, a.length > 1 ? a[1] : "0");
                    case "abbrev" -> v = abbrev(v);
                    case "number" -> {
                        v = round(v, "0");
                        if (locale == null) locale = Locale.ROOT; // grouped at the end, as a language tag would
                    }
                    case "duration" -> v = number(v) == null ? v : TimePlaceholderProvider.human(number(v).longValue());
                    case "clock" -> v = clock(v);
                    case "default" -> {
                        if (v.isBlank()) v = a.length > 1 ? String.join(":", Arrays.copyOfRange(a, 1, a.length)) : "";
                    }
                    case "if" -> v = truthy(v) ? (a.length > 1 ? a[1] : "") : (a.length > 2 ? a[2] : "");
                    default -> {
                        Locale l = languageTag(name);
                        if (l != null) locale = l;
                    }
                }
            }
        }
        return locale == null ? v : localize(v, locale);
    }

    /** The number rounded to {@code digits} decimals; non-numbers are unchanged. */
    private static String round(String v, String digits) {
        BigDecimal n = number(v);
        if (n == null) return v;
        int d;
        try { d = Math.max(0, Math.min(10, Integer.parseInt(digits.trim()))); }
        catch (NumberFormatException e) { d = 0; }
        return n.setScale(d, RoundingMode.HALF_UP).toPlainString();
    }

    /** 1234 -> 1.2k, 2500000 -> 2.5M; below 1000 and non-numbers are unchanged. */
    private static String abbrev(String v) {
        BigDecimal n = number(v);
        if (n == null || n.abs().compareTo(BigDecimal.valueOf(1000)) < 0) return v;
        int unit = 0;
        while (unit < UNITS.length - 1 && n.abs().compareTo(BigDecimal.valueOf(1000)) >= 0) {
            n = n.divide(BigDecimal.valueOf(1000));
            unit++;
        }
        return n.setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + UNITS[unit];
    }

    /** Seconds as H:MM:SS, or M:SS under an hour; non-numbers are unchanged. */
    private static String clock(String v) {
        BigDecimal n = number(v);
        if (n == null) return v;
        long s = n.longValue();
        return s >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
                : String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    /** Set and not false, 0, no or off. */
    private static boolean truthy(String v) {
        String s = v.trim().toLowerCase(Locale.ROOT);
        return !s.isEmpty() && !s.equals("false") && !s.equals("0") && !s.equals("no") && !s.equals("off");
    }

    /** A locale for a tag like en-gb whose language is known, else null. */
    private static Locale languageTag(String name) {
        if (!name.matches("[a-z]{2,3}(-[a-z0-9]{2,8})*")) return null;
        Locale l = Locale.forLanguageTag(name);
        return Arrays.asList(Locale.getISOLanguages()).contains(l.getLanguage()) ? l : null;
    }

    /**
     * Writes a number (optionally with an abbrev unit) the locale's way, with
     * grouping and the same number of decimals; anything else is unchanged.
     */
    private static String localize(String v, Locale locale) {
        String unit = "";
        String num = v.trim();
        for (int i = 1; i < UNITS.length; i++) {
            if (num.endsWith(UNITS[i])) {
                unit = UNITS[i];
                num = num.substring(0, num.length() - unit.length());
                break;
            }
        }
        BigDecimal n = number(num);
        if (n == null) return v;
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        int scale = Math.max(0, n.scale());
        nf.setMinimumFractionDigits(scale);
        nf.setMaximumFractionDigits(scale);
        return nf.format(n) + unit;
    }

    /** The value as a number, or null. */
    private static BigDecimal number(String v) {
        try { return new BigDecimal(v.trim()); }
        catch (NumberFormatException e) { return null; }
    }
}
