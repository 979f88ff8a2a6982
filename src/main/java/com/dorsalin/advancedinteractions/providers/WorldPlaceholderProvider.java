package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;

/**
 * Dimension info: id, populations, clocks, and weather.
 *
 * <h3>Keys</h3>
 * <table>
 *   <tr><td>{@code name} / {@code id}</td><td>Dimension id string (e.g. {@code minecraft:overworld}).</td></tr>
 *   <tr><td>{@code players}</td><td>Players in this dimension.</td></tr>
 *   <tr><td>{@code time}</td><td>In-game clock as {@code HH:mm}.</td></tr>
 *   <tr><td>{@code time.alt}</td><td>The in-game day plus {@code time} ({@code Day 12 04:00}).</td></tr>
 *   <tr><td>{@code time.day}</td><td>The in-game day number.</td></tr>
 *   <tr><td>{@code weather}</td><td>{@code clear} / {@code rain} / {@code thunder}.</td></tr>
 *   <tr><td>{@code mobs:<category>}</td><td>Mob count, optional category (monster / creature / ...).</td></tr>
 *   <tr><td>{@code mobs.max:<category>}</td><td>Mob cap from the spawner's state.</td></tr>
 * </table>
 */
public final class WorldPlaceholderProvider implements Placeholders.PlaceholderProvider {

    /** Ordered so the docs read in a sensible order. */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    static {
        KEYS.put("name", "Dimension id of the hologram's world (alias: id)");
        KEYS.put("players", "Players in this dimension");
        KEYS.put("time", "In-game clock HH:mm (time.alt adds the day)");
        KEYS.put("time.day", "In-game day number");
        KEYS.put("weather", "clear / rain / thunder");
        KEYS.put("mobs:<category>", "Mob count, optional category (monster, creature...)");
        KEYS.put("mobs.max:<category>", "Mob cap");
    }

    @Override public Map<String, String> keys() { return KEYS; }

    @Override
    public String resolve(String key, String argsRaw, Placeholders.PHContext ctx) {
        if (ctx == null || ctx.level() == null) return "";
        Level level = ctx.level();
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String args = argsRaw == null ? "" : argsRaw.trim();

        return switch (k) {
            case "id" -> {
                ResourceLocation rl = level.m_46472_().m_135782_();
                yield rl == null ? "" : rl.toString();
            }
            case "name" -> {
                ResourceLocation rl = level.m_46472_().m_135782_();
                yield rl == null ? "" : rl.toString();
            }
            case "players" -> Integer.toString(level.m_6907_().size());
            case "time" -> formatMcTime(level.m_46468_(), false);
            case "time.alt" -> formatMcTime(level.m_46468_(), true);
            case "time.day" -> Long.toString(level.m_46468_() / 24000L);
            case "weather" -> weather(level);
            case "mobs" -> mobCount(level, args);
            case "mobs.max" -> mobCap(level, args);
            default -> "";
        };
    }

    /** The mob category named by {@code arg} (case insensitive), null for a blank or unknown name. */
    private static MobCategory category(String arg) {
        if (arg == null || arg.isBlank()) return null;
        String want = arg.trim().toLowerCase(Locale.ROOT);
        for (MobCategory cat : MobCategory.values()) {
            if (cat.m_21607_().equalsIgnoreCase(want) || cat.name().equalsIgnoreCase(want)) return cat;
        }
        return null;
    }

    private static String mobCount(Level level, String arg) {
        if (!(level instanceof ServerLevel sl)) return "";
        MobCategory cat = category(arg);
        if (arg != null && !arg.isBlank() && cat == null) return "";
        NaturalSpawner.SpawnState state = sl.m_7726_().m_8485_();
        if (state != null) {
            // use the spawner's last counts instead of scanning the world
            Object2IntMap<MobCategory> counts = state.m_47148_();
            if (cat != null) return Integer.toString(counts.getInt(cat));
            int total = 0;
            for (MobCategory c : MobCategory.values()) total += counts.getInt(c);
            return Integer.toString(total);
        }
        int count = 0;   // fallback: walk the mobs
        for (Entity entity : sl.m_8583_()) {
            if (entity instanceof Mob mob
                    && (cat == null || mob.m_6095_().m_20674_() == cat)) count++;
        }
        return Integer.toString(count);
    }

    /** The cap scaled by the spawnable chunks, from the spawner's state. */
    private static String mobCap(Level level, String arg) {
        if (!(level instanceof ServerLevel sl)) return "";
        MobCategory cat = category(arg);
        if (arg != null && !arg.isBlank() && cat == null) return "";
        NaturalSpawner.SpawnState state = sl.m_7726_().m_8485_();
        if (state == null) return "";
        int chunks = state.m_47126_();
        int magic = (17 * 17);   // NaturalSpawner's base spawnable-chunk constant
        int total = 0;
        for (MobCategory c : MobCategory.values()) {
            if (cat != null && c != cat) continue;
            int perPlayer = c.m_21608_();
            if (perPlayer > 0) total += perPlayer * chunks / magic;
        }
        return Integer.toString(total);
    }

    private static String weather(Level level) {
        if (level.m_46470_()) return "thunder";
        if (level.m_46471_()) return "rain";
        return "clear";
    }

    private static String formatMcTime(long dayTime, boolean withDay) {
        long t = dayTime % 24000L;
        if (t < 0) t += 24000L;
        long minutesOfDay = (t * 60L) / 1000L;
        long hour = (minutesOfDay / 60L + 6L) % 24L;   // 0:00 MC = 06:00 clock
        long minute = minutesOfDay % 60L;
        if (!withDay) return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
        long day = dayTime / 24000L;
        return "Day " + day + " " + String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }
}
