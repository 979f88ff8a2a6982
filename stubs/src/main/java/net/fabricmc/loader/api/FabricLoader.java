// Stand-in for Fabric Loader 0.14 net.fabricmc.loader.api.FabricLoader: plain replacement of the members this mod calls.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.Mixins;

/**
 * The loader: the mods found on the class path (each {@code fabric.mod.json}), their entrypoints and the game's
 * directories. The host calls {@link #load} once, as Fabric Loader does at launch, then runs the entrypoints.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private Path gameDir = Path.of(".");
    private EnvType env = EnvType.SERVER;

    private FabricLoader() {}

    /** getInstance() */
    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * host-side: starts the loader for a game directory and side: the built-in mods (minecraft, java,
     * fabricloader, fabric-api), then every {@code fabric.mod.json} on the class path, whose mixin configs are applied.
     */
    public void load(Path gameDir, EnvType env) {
        this.gameDir = gameDir;
        this.env = env;
        mods.clear();
        addMod("minecraft", "Minecraft", "1.20.1");
        addMod("java", "OpenJDK", System.getProperty("java.specification.version"));
        addMod("fabricloader", "Fabric Loader", "0.14.21");
        addMod("fabric-api", "Fabric API", "0.87.0+1.20.1");
        try {
            Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                try (InputStream in = found.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    String id = json.get("id").getAsString();
                    Mod mod = addMod(id, json.has("name") ? json.get("name").getAsString() : id,
                            json.get("version").getAsString());
                    if (json.has("entrypoints")) mod.entrypoints = json.getAsJsonObject("entrypoints");
                    if (json.has("mixins")) {
                        for (JsonElement m : json.getAsJsonArray("mixins")) Mixins.addConfiguration(m.getAsString(), env);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Mod addMod(String id, String name, String version) {
        Mod mod = new Mod(id, name, version);
        mods.put(id, mod);
        return mod;
    }

    /** getEntrypoints(key, type): a new instance of every class the mods list under the key, in mod order */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            if (mod.entrypoints == null || !mod.entrypoints.has(key)) continue;
            for (JsonElement e : mod.entrypoints.getAsJsonArray(key)) {
                try {
                    out.add(type.cast(Class.forName(e.getAsString()).getConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Could not create entrypoint " + e.getAsString() + " of " + mod.id, ex);
                }
            }
        }
        return out;
    }

    /** getConfigDir(): {@code <game dir>/config} */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** isModLoaded(id) */
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    /** getAllMods() */
    public Collection<ModContainer> getAllMods() {
        return new ArrayList<>(mods.values());
    }

    /** getModContainer(id) */
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** getEnvironmentType() */
    public EnvType getEnvironmentType() {
        return env;
    }

    /** A loaded mod: id, name, version and its fabric.mod.json entrypoints. */
    public static final class Mod implements ModContainer, ModMetadata, Version {
        private final String id;
        private final String name;
        private final String version;
        private JsonObject entrypoints;

        private Mod(String id, String name, String version) {
            this.id = id;
            this.name = name;
            this.version = version;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }
}
