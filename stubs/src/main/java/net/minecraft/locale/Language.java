// Stand-in for Minecraft 1.20.1 net.minecraft.locale.Language: plain replacement of the members this mod calls.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The current translation table (translation key to text). By default it holds the game's
 * {@code assets/minecraft/lang/en_us.json} if that resource is on the class path, else nothing.
 */
public class Language {
    private static final Language instance = loadDefault();

    private final Map<String, String> table;

    /** a language with this translation table */
    private Language(Map<String, String> table) {
        this.table = Map.copyOf(table);
    }

    /** getInstance(): the current language */
    public static Language m_128107_() {
        return instance;
    }

    /** getOrDefault(key): the translation, or the key itself if there is none */
    public String m_6834_(String key) {
        return table.getOrDefault(key, key);
    }

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        try (InputStream in = Language.class.getResourceAsStream("/assets/minecraft/lang/en_us.json")) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            table.clear(); // a broken file leaves the table empty, as a missing one does
        }
        return new Language(table);
    }
}
