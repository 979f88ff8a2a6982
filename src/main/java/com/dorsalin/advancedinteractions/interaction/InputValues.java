/*
 * Stores what each player has entered into hologram input fields and serves it back to widgets and
 * placeholders. Values sit in a three-level concurrent map (player, hologram id, lower-cased field
 * name), so every read lower-cases the name the same way as set does. set validates or normalises
 * an answer by widget type before storing it. valueOf and Provider fall back to the widget's
 * initial value when nothing is stored. clearPlayer drops all of a player's answers at once.
 */
package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * What a player has typed into a hologram's input fields. Keyed by player and
 * hologram id, in memory only.
 *
 * Exposed as a placeholder, so any widget can show what was entered elsewhere
 * on the same hologram.
 */
public final class InputValues {
    private InputValues() {}

    private static final Map<UUID, Map<UUID, Map<String, String>>> VALUES = new ConcurrentHashMap<>();

    public static Map<String, String> all(UUID player, UUID holo) {
        var byHolo = VALUES.get(player);
        var v = byHolo == null || holo == null ? null : byHolo.get(holo);
        // Returns an immutable copy, or an empty map when the player, hologram or holo id has
        // nothing stored.
        return v == null ? Map.of() : Map.copyOf(v);
    }

    public static String get(UUID player, UUID holo, String name) {
        var byHolo = VALUES.get(player);
        var v = byHolo == null || holo == null ? null : byHolo.get(holo);
        // name must not be null; it is lower-cased to match the key that set stored.
        return v == null ? null : v.get(name.toLowerCase(Locale.ROOT));
    }

    /** The starting value a widget should show for a player - saved answer or the default. */
    public static String valueOf(ServerPlayer p, HologramDef def, InputWidget w) {
        String v = p == null ? null : get(p.m_20148_(), def.id, w.name());
        return v == null ? w.initialValue() : v;
    }

    public static void clearPlayer(UUID player) {
        VALUES.remove(player);
    }

    /**
     * Validates and stores one answer. The widget's own type, range and option
     * list are enforced here no matter what was sent.
     *
     * @return null on success, or a short reason to show the player.
     */
    public static String set(ServerPlayer p, HologramDef def,
                             InputWidget w, String raw) {
        // A null answer becomes empty: TEXT stores "", while NUMBER and DROPDOWN then reject it.
        String value = raw == null ? "" : raw.trim();
        Placeholders.PHContext ctx = new Placeholders.PHContext(p.m_284548_(), p, def);
        switch (w.type()) {
            case NUMBER, SLIDER -> {
                double d;
                try { d = Double.parseDouble(value.replace(",", "")); }
                catch (NumberFormatException e) { return "Enter a number."; }
                if (Double.isNaN(d) || Double.isInfinite(d)) return "Enter a number.";
                // Bounds are placeholder text resolved for this player; a blank or non-numeric
                // result means no bound on that side.
                Double lo = num(Placeholders.apply(w.min(), ctx));
                Double hi = num(Placeholders.apply(w.max(), ctx));
                // Clamping comes first, so out-of-range input is pulled in rather than refused:
                // with min 0 and max 10, "12" becomes 10.
                if (lo != null && d < lo) d = lo;
                if (hi != null && d > hi) d = hi;
                // Checked after clamping, so an inverted range rejects every answer.
                if (lo != null && hi != null && hi < lo) return "Nothing available.";
                double step = w.step();
                if (step > 0) {
                    double base = lo == null ? 0 : lo;
                    // Snaps to the step grid counted from min (or 0). With min 0, step 5 and max
                    // 13, input 13 rounds to 15, then the next line steps it back to 10.
                    d = base + Math.round((d - base) / step) * step;
                    if (hi != null && d > hi) d = d - step;      // never land above the cap
                }
                // Whole numbers print without a decimal part ("10"); others use up to four places
                // with trailing zeros removed (2.5 gives "2.5").
                value = d == Math.rint(d) ? Long.toString((long) d)
                        : String.format(Locale.ROOT, "%.4f", d).replaceAll("0+$", "");
            }
            // Never rejected: only "true", "on" or "1" map to true, anything else to false.
            case TOGGLE -> value = Boolean.toString("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "1".equals(value));
            case DROPDOWN -> {
                String match = null;
                // Matching ignores case, but the option's own spelling is stored; if several
                // options match, the last one wins.
                for (String opt : w.optionList()) if (opt.equalsIgnoreCase(value)) match = opt;
                if (match == null) return "Pick one of the options.";
                value = match;
            }
            case TEXT -> {
                // Trimming to maxLength happens before stripping, so removed control characters,
                // section signs and braces can leave the text shorter than the limit.
                if (value.length() > w.maxLength()) value = value.substring(0, w.maxLength());
                value = value.replaceAll("[\\p{Cntrl}§{}]", "");
                if (AIConfig.blockedWord(value) != null) return "That text isn't allowed.";
            }
        }
        // Inner maps are created on the first answer for that player and hologram.
        VALUES.computeIfAbsent(p.m_20148_(), u -> new ConcurrentHashMap<>())
              .computeIfAbsent(def.id, h -> new ConcurrentHashMap<>())
              .put(w.name().toLowerCase(Locale.ROOT), value);
        return null;
    }

    private static Double num(String s) {
        if (s == null || s.isBlank()) return null;
        try { return Double.parseDouble(s.replace(",", "").trim()); }
        catch (NumberFormatException e) { return null; }
    }

    /** What the player entered in the named field, or the field's default. */
    public static final class Provider implements Placeholders.PlaceholderProvider {
        @Override public String resolve(String key, String args, Placeholders.PHContext ctx) {
            // The placeholder key is the field name. A viewer's stored answer wins; otherwise the
            // widget's initial value is used, looked up first on the context hologram and then on
            // the saved hologram with the same id; failing both, args are returned as fallback
            // text.
            if (ctx == null || ctx.holo() == null || key == null) return "";
            String name = key.toLowerCase(Locale.ROOT);
            String v = ctx.viewer() == null ? null : get(ctx.viewer().m_20148_(), ctx.holo().id, name);
            if (v != null) return v;
            InputWidget w = findInput(ctx.holo(), name);
            if (w == null && ctx.holo().id != null) {
                MinecraftServer server = Platform.get().server();
                HologramSavedData.Located loc =
                        server == null ? null
                                : HologramSavedData.findAnywhere(server, ctx.holo().id);
                if (loc != null) w = findInput(loc.def(), name);
            }
            return w == null ? (args == null ? "" : args) : w.initialValue();
        }

        @Override public Map<String, String> keys() {
            return Map.of("NAME", "What the player entered in the input field NAME on this hologram");
        }
    }

    /** Finds the input widget with this name, ignoring case; not cached. */
    static InputWidget findInput(HologramDef def, String name) {
        List<List<PanelWidget>> all = new ArrayList<>();
        all.add(def.widgets);
        all.addAll(def.pages);
        all.addAll(def.menus.values());
        all.addAll(def.views.values());
        for (var l : all) {
            if (l == null) continue;
            for (var w : l) {
                if (w instanceof InputWidget iw && iw.name().equalsIgnoreCase(name)) return iw;
            }
        }
        return null;
    }
}
