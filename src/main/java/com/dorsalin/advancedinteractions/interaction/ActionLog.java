package com.dorsalin.advancedinteractions.interaction;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.mojang.logging.LogUtils;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Who clicked what, and what it did — one small JSON line each, stored as
 * readable .log files with a date in the name ({@code <world>/advancedinteractions/logs/
 * YYYY-MM-DD.log}) so admins can open and search them like any server log.
 * Searchable by player, hologram and time range; logs older than the
 * configured retention are pruned automatically.
 * Best effort: lines are buffered and flushed every few seconds — an
 * overfull buffer drops lines.
 */
public final class ActionLog {
    private ActionLog() {}

    /** One logged interaction. */
    public record Entry(long time, String player, String uuid, String holo,
                        String holoName, String element, String action, String result) {}

    private static final List<String> PENDING = new ArrayList<>();
    private static MinecraftServer server;
    private static int ticks;

    private static Path dir() {
        return server.m_129843_(LevelResource.f_78182_)
                .resolve("advancedinteractions").resolve("logs");
    }

    /**
     * Record one interaction: {@code element} is the clicked widget id
     * ("__panel__" for the panel shortcut), {@code result} is ok/failed/cancelled.
     */
    public static void log(ServerPlayer p, HologramDef def, String element,
                           String action, String result) {
        if (server == null || p == null
                || !AIConfig.get(AIConfig.LOG_ENABLED, true)) return;
        JsonObject o = new JsonObject();
        o.addProperty("t", System.currentTimeMillis());
        o.addProperty("p", p.m_36316_().getName());
        o.addProperty("u", p.m_20148_().toString());
        o.addProperty("h", def != null && def.id != null ? def.id.toString() : "");
        o.addProperty("n", def != null && def.alias != null ? def.alias : "");
        o.addProperty("e", element == null ? "" : element);
        o.addProperty("a", action == null ? "" : action.length() > 300
                ? action.substring(0, 300) : action);
        o.addProperty("r", result == null ? "" : result);
        synchronized (PENDING) {
            if (PENDING.size() < 50000) PENDING.add(o.toString());
        }
    }

    /** Appends buffered lines to today's log file. Called from the tick and before a search. */
    private static void flush() {
        List<String> lines;
        synchronized (PENDING) {
            if (PENDING.isEmpty() || server == null) return;
            lines = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        try {
            Path d = dir();
            Files.createDirectories(d);
            Path f = d.resolve(LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE) + ".log");
            try (BufferedWriter w = Files.newBufferedWriter(f, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                for (String l : lines) { w.write(l); w.newLine(); }
            }
        } catch (Exception e) {
            LogUtils.getLogger()
                    .warn("Couldn't write the action log: {}", e.toString());
        }
    }

    /** Deletes log files whose date is older than the retention window. */
    private static void prune() {
        int days = AIConfig.get(AIConfig.LOG_RETENTION_DAYS, 30);
        if (days <= 0 || server == null) return;
        LocalDate cutoff = LocalDate.now().minusDays(days);
        try (Stream<Path> files = Files.list(dir())) {
            files.forEach(f -> {
                String n = f.getFileName().toString();
                if (!n.endsWith(".log")) return;
                try {
                    String day = n.substring(0, n.length() - 4);
                    if (LocalDate.parse(day).isBefore(cutoff)) Files.deleteIfExists(f);
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /**
     * Newest-first search. Times are unix millis; {@code sinceHours} limits how
     * far back to look (0 = everything, walking newest day first and stopping
     * at the first day file that ends before the cutoff).
     */
    public static List<Entry> search(String player, String holo, double sinceHours, int limit) {
        flush();
        List<Entry> out = new ArrayList<>();
        if (server == null) return out;
        long since = sinceHours > 0 ? System.currentTimeMillis() - (long) (sinceHours * 3600000) : 0;
        String pl = player == null ? "" : player.toLowerCase(Locale.ROOT);
        String hl = holo == null ? "" : holo.toLowerCase(Locale.ROOT);
        // Newest day first: file names sort by date.
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir())) {
            s.filter(f -> f.getFileName().toString().endsWith(".log"))
             .sorted((a, b) -> b.getFileName().compareTo(a.getFileName()))
             .forEach(files::add);
        } catch (Exception e) { return out; }
        for (Path f : files) {
            String day = f.getFileName().toString().replace(".log", "");
            try {
                long dayEnd = LocalDate.parse(day).plusDays(1)
                        .atStartOfDay(ZoneId.systemDefault()).toInstant()
                        .toEpochMilli();
                if (since > 0 && dayEnd < since) break; // older files: out of range
                List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
                for (int i = lines.size() - 1; i >= 0 && out.size() < limit; i--) {
                    try {
                        JsonObject o = JsonParser.parseString(lines.get(i)).getAsJsonObject();
                        long t = o.get("t").getAsLong();
                        if (t < since) continue;
                        String p = o.get("p").getAsString();
                        if (!pl.isEmpty() && !p.toLowerCase(Locale.ROOT).contains(pl)) continue;
                        String h = o.get("h").getAsString();
                        String n = o.get("n").getAsString();
                        if (!hl.isEmpty() && !n.toLowerCase(Locale.ROOT).contains(hl)
                                && !h.startsWith(hl)) continue;
                        out.add(new Entry(t, p, o.get("u").getAsString(), h, n,
                                o.get("e").getAsString(), o.get("a").getAsString(),
                                o.get("r").getAsString()));
                    } catch (Exception ignored) {}
                }
            } catch (Exception ignored) {}
            if (out.size() >= limit) break;
        }
        return out;
    }

    /** Pretty-prints a log's unix-millis time for chat output. */
    public static String time(long ms) {
        return DateTimeFormatter.ofPattern("MM-dd HH:mm:ss")
                .withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(ms));
    }

    // -------- lifecycle ------------------------------------------------------

    public static void onTick() {
        if (++ticks % 100 == 0) flush();     // flush every 5 seconds
        if (ticks % 72000 == 0) prune();     // prune once an hour
    }

    public static void onStarted(MinecraftServer s) { server = s; prune(); }

    public static void onStopping() { flush(); server = null; }
}
