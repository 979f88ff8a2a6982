/*
 * Decides whether a hologram condition expression holds for a viewer in a level. test splits the
 * expression into OR groups of AND terms, and term evaluates each one by dispatching on the
 * lowercased function name. Function arguments are split by topComma and turned into values by
 * resolve, number and minutes. Unknown names fall back to the CUSTOM map that register fills. Any
 * parse or runtime failure inside a term makes that term false rather than propagating.
 */
package com.dorsalin.advancedinteractions.util;

import com.dorsalin.advancedinteractions.api.Flags;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Boolean expression evaluator for hologram conditions.
 *
 * <p>An expression is a list of terms joined by {@code ||} and {@code &&}
 * ({@code &&} binds tighter; there is no grouping with parentheses). A term is
 * {@code true}, {@code false}, {@code !term} or {@code NAME(args)}.</p>
 *
 * <p>The first argument of eq/ne/contains/starts/gt/gte/lt/lte and the argument
 * of has/empty are resolved as placeholders. Numeric compares ignore commas and
 * {@code %}.</p>
 *
 * <p>Built-ins: true,false,has,empty,eq,ne,contains,starts,gt,gte,lt,lte,
 * between,weekday,night,day,gametime,rotate,flag,perm,op + registered customs.</p>
 */
public final class ConditionEval {

    private ConditionEval() {}

    /**
     * Receives the raw, trimmed argument text between the parentheses, still in its original case
     * and with no placeholders resolved.
     */
    public interface Custom {
        boolean test(String arg, Placeholders.PHContext context);
    }

    /**
     * A ConcurrentHashMap, so register can run while other threads read it during evaluation. Keys
     * are always lowercase names that passed the pattern check in register.
     */
    private static final Map<String, Custom> CUSTOM = new ConcurrentHashMap<>();

    /**
     * Invalid input is dropped silently, and a repeated name replaces the earlier function. A
     * custom named like a built-in (e.g. "has") is never reached, because the switch in term
     * matches first.
     */
    public static void register(String name, Custom fn) {
        if (name == null || fn == null) return;
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (!n.matches("[a-z0-9_]{1,32}")) return;
        CUSTOM.put(n, fn);
    }

    /**
     * Returns the map's live key view, so later registrations show up in it.
     */
    public static Set<String> customNames() {
        return CUSTOM.keySet();
    }

    /**
     * Splitting is plain text splitting that ignores parentheses and braces. For "has({x}) &&
     * !flag(a) || true", the first group fails if either term fails, and the second group then
     * returns true.
     */
    public static boolean test(String expr, HologramDef holo, ServerPlayer viewer, Level level) {
        if (expr == null || expr.isBlank()) return true;
        // One context is built per call and shared by every term.
        Placeholders.PHContext ctx = new Placeholders.PHContext(level, viewer, holo);
        for (String orPart : expr.split("\\|\\|")) {
            boolean all = true;
            for (String andPart : orPart.split("&&")) {
                // Stops at the first false term of a group; the remaining terms of that group are
                // not evaluated.
                if (!term(andPart.trim(), ctx, viewer)) { all = false; break; }
            }
            if (all) return true;
        }
        return false;
    }

