package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.state.PlayerState;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;

/**
 * Scoreboard rankings: read scores highest-first like a leaderboard and show any one rank by
 * player name or score. An objective is any scoreboard objective or
 * {@code state.<key>} ({@link #stateBoard}, ranking {@link PlayerState} values).
 *
 * <h3>Keys</h3>
 * <table>
 *   <tr><td>{@code name:<objective>:<rank>}</td><td>Name at a rank (1 = highest).</td></tr>
 *   <tr><td>{@code value:<objective>:<rank>}</td><td>Score at a rank.</td></tr>
 *   <tr><td>{@code rank:<objective>}</td><td>The viewing player's rank, blank when unranked.</td></tr>
 *   <tr><td>{@code count:<objective>}</td><td>How many entries the board has.</td></tr>
 *   <tr><td>{@code name:state.<key>:<rank>}</td><td>Rank by a player variable instead of a scoreboard (e.g. {@code state.coins}).</td></tr>
 * </table>
 *
 * <p>A board is recomputed at most once per game tick.</p>
 */
public final class TopPlaceholderProvider implements Placeholders.PlaceholderProvider {

    /** One ranked entry: a holder and their current integer score. */
    private record Entry(String name, int value) {}

    /** The sorted board of one objective, plus the game time it was computed at. */
    private record Board(long gameTime, List<Entry> entries) {}

    /** Cached sorted boards, keyed by objective name; recomputed when the game time moves. */
    private static final Map<String, Board> CACHE = new ConcurrentHashMap<>();

    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    static {
        KEYS.put("name:<objective>:<rank>", "Name at a rank (1 = highest)");
        KEYS.put("value:<objective>:<rank>", "Score at a rank");
        KEYS.put("rank:<objective>", "The viewer's rank, empty if unranked");
        KEYS.put("count:<objective>", "How many entries the board has");
        KEYS.put("name:state.<key>:<rank>", "Rank by a player variable instead of a scoreboard (e.g. state.coins)");
    }

    @Override public Map<String, String> keys() { return KEYS; }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null || ctx.level() == null || ctx.level().f_46443_) return "";
        MinecraftServer server = ctx.level().m_7654_();
        if (server == null || args == null || args.isBlank()) return "";

        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String a = args.trim();
        String objective = a;
        int rank = 1;
        int colon = a.lastIndexOf(':');
        if (colon > 0 && (k.equals("name") || k.equals("value"))) {
            objective = a.substring(0, colon).trim();
            try { rank = Integer.parseInt(a.substring(colon + 1).trim()); } catch (NumberFormatException e) { return ""; }
        }

        // A "state.<key>" objective ranks PlayerState values; anything else is a real scoreboard objective.
        List<Entry> sorted = objective.toLowerCase(Locale.ROOT).startsWith("state.")
                ? stateBoard(server, objective.substring(6), ctx.level().m_46467_())
                : board(server.m_129896_(), objective, ctx.level().m_46467_());
        if (sorted == null) return "";

        return switch (k) {
            case "name" -> rank >= 1 && rank <= sorted.size() ? sorted.get(rank - 1).name() : "";
            case "value" -> rank >= 1 && rank <= sorted.size() ? Integer.toString(sorted.get(rank - 1).value()) : "";
            case "count" -> Integer.toString(sorted.size());
            case "rank" -> {
                if (ctx.viewer() == null) yield "";
                String me = ctx.viewer().m_6302_();
                for (int i = 0; i < sorted.size(); i++) if (sorted.get(i).name().equals(me)) yield Integer.toString(i + 1);
                yield "";
            }
            default -> "";
        };
    }

    /**
     * A ranked board of the players' {@code state.<key>} values, recomputed when the game time moves.
     * Non-numeric values aren't ranked; players without a cached profile show a shortened UUID.
     */
    private static List<Entry> stateBoard(MinecraftServer server, String key, long gameTime) {
        String cacheKey = "state." + key.toLowerCase(Locale.ROOT);
        Board cached = CACHE.get(cacheKey);
        if (cached != null && cached.gameTime() == gameTime) return cached.entries();

        List<Entry> out = new ArrayList<>();
        GameProfileCache profiles = server.m_129927_();
        PlayerState.get(server).everyone(key).forEach((uuid, raw) -> {
            int n;
            try { n = (int) Math.round(Double.parseDouble(raw.trim())); } catch (NumberFormatException e) { return; }
            String name = profiles == null ? null : profiles.m_11002_(uuid).map(GameProfile::getName).orElse(null);
            out.add(new Entry(name == null ? uuid.toString().substring(0, 8) : name, n));
        });
        out.sort(Comparator.comparingInt(Entry::value).reversed().thenComparing(Entry::name));
        CACHE.put(cacheKey, new Board(gameTime, out));
        return out;
    }

    /**
     * The entries of {@code objective} sorted highest-first, recomputed when the game time moves;
     * {@code null} when the objective doesn't exist.
     */
    private static List<Entry> board(Scoreboard scoreboard, String objectiveName, long gameTime) {
        Board cached = CACHE.get(objectiveName);
        if (cached != null && cached.gameTime() == gameTime) return cached.entries();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null) return null;

        List<Entry> out = new ArrayList<>();
        for (Score score : scoreboard.m_83498_(objective)) {
            String owner = score.m_83405_();
            if (owner == null || owner.startsWith("#")) continue;   // skip '#'-prefixed fake holders
            out.add(new Entry(owner, score.m_83400_()));
        }
        out.sort(Comparator.comparingInt(Entry::value).reversed().thenComparing(Entry::name));
        if (CACHE.size() > 256) CACHE.clear();   // objective names are few; this is just a safety bound
        CACHE.put(objectiveName, new Board(gameTime, out));
        return out;
    }
}
