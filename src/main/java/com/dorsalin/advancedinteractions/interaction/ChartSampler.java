package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps a small ring buffer of numeric values for every {@link ChartWidget}, sampled
 * at each chart's own interval. Exposed through the <code>{data:&lt;widget id&gt;}</code>
 * placeholder so a chart can read its own series.
 */
public final class ChartSampler {
    private ChartSampler() {}

    private static int ticks;

    private record Series(Deque<Double> values, long nextSampleTick) {}

    private static final Map<String, Series> HISTORY = new ConcurrentHashMap<>();

    public static void onServerTick() {
        if (++ticks % 20 != 0) return;                 // look for chart work once every 20 ticks
        MinecraftServer server = Platform.get().server();
        if (server == null) return;
        long now = server.m_129921_();
        Set<String> live = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            boolean pause = AIConfig.get(AIConfig.PAUSE_WITHOUT_VIEWERS, true);
            for (HologramDef def : new ArrayList<>(HologramSavedData.get(level).all())) {
                // Don't burn ticks re-evaluating charts nobody can see.
                boolean watched = !pause || hasViewer(level, def);
                for (List<PanelWidget> list : lists(def)) for (PanelWidget w : list) {
                    if (w instanceof ChartWidget cw && def.id != null) {
                        String key = def.id + "|" + cw.id();
                        live.add(key);
                        if (watched) sample(key, cw, def, level, now);
                    }
                }
            }
        }
        HISTORY.keySet().retainAll(live);              // drop charts that no longer exist
    }

    /** Whether any player could plausibly be looking at this hologram. */
    private static boolean hasViewer(ServerLevel level, HologramDef def) {
        double range = Math.min(def.range > 0 ? def.range : 64, AIConfig.maxViewDistance());
        double rangeSq = range * range;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20275_(def.x, def.y, def.z) <= rangeSq) return true;
        }
        return def.anchorEntity != null;               // entity-parented: assume someone sees it
    }

    private static List<List<PanelWidget>> lists(HologramDef d) {
        List<List<PanelWidget>> out = new ArrayList<>();
        out.add(d.widgets);
        out.addAll(d.pages);
        out.addAll(d.menus.values());
        out.addAll(d.views.values());
        for (List<List<PanelWidget>> vp : d.viewPages.values()) out.addAll(vp);
        out.removeIf(l -> l == null);
        return out;
    }

    private static void sample(String key, ChartWidget cw, HologramDef def, ServerLevel level, long now) {
        Series s = HISTORY.get(key);
        if (s != null && now < s.nextSampleTick()) return;
        Deque<Double> values = s == null ? new ArrayDeque<>() : s.values();

        String raw = Placeholders.resolveToken(cw.sourceToken(),
                new Placeholders.PHContext(level, null, def));
        Double v = parse(raw);
        if (v != null) {
            values.addLast(v);
            while (values.size() > cw.points()) values.removeFirst();
        }
        HISTORY.put(key, new Series(values, now + (long) cw.interval() * 20L));
    }

    /** Pull the leading number out of a resolved placeholder, tolerating colour codes and units. */
    private static Double parse(String raw) {
        if (raw == null) return null;
        String text = raw.replaceAll("§.", "").replace(",", "").replace("%", "").trim();
        // Take just the leading numeric run so "12.5 mb" parses.
        int space = text.indexOf(' ');
        if (space > 0) text = text.substring(0, space);
        try { return Double.parseDouble(text); } catch (NumberFormatException e) { return null; }
    }

    /** The recent samples for a chart, comma separated - what {@code {data:id}} resolves to. */
    public static String csv(UUID holo, String widgetId) {
        if (holo == null || widgetId == null) return "";
        Series s = HISTORY.get(holo + "|" + widgetId);
        if (s == null || s.values().isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (Double v : s.values()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(String.format(Locale.ROOT, "%.3f", v)
                    .replaceAll("0+$", "").replaceAll("\\.$", ""));
        }
        return sb.toString();
    }

    /** Placeholder provider for <code>{data:&lt;widget id&gt;}</code>. */
    public static final class Provider implements Placeholders.PlaceholderProvider {
        @Override public String resolve(String key, String args, Placeholders.PHContext ctx) {
            if (!"data".equalsIgnoreCase(key) || ctx == null || ctx.holo() == null) return "";
            return csv(ctx.holo().id, args);
        }

        @Override public Map<String, String> keys() {
            return Map.of("data:<widget id>", "Recent samples of a chart widget (used by the chart itself)");
        }
    }
}
