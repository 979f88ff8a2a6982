// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.GameProfileCache: plain replacement of the members this mod calls.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The profiles of every player the server has seen, by UUID and by name, kept in {@code usercache.json} in the run
 * directory (entries {@code {"name": ..., "uuid": ...}} as in the game; no expiry).
 */
public class GameProfileCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(GameProfileCache.class);
    private final File file;
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();

    /** new GameProfileCache(file): reads the file if it exists */
    public GameProfileCache(File file) {
        this.file = file;
        if (!file.isFile()) return;
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                remember(new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load profile cache {}", file, e);
        }
    }

    /** get(uuid) */
    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** get(name): case-insensitive */
    public Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /** add(profile): remembers the profile and writes the file */
    public void add(GameProfile profile) {
        remember(profile);
        save();
    }

    /** save(): writes the file */
    public void save() {
        JsonArray out = new JsonArray();
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            out.add(o);
        }
        try {
            Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Failed to save profile cache {}", file, e);
        }
    }

    private void remember(GameProfile profile) {
        GameProfile old = byId.put(profile.getId(), profile);
        if (old != null) byName.remove(old.getName().toLowerCase(Locale.ROOT));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }
}