    private static boolean term(String t, Placeholders.PHContext ctx, ServerPlayer viewer) {
        // An empty term, e.g. from a trailing "&&", counts as true.
        if (t.isEmpty()) return true;
        // Recursion handles repeated negation: "!!x" equals x.
        if (t.startsWith("!")) return !term(t.substring(1).trim(), ctx, viewer);

        String low = t.toLowerCase(Locale.ROOT);
        if (low.equals("true")) return true;
        if (low.equals("false")) return false;

        int open = t.indexOf('(');
        int close = t.lastIndexOf(')');
        if (open <= 0 || close < open) return false; // unknown bare token -> false
        // The name comes from the lowercased copy, so "EQ(...)" matches. The argument keeps its
        // original case.
        String fn = low.substring(0, open).trim();
        String arg = t.substring(open + 1, close).trim();

        // Number-format and other exceptions, including ones thrown by custom functions, all yield
        // false.
        try {
            switch (fn) {
                case "has" -> { return !resolve(arg, ctx).isEmpty(); }
                case "empty" -> { return resolve(arg, ctx).isEmpty(); }
                case "eq", "ne" -> {
                    int comma = topComma(arg);
                    if (comma < 0) return false;
                    String v = resolve(arg.substring(0, comma).trim(), ctx);
                    String want = arg.substring(comma + 1).trim();
                    // eq({rank},VIP) with the value "vip" is true, and ne inverts the result.
                    boolean eq = v.equalsIgnoreCase(want);
                    return fn.equals("eq") == eq;
                }
                case "contains", "starts" -> {
                    int comma = topComma(arg);
                    if (comma < 0) return false;
                    String v = resolve(arg.substring(0, comma).trim(), ctx).toLowerCase(Locale.ROOT);
                    String want = arg.substring(comma + 1).trim().toLowerCase(Locale.ROOT);
                    return fn.equals("contains") ? v.contains(want) : v.startsWith(want);
                }
                case "gt", "gte", "lt", "lte" -> {
                    int comma = topComma(arg);
                    if (comma < 0) return false;
                    Double a = number(resolve(arg.substring(0, comma).trim(), ctx));
                    String rhs = arg.substring(comma + 1).trim();
                    // The right side is resolved only when it starts with "{"; otherwise it is a
                    // literal. gte({health},50%) compares against 50.
                    Double b = number(rhs.startsWith("{") ? resolve(rhs, ctx) : rhs);
                    if (a == null || b == null) return false;
                    int c = Double.compare(a, b);
                    switch (fn) {
                        case "gt": return c > 0;
                        case "gte": return c >= 0;
                        case "lt": return c < 0;
                        default: return c <= 0;
                    }
                }
                case "between" -> {
                    // Times use the server's local clock with an exclusive end. For
                    // between(22:00,6:00), from is 1320 and to is 360, so the wrap branch applies:
                    // at 23:30, m is 1410 and the result is true.
                    String[] parts = arg.split(",");
                    if (parts.length != 2) return false;
                    int from = minutes(parts[0]);
                    int to = minutes(parts[1]);
                    LocalTime now = LocalTime.now();
                    int m = now.getHour() * 60 + now.getMinute();
                    if (from <= to) return m >= from && m < to;
                    return m >= from || m < to; // wraps midnight
                }
                case "weekday" -> {
                    // today is a three-letter prefix such as "mon", so entries like "Monday" or
                    // "mon" both match.
                    String today = LocalDate.now().getDayOfWeek().name().substring(0, 3).toLowerCase(Locale.ROOT);
                    for (String d : arg.split(",")) {
                        if (d.trim().toLowerCase(Locale.ROOT).startsWith(today)) return true;
                    }
                    return false;
                }
                case "night", "day" -> {
                    if (ctx.level() == null) return false;
                    // The value is reduced modulo 24000. Night covers 13000 inclusive to 23000
                    // exclusive, and day is the complement. A null level makes both false.
                    long dt = ctx.level().m_46468_() % 24000L;
                    boolean night = dt >= 13000 && dt < 23000;
                    return fn.equals("night") == night;
                }
                case "gametime" -> {
                    String[] parts = arg.split(",");
                    if (parts.length != 2 || ctx.level() == null) return false;
                    long dt = ctx.level().m_46468_() % 24000L;
                    long a = Long.parseLong(parts[0].trim());
                    long b = Long.parseLong(parts[1].trim());
                    // Uses the same exclusive-end and wrap rule as between, but with a 0..23999
                    // value.
                    if (a <= b) return dt >= a && dt < b;
                    return dt >= a || dt < b;
                }
                case "rotate" -> {
                    String[] parts = arg.split(",");
                    if (parts.length != 3) return false;
                    double secs = Double.parseDouble(parts[0].trim());
                    int index = Integer.parseInt(parts[1].trim());
                    int count = Integer.parseInt(parts[2].trim());
                    if (secs <= 0 || count <= 0) return false;
                    // slot counts elapsed periods of secs seconds since the epoch. For
                    // rotate(10,1,3) at 40 s, slot is 4 and 4 mod 3 is 1, so the result is true.
                    // An index outside 0..count-1 never matches.
                    long slot = (long) Math.floor(System.currentTimeMillis() / 1000.0 / secs);
                    return Math.floorMod(slot, count) == index;
                }
                case "flag" -> { return Flags.get(arg.trim()); }
                case "perm" -> { return viewer != null && !arg.isEmpty() && PermUtil.hasPermission(viewer, arg); }
                // The number is clamped to 0..4. A non-numeric argument throws and therefore
                // yields false.
                case "op" -> { return viewer != null && viewer.m_20310_(Math.max(0, Math.min(4, Integer.parseInt(arg)))); }
                default -> {
                    // The lookup uses the lowercased name, matching the keys stored by register.
                    Custom c = CUSTOM.get(fn);
                    return c != null && c.test(arg, ctx);
                }
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    // ---- value resolution -------------------------------------------------

    /** Index of the first top-level comma (not inside {} () []). */
    private static int topComma(String s) {
        // Closers only decrement when depth is positive, so stray closers are ignored. For
        // "{a,b},c" the result is 5.
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '{' || c == '(' || c == '[') depth++;
            else if ((c == '}' || c == ')' || c == ']') && depth > 0) depth--;
            else if (c == ',' && depth == 0) return i;
        }
        return -1;
    }

    /** "h:mm" or "hh:mm" -> minutes past midnight. */
    private static int minutes(String hhmm) {
        // A bare hour such as "7" gives 420. The result is clamped to 0..1440, so "24:00" gives
        // 1440. Malformed input throws into the catch in term.
        String[] parts = hhmm.trim().split(":");
        int h = Integer.parseInt(parts[0].trim());
        int m = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        return Math.max(0, Math.min(1440, h * 60 + m));
    }

    private static Double number(String s) {
        if (s == null) return null;
        // Strips every comma and percent sign, so "1,234.5%" becomes 1234.5. Blank or unparsable
        // text yields null instead of throwing.
        String t = s.replace(",", "").replace("%", "").trim();
        if (t.isEmpty()) return null;
        try { return Double.parseDouble(t); } catch (NumberFormatException e) { return null; }
    }

    /** Resolve a single term as a value: a placeholder token, with or without surrounding braces. */
    private static String resolve(String token, Placeholders.PHContext ctx) {
        String raw = token;
        // Outer braces are optional: "{rank}" and "rank" resolve the same token.
        if (raw.startsWith("{") && raw.endsWith("}") && raw.length() >= 2) {
            raw = raw.substring(1, raw.length() - 1);
        }
        // With "{a_{b}}", raw becomes "a_{b}", which still contains a brace, so the whole token
        // goes through full substitution.
        if (raw.indexOf('{') >= 0) {
            // Nested placeholders inside the token -> run the full substitution.
            return Placeholders.apply("{" + raw + "}", ctx).trim();
        }
        String v = Placeholders.resolveToken(raw, ctx);
        // A null lookup result becomes an empty string, so has() is false and empty() is true.
        return v == null ? "" : v.trim();
    }
}
