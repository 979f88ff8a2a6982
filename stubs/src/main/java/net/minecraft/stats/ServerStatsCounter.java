// Stand-in for Minecraft 1.20.1 net.minecraft.stats.ServerStatsCounter: plain replacement of the members this mod calls.
package net.minecraft.stats;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;

/**
 * A player's statistics, kept in {@code <world>/stats/<uuid>.json} in the game's form
 * {@code {"stats": {"minecraft:custom": {"minecraft:play_time": 1234}}, "DataVersion": 3465}}.
 */
public class ServerStatsCounter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerStatsCounter.class);
    private final File file;
    private final Map<Stat<?>, Integer> stats = new ConcurrentHashMap<>();

    /** new ServerStatsCounter(file): reads the file if it exists */
    public ServerStatsCounter(File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                load(JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read statistics file {}", file, e);
            }
        }
    }

    /** getValue(stat): 0 if never counted */
    public int m_13015_(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    /** setValue(stat, value) */
    public void setValue(Stat<?> stat, int value) {
        stats.put(stat, value);
    }

    /** increment(stat, by) */
    public void increment(Stat<?> stat, int by) {
        stats.merge(stat, by, Integer::sum);
    }

    /** save(): writes the file */
    public void save() {
        JsonObject types = new JsonObject();
        stats.forEach((stat, value) -> {
            String type = stat.getType().getName().toString();
            if (!types.has(type)) types.add(type, new JsonObject());
            types.getAsJsonObject(type).addProperty(key(stat), value);
        });
        JsonObject root = new JsonObject();
        root.add("stats", types);
        root.addProperty("DataVersion", 3465);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Couldn't save stats to {}", file, e);
        }
    }

    private void load(JsonObject root) {
        JsonObject types = root.getAsJsonObject("stats");
        if (types == null || !types.has(Stats.f_12988_.getName().toString())) return;
        for (Map.Entry<String, JsonElement> e : types.getAsJsonObject(Stats.f_12988_.getName().toString()).entrySet()) {
            ResourceLocation id = ResourceLocation.m_135820_(e.getKey());
            ResourceLocation value = id == null ? null : Stats.f_12988_.getRegistry().m_7745_(id);
            if (value != null) stats.put(Stats.f_12988_.m_12902_(value), e.getValue().getAsInt());
            else LOGGER.warn("Invalid statistic in {}: Don't know what {} is", file, e.getKey());
        }
    }

    private static <T> String key(Stat<T> stat) {
        return String.valueOf(stat.getType().getRegistry().m_7981_(stat.getValue()));
    }
}
