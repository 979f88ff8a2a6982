package com.dorsalin.advancedinteractions.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.dorsalin.advancedinteractions.config.ConfigSpec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric config bridge: one JSON file under {@code config/}, driven by a {@link ConfigSpec}.
 * Missing keys are written with their default; existing values are read back.
 */
public final class FabricConfig {
    private FabricConfig() {}

    private static final Logger LOG = LoggerFactory.getLogger("advancedinteractions");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Resolve the on-disk config file path. */
    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("advancedinteractions-server.json");
    }

    /** Load (or create) the config described by the given spec. */
    public static void load(ConfigSpec spec) {
        Path file = file();
        JsonObject root = new JsonObject();
        try {
            if (Files.exists(file)) {
                root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // NEVER overwrite an existing file we couldn't parse: every previously valid option would be
            // wiped to defaults. Fail safe for the whole process — keep this run's built-in defaults and
            // leave the user's file untouched so it can be fixed.
            LOG.error("Could not read {} ({}); using defaults and leaving the file alone", file, e.toString());
            return;
        }

        boolean changed = false;
        for (ConfigSpec.ConfigValue<?> v : spec.values()) {
            // Descend, materialising intermediate sections as we go.
            JsonObject section = root;
            for (String part : v.path.subList(0, v.path.size() - 1)) {
                if (!section.has(part) || !section.get(part).isJsonObject()) {
                    section.add(part, new JsonObject());
                    changed = true;
                }
                section = section.getAsJsonObject(part);
            }
            String key = v.path.get(v.path.size() - 1);

            JsonElement el = section.get(key);
            try {
                if (el == null) {
                    // Missing key: seed the default (plus its comment) and mark the file dirty so it's
                    // written below. v.set(default) so the live value matches disk.
                    section.add(key, toJson(v.defaultValue));
                    if (!v.comment.isEmpty()) section.addProperty(key + "_comment", String.join(" ", v.comment));
                    changed = true;
                    v.set(v.defaultValue);
                } else {
                    v.set(fromJson(v.kind, el));
                }
            } catch (Exception bad) {
                // Wrong type for THIS key (e.g. `"enabled": "No"` vs a boolean): don't abort the file —
                // every other valid option must keep loading — just warn and use the default for this one.
                LOG.warn("{}: bad value for {} ({}); using the default",
                        file.getFileName(), v.key(), bad.toString());
                v.set(v.defaultValue);
            }
        }

        if (changed || !Files.exists(file)) {
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
            } catch (Exception e) {
                LOG.error("Could not write {}: {}", file, e.toString());
            }
        }
    }

    private static JsonElement toJson(Object v) {
        if (v instanceof List<?> list) {
            JsonArray a = new JsonArray();
            for (Object o : list) a.add(String.valueOf(o));
            return a;
        }
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive(String.valueOf(v));
    }

    private static Object fromJson(ConfigSpec.Kind kind, JsonElement el) {
        return switch (kind) {
            case BOOLEAN -> el.getAsBoolean();
            case INT -> el.getAsInt();
            case DOUBLE -> el.getAsDouble();
            case STRING_LIST -> {
                List<String> out = new ArrayList<>();
                for (JsonElement e : el.getAsJsonArray()) out.add(e.getAsString());
                yield out;
            }
        };
    }
}
