package com.dorsalin.advancedinteractions.templates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * JSON templates for holograms, loaded from {@code config/advancedinteractions/templates/}. A template
 * is either a layout (stacked text/shape/spacer elements plus buttons, converted into panel widgets)
 * or a snapshot of a whole hologram.
 */
public final class TemplateManager {
    private TemplateManager() {}
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Files shipped in the jar and copied into the template folder when missing there. */
    private static final String[] BUNDLED = {"card_generic.json"};

    /** {@code <grad:a:b>text</grad>} markup, converted by {@link #convertText}. */
    private static final Pattern GRAD = Pattern.compile("<grad:([^:>]+):([^>]+)>(.*?)</grad>", Pattern.DOTALL);

    /** Allowed names for saved templates: a-z, 0-9, _ and -, at most 48 characters. */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_\\-]{1,48}");
    /** A library file may be a WHOLE sign — a hologram snapshot — instead of a layout. */
    public static final String KIND_SNAPSHOT = "snapshot";

    /** Per-placement keys a snapshot must never carry into its sign: whose it is, what it's
     *  wired to, and any runtime state. Stripped before both save and apply. */
    private static final Set<String> PLACEMENT_KEYS = Set.of(
            "id", "alias", "anchor", "anchorEntity", "privateToEntity", "billboard", "fixedYawDeg",
            "anchorFacing", "rotationOffsetDeg", "x", "y", "z", "offX", "offY", "offZ", "dim",
            "templateId", "editView", "currentPage", "currentMenu", "owner", "locked", "hidden",
            "links");

    private static final Map<String, JsonObject> TEMPLATES = new LinkedHashMap<>();
    /** Template id → file path, so save/delete can name the file. */
    private static final Map<String, Path> FILES = new LinkedHashMap<>();
    private static volatile boolean loaded = false;

    public static Path dir() {
        return Platform.get().configDir().resolve("advancedinteractions").resolve("templates");
    }

    public static synchronized int reload() {
        TEMPLATES.clear();
        FILES.clear();
        Path dir = dir();
        try {
            Files.createDirectories(dir);
            // Bundled templates are only copied when the file is missing, so edits survive.
            for (String name : BUNDLED) {
                Path target = dir.resolve(name);
                if (Files.exists(target)) continue;
                try (var in = TemplateManager.class.getResourceAsStream(
                        "/config/advancedinteractions/templates/" + name)) {
                    // A resource missing from the jar is skipped without error.
                    if (in != null) Files.copy(in, target);
                }
            }
            try (java.util.stream.Stream<Path> stream = Files.list(dir)) {
                for (Path p : (Iterable<Path>) stream::iterator) {
                    if (!p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json")) continue;
                    try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                        JsonElement el = JsonParser.parseReader(r);
                        if (!el.isJsonObject()) continue;
                        JsonObject o = el.getAsJsonObject();
                        // Without an "id" property the file name without its extension is used.
                        // Ids are stored lower-cased, so every lookup lower-cases its argument.
                        String id = o.has("id") ? o.get("id").getAsString() : stripExt(p.getFileName().toString());
                        // A later file with the same id (ignoring case) replaces the earlier
                        // entry.
                        TEMPLATES.put(id.toLowerCase(Locale.ROOT), o);
                        FILES.put(id.toLowerCase(Locale.ROOT), p);
                    } catch (Exception e) {
                        LOGGER.warn("[AdvancedInteractions] Bad template {}: {}", p.getFileName(), e.toString());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[AdvancedInteractions] Could not load templates from {}: {}", dir, e.toString());
        }
        // Set even when the folder could not be read, so a failing folder is not rescanned on
        // every call. Call reload() to retry.
        loaded = true;
        return TEMPLATES.size();
    }

    public static synchronized java.util.List<String> ids() {
        if (!loaded) reload();
        java.util.List<String> out = new java.util.ArrayList<>(TEMPLATES.keySet());
        java.util.Collections.sort(out);
        return out;
    }

    public static synchronized boolean exists(String id) {
        if (!loaded) reload();
        return id != null && TEMPLATES.containsKey(id.toLowerCase(Locale.ROOT));
    }

    /** True when {@code id} names a hologram SNAPSHOT — a whole sign rather than an overlay. */
    public static synchronized boolean isSnapshot(String id) {
        if (!loaded) reload();
        var t = id == null ? null : TEMPLATES.get(id.toLowerCase(Locale.ROOT));
        return t != null && KIND_SNAPSHOT.equalsIgnoreCase(strOr(t, "kind", ""));
    }

    /** A one-line summary of a template (id, kind, description, author, file), or null if unknown. */
    public static synchronized String info(String id) {
        if (!loaded) reload();
        var t = id == null ? null : TEMPLATES.get(id.toLowerCase(Locale.ROOT));
        if (t == null) return null;
        // A template without "kind" is listed as a layout.
        String kind = strOr(t, "kind", "layout");
        String desc = strOr(t, "description", "");
        String author = strOr(t, "author", "");
        Path file = FILES.get(id.toLowerCase(Locale.ROOT));
        return id.toLowerCase(Locale.ROOT) + " [" + kind + "]"
                + (desc.isEmpty() ? "" : " - " + desc)
                + (author.isEmpty() ? "" : " (by " + author + ")")
                + (file == null ? "" : " file: " + file.getFileName());
    }

    /**
     * Store {@code def} as a snapshot template, minus everything that is really about the
     * hologram's placement (position, edit mode, owner, links …). Refuses silent overwrites:
     * an existing name needs {@code replace}.
     * Returns {@code null} on success, or the message to show.
     */
    public static synchronized String save(com.dorsalin.advancedinteractions.hologram.HologramDef def,
            String name, String author, String description, boolean replace) {
        if (!loaded) reload();
        // Lower-cased and trimmed before validation. A null or blank name becomes "", which fails
        // the 1-48 length rule.
        String id = name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
        if (!NAME.matcher(id).matches()) {
            return "Template names may only use a-z, 0-9, _ and - (max 48).";
        }
        if (TEMPLATES.containsKey(id) && !replace) {
            return "Template '" + id + "' already exists. Add 'replace' to overwrite it.";
        }
        net.minecraft.nbt.CompoundTag tag = def.save();
        for (String k : PLACEMENT_KEYS) tag.m_128473_(k);
        var o = new com.google.gson.JsonObject();
        o.addProperty("id", id);
        o.addProperty("kind", "snapshot");
        o.addProperty("format", 1);
        if (description != null && !description.isBlank()) o.addProperty("description", description.trim());
        if (author != null && !author.isBlank()) o.addProperty("author", author);
        o.addProperty("created", java.time.LocalDate.now().toString());
        o.addProperty("hologram", tag.toString());

        // Replacing keeps the template's existing file, even if its name differs from the id. New
        // templates get <id>.json.
        Path file = FILES.getOrDefault(id, dir().resolve(id + ".json"));
        try {
            Files.createDirectories(file.getParent());
            // The maps are only updated after the write succeeds, so a failed save leaves the
            // in-memory templates unchanged.
            Files.writeString(file,
                    new com.google.gson.GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(o),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("[AdvancedInteractions] Could not write template {}: {}", file, e.toString());
            return "Could not write " + file.getFileName() + ": " + e.getMessage();
        }
        TEMPLATES.put(id, o);
        FILES.put(id, file);
        return null;
    }

    /** Drop a template and its file. Returns {@code null} on success, else a message. */
    public static synchronized String delete(String name) {
        if (!loaded) reload();
        String id = name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
        Path file = FILES.get(id);
        if (file == null) return "Unknown template: " + id;
        try {
            // A file that is already gone still counts as deleted. If the delete throws, the entry
            // is kept.
            Files.deleteIfExists(file);
        } catch (Exception e) {
            return "Could not delete " + file.getFileName() + ": " + e.getMessage();
        }
        TEMPLATES.remove(id);
        FILES.remove(id);
        return null;
    }

    /** A built hologram, or the reason it could not be built. */
    public record Built(com.dorsalin.advancedinteractions.hologram.HologramDef def, String error) {}

    /**
     * Materialise a hologram SNAPSHOT over {@code def}'s current placement: keep the placement
     * keys {@code def} already has and take everything else from the snapshot. Nothing in the
     * snapshot can move the hologram — {@link #PLACEMENT_KEYS} are stripped in both directions.
     */
    public static synchronized Built buildFromSnapshot(com.dorsalin.advancedinteractions.hologram.HologramDef def,
            String templateId) {
        if (!loaded) reload();
        var t = templateId == null ? null : TEMPLATES.get(templateId.toLowerCase(Locale.ROOT));
        if (t == null) return new Built(null, "Unknown template: " + templateId);
        return buildFromSnapshotJson(t, def, templateId);
    }

    /** A deep copy of the stored template object, or null. Lets a caller inspect it before apply. */
    public static synchronized com.google.gson.JsonObject json(String templateId) {
        if (!loaded) reload();
        var t = templateId == null ? null : TEMPLATES.get(templateId.toLowerCase(Locale.ROOT));
        // A deep copy, so the caller's changes never reach the cached template.
        return t == null ? null : t.deepCopy();
    }

    /** True when {@code t} is a hologram SNAPSHOT — see {@link #KIND_SNAPSHOT}. */
    public static boolean isSnapshotJson(com.google.gson.JsonObject t) {
        return t != null && KIND_SNAPSHOT.equalsIgnoreCase(strOr(t, "kind", ""));
    }

    /** Build a snapshot from an already-parsed template object — same carry-over rules as
     *  {@link #buildFromSnapshot}. */
    public static Built buildFromSnapshotJson(com.google.gson.JsonObject t,
            com.dorsalin.advancedinteractions.hologram.HologramDef def, String templateId) {
        net.minecraft.nbt.CompoundTag layout;
        try {
            // A snapshot without "hologram" parses as an empty tag, leaving only the carried-over
            // placement.
            layout = net.minecraft.nbt.TagParser.m_129359_(strOr(t, "hologram", "{}"));
        } catch (Exception e) {
            return new Built(null, "Template '" + templateId + "' is damaged: " + e.getMessage());
        }
        for (String k : PLACEMENT_KEYS) layout.m_128473_(k);

        // Placement stays the hologram's own; everything else comes from the snapshot.
        net.minecraft.nbt.CompoundTag merged = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.CompoundTag current = def.save();
        for (String k : PLACEMENT_KEYS) {
            if (current.m_128441_(k)) merged.m_128365_(k, current.m_128423_(k).m_6426_());
        }
        // Placement keys are copied from the current hologram first. The snapshot's copies were
        // already removed, so this merge cannot overwrite them.
        merged.m_128391_(layout);
        // Record which template this hologram was built from.
        merged.m_128359_("templateId", templateId.toLowerCase(Locale.ROOT));
        try {
            return new Built(com.dorsalin.advancedinteractions.hologram.HologramDef.load(merged), null);
        } catch (Exception e) {
            return new Built(null, "Template '" + templateId + "' could not be loaded: " + e.getMessage());
        }
    }

    /** Does this template contain a console action? Layouts check their buttons' actions;
     *  snapshots are checked by scanning their stored NBT text. */
    public static synchronized boolean hasConsoleAction(String templateId) {
        if (!loaded) reload();
        var t = templateId == null ? null : TEMPLATES.get(templateId.toLowerCase(Locale.ROOT));
        if (t == null) return false;
        if (KIND_SNAPSHOT.equalsIgnoreCase(strOr(t, "kind", ""))) {
            // Raw text scan of the stored NBT.
            return strOr(t, "hologram", "").toLowerCase(Locale.ROOT).contains("console:");
        }
        JsonArray buttons = t.has("buttons") && t.get("buttons").isJsonArray()
                ? t.getAsJsonArray("buttons") : new JsonArray();
        for (JsonElement el : buttons) {
            if (!el.isJsonObject()) continue;
            JsonObject e = el.getAsJsonObject();
            if (ActionRegistry.isConsoleAction(strOr(e, "action", strOr(e, "id", "")))) return true;
        }
        return false;
    }

    /**
     * Materialise the template over {@code target}. Sizes the grid to the template's
     * width x height. Replaces the previous content of {@code target}. Returns
     * {@code null} on success or an error message.
     */
    public static synchronized String apply(com.dorsalin.advancedinteractions.hologram.HologramDef def,
            java.util.List<PanelWidget> target, String templateId) {
        if (!loaded) reload();
        if (def == null || target == null || templateId == null) return "No target.";
        JsonObject t = TEMPLATES.get(templateId.toLowerCase(Locale.ROOT));
        if (t == null) return "Unknown template: " + templateId;
        return applyJson(t, def, target, templateId);
    }

    /** Materialise a template given its already-parsed JSON (see {@link #apply} for the loaded-by-id
     *  convenience). */
    public static String applyJson(com.google.gson.JsonObject t,
            com.dorsalin.advancedinteractions.hologram.HologramDef def, java.util.List<PanelWidget> target,
            String templateId) {
        if (def == null || target == null || t == null) return "No target.";
        {
            int widthPx = intOr(t, "width", def.cols * PanelUnits.COL_PX);
            int heightPx = intOr(t, "height", def.rows * PanelUnits.ROW_PX);
            // Example: width 100 gives ceil(100/16)=7 columns. Fewer than 4 columns is never used.
            int cols = Math.max(4, (int) Math.ceil(widthPx / 16.0));
            int contentW = cols * PanelUnits.COL_PX;
            if (contentW < 64) contentW = 64;
            java.util.List<PanelWidget> out = new java.util.ArrayList<>();
            double y = 4;
            int i = 0;

            JsonArray elements = t.has("elements") && t.get("elements").isJsonArray()
                    ? t.getAsJsonArray("elements") : new JsonArray();
            for (JsonElement el : elements) {
                if (!el.isJsonObject()) continue;
                JsonObject e = el.getAsJsonObject();
                String type = strOr(e, "type", "text").toLowerCase(Locale.ROOT);
                String cond = strOr(e, "visibleIf", "");
                switch (type) {
                    case "shape" -> {
                        ShapeWidget sw = new ShapeWidget("tpl_shape_" + i, ShapeWidget.Type.from(strOr(e, "shape", "rect")));
                        sw.setPos(dblOr(e, "x", 0), dblOr(e, "y", y));
                        sw.setSize(dblOr(e, "w", contentW), dblOr(e, "h", 2));
                        Integer c = parseArgb(strOr(e, "color", ""));
                        if (c != null) sw.setFill(c);
                        sw.setLayer(intOr(e, "layer", 0));
                        sw.setCondition(cond);
                        out.add(sw);
                        // An explicit "y" pins the shape without moving the stack. Otherwise the
                        // stack moves down by its height plus a 2px gap, which is 4 for the
                        // default height of 2.
                        if (!e.has("y")) y += dblOr(e, "h", 2) + 2;
                    }
                    case "spacer" -> y += intOr(e, "height", 6);
                    default -> { // text
                        String align = strOr(e, "align", "left").toLowerCase(Locale.ROOT);
                        float scale = (float) dblOr(e, "scale", 1.0);
                        // "center..." and "middle" are centred on the content width, "right" sits
                        // 4px from the right edge, and anything else starts 4px from the left.
                        double x = align.startsWith("center") || align.equals("middle") ? contentW / 2.0
                                : align.equals("right") ? contentW - 4 : 4;
                        TextWidget tw = new TextWidget("tpl_text_" + i, x, y, convertText(strOr(e, "value", "")));
                        tw.setAlign(align);
                        tw.setScale(scale);
                        Integer c = parseArgb(strOr(e, "color", ""));
                        if (c != null) tw.setColor(c);
                        tw.setCondition(cond);
                        out.add(tw);
                        // Line advance scales with the text: scale 2 moves down 22, and scales
                        // below 0.25 are treated as 0.25 (2.75).
                        y += 11 * Math.max(0.25, scale);
                    }
                }
                // Counts every object element, spacers included, so widget ids such as tpl_text_0
                // and tpl_shape_2 stay unique but may skip numbers.
                i++;
            }

            JsonArray buttons = t.has("buttons") && t.get("buttons").isJsonArray()
                    ? t.getAsJsonArray("buttons") : new JsonArray();
            int b = 0;
            // A 2px gap before the first button. Each button is 14 high plus 2 spacing, and it is
            // inset 8px on each side of the content width.
            if (buttons.size() > 0) y += 2;
            for (JsonElement el : buttons) {
                if (!el.isJsonObject()) continue;
                JsonObject e = el.getAsJsonObject();
                // Buttons may name their action under "id" when "action" is absent.
                String action = strOr(e, "action", strOr(e, "id", ""));
                ButtonWidget bw = new ButtonWidget("tpl_btn_" + b, 8, y, contentW - 16, 14,
                        action, convertText(strOr(e, "label", "")));
                Integer c = parseArgb(strOr(e, "color", ""));
                // A missing or unparsable colour becomes 0.
                bw.setColor(c != null ? c : 0);
                Integer hc = parseArgb(strOr(e, "hover", ""));
                bw.setColorHover(hc != null ? hc : 0);
                bw.setCondition(strOr(e, "visibleIf", ""));
                out.add(bw);
                y += 16;
                b++;
            }

            // Size the grid: rows come from `height:` (12px per row), or with "autoFit":true
            // from the height of the stacked content.
            boolean autoFit = t.has("autoFit") && t.get("autoFit").getAsBoolean();
            // Example: content ending at y=90 gives ceil(94/12)=8 rows, and height 30 gives
            // ceil(2.5)=3. Either way there are at least 2 rows.
            int rows = autoFit ? Math.max(2, (int) Math.ceil((y + 4) / 12.0))
                                 : Math.max(2, (int) Math.ceil(heightPx / 12.0));
            Integer bg = parseArgb(strOr(t, "bg", ""));
            // Without a parsable "bg" the existing panel style is left as it is.
            if (bg != null) {
                if (def.panelStyle == null) def.panelStyle = new PanelStyle();
                def.panelStyle.bg = bg;
            }
            // The target list and def are changed only here, after every widget is built, so the
            // previous content is swapped out in one step.
            target.clear();
            target.addAll(out);
            def.cols = cols;
            def.rows = rows;
            def.templateId = templateId.toLowerCase(Locale.ROOT);
            return null;
        }
    }

    /** Template markup → the engine's own tags: {@code <grad:a:b>x</grad>} → {@code :grad[a-b]x:},
     *  with backslashes and colons inside {@code x} escaped. Everything else passes through
     *  untouched. */
    public static String convertText(String raw) {
        if (raw == null) return "";
        Matcher m = GRAD.matcher(raw);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Backslashes are escaped before colons; the other order would double the backslash
            // just added in front of each colon. Example: "<grad:#f00:#00f>a:b</grad>" becomes
            // ":grad[#f00-#00f]a\:b:".
            String inner = m.group(3).replace("\\", "\\\\").replace(":", "\\:");
            // quoteReplacement is needed because appendReplacement treats '$' and '\' in the
            // replacement as group references and escapes.
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    ":grad[" + m.group(1).trim() + "-" + m.group(2).trim() + "]" + inner + ":"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static Integer parseArgb(String s) {
        if (s == null || s.isBlank()) return null;
        String h = s.trim();
        if (h.startsWith("#")) h = h.substring(1);
        try {
            if (h.length() == 6) return 0xFF000000 | Integer.parseInt(h, 16);
            // Eight digits go through Long because values from 80000000 upward overflow
            // Integer.parseInt; the cast keeps the low 32 bits, so "80FF8800" gives alpha 0x80.
            // Six digits are made opaque: "#FF8800" becomes 0xFFFF8800. Any other length returns
            // null.
            if (h.length() == 8) return (int) Long.parseLong(h, 16);
        } catch (NumberFormatException ignored) {}
        return null;
    }

    private static String stripExt(String n) {
        int dot = n.lastIndexOf('.');
        // "dot > 0" keeps a name such as ".json" whole. "a.b.json" becomes "a.b".
        return dot > 0 ? n.substring(0, dot) : n;
    }

    private static String strOr(JsonObject o, String k, String def) {
        // JSON null, an array or object value, and a missing key all fall back to the default.
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def; } catch (Exception e) { return def; }
    }

    private static int intOr(JsonObject o, String k, int def) {
        try { return o.has(k) ? o.get(k).getAsInt() : def; } catch (Exception e) { return def; }
    }

    private static double dblOr(JsonObject o, String k, double def) {
        try { return o.has(k) ? o.get(k).getAsDouble() : def; } catch (Exception e) { return def; }
    }
}
