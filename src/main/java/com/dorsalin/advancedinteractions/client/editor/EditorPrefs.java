/*
 * Keeps per-hologram editor settings in one JSON file in the client config directory. root reads
 * the file once and caches the tree, and load copies one entry onto a CanvasView and
 * EditorSession. save stores their current values under the hologram's UUID and under "last", then
 * rewrites the whole file. Read and write errors are swallowed, so a missing or broken file just
 * leaves settings untouched.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * 编辑器偏好：每个全息体各存一份（吸附、网格、显示网格、原始模式、实时预览），
 * 未记录的全息体用"上次"的设置作默认。保存在客户端配置目录。
 */
public final class EditorPrefs {

    private EditorPrefs() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int MAX_HOLOS = 500; // 登记表上限
    private static JsonObject root;

    private static Path file() {
        return Platform.get().configDir()
                .resolve("advancedinteractions-editor.json");
    }

    private static JsonObject root() {
        // A malformed file, or a top-level value that isn't an object, falls back to an empty
        // tree; the next save then replaces the file contents.
        if (root == null) {
            root = new JsonObject();
            try {
                Path path = file();
                if (Files.exists(path)) {
                    root = JsonParser.parseString(Files.readString(path,
                            StandardCharsets.UTF_8)).getAsJsonObject();
                }
            } catch (Exception ignored) { root = new JsonObject(); }
        }
        // This is repaired on every call so that load and save can use getAsJsonObject("holos")
        // without a null check.
        if (!root.has("holos") || !root.get("holos").isJsonObject())
            root.add("holos", new JsonObject());
        return root;
    }

    public static void load(UUID holo, CanvasView canvas, EditorSession session) {
        JsonObject r = root();
        JsonObject from = holo != null && r.getAsJsonObject("holos").has(holo.toString())
                ? r.getAsJsonObject("holos").getAsJsonObject(holo.toString())
                : r.has("last") && r.get("last").isJsonObject() ? r.getAsJsonObject("last") : null;
        if (from == null) return;
        try {
            if (from.has("snap")) canvas.snap = from.get("snap").getAsBoolean();
            // The value is clamped to 1..64, so a stored 0 becomes 1 and 100 becomes 64. A value
            // of the wrong type throws and skips the remaining assignments, but fields already set
            // stay applied.
            if (from.has("grid")) canvas.grid = Math.max(1, Math.min(64, from.get("grid").getAsInt()));
            if (from.has("showGrid")) canvas.showGrid = from.get("showGrid").getAsBoolean();
            if (from.has("raw")) canvas.raw = from.get("raw").getAsBoolean();
            if (from.has("preview")) session.livePreview = from.get("preview").getAsBoolean();
        } catch (Exception ignored) {}
    }

    public static void save(UUID holo, CanvasView canvas, EditorSession session) {
        JsonObject p = new JsonObject();
        p.addProperty("snap", canvas.snap);
        p.addProperty("grid", canvas.grid);
        p.addProperty("showGrid", canvas.showGrid);
        p.addProperty("raw", canvas.raw);
        p.addProperty("preview", session.livePreview);
        JsonObject r = root();
        JsonObject holos = r.getAsJsonObject("holos");
        if (holo != null) {
            holos.remove(holo.toString()); // 移到队尾，超限时淘汰最旧的条目
            holos.add(holo.toString(), p);
            // Gson's JsonObject keeps insertion order, so the first key is the least recently
            // saved hologram; saving a 501st distinct hologram removes exactly one entry.
            while (holos.size() > MAX_HOLOS)
                holos.remove(holos.keySet().iterator().next());
        }
        // This is written even when holo is null, so load falls back to the latest settings for
        // holograms with no entry. The deep copy keeps "last" a separate object from the
        // per-hologram entry.
        r.add("last", p.deepCopy());
        try {
            Files.writeString(file(), GSON.toJson(r),
                    StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }
}
