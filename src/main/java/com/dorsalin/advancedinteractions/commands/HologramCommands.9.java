package com.dorsalin.advancedinteractions.commands;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HoloEditState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.util.TextFmt;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class HologramCommands {
private static int setShapeBorder(CommandContext<CommandSourceStack> ctx, boolean named, boolean hasOpacity) {
        var src = ctx.getSource();
        var p = src.m_230896_();
        var lvl = src.m_81372_();
        var data = HologramSavedData.get(lvl);

        String target = StringArgumentType.getString(ctx, "target");
        var def = resolve(target, src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        PanelWidget w = find(def, p, StringArgumentType.getString(ctx, "id"));
        if (!(w instanceof ShapeWidget sw)) { src.m_81352_(Component.m_237113_("Shape not found.")); return 0; }

        double width = DoubleArgumentType.getDouble(ctx, "width");
        int alpha = hasOpacity ? percentToAlpha(IntegerArgumentType.getInteger(ctx, "opacity")) : 255;

        int argb;
        if (named) {
            int rgb = namedRgb(StringArgumentType.getString(ctx, "color"));
            if (rgb < 0) { src.m_81352_(Component.m_237113_("Unknown color.")); return 0; }
            argb = (alpha << 24) | rgb;
        } else {
            int r = IntegerArgumentType.getInteger(ctx, "r");
            int gg = IntegerArgumentType.getInteger(ctx, "g");
            int b = IntegerArgumentType.getInteger(ctx, "b");
            argb = argb(alpha, r, gg, b);
        }

        sw.setBorder(argb, width);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Shape border set: " + sw.id())), false);
        return 1;
    }

    private static int duplicateHolo(CommandContext<CommandSourceStack> ctx, String explicitNewName) {
        var src = ctx.getSource();
        src.m_230896_();
        var lvl = src.m_81372_();
        var data = HologramSavedData.get(lvl);

        String sourceToken = StringArgumentType.getString(ctx, "source");
        HologramDef sourceDef = resolve(sourceToken, src, lvl, data);
        if (sourceDef == null) {
            src.m_81352_(Component.m_237113_("Source hologram not found."));
            return 0;
        }

        // Decide new alias
        String newName = (explicitNewName == null || explicitNewName.isBlank())
                ? nextDuplicateName(sourceDef.alias, sourceDef.id, data)
                : explicitNewName;

        // Guard duplicates by alias
        if (data.byAlias(newName) != null) {
            src.m_81352_(Component.m_237113_("A hologram named '" + newName + "' already exists."));
            return 0;
        }

        // Deep-copy WITH a fresh UUID
        CompoundTag tag = sourceDef.save();
        tag.m_128362_("id", UUID.randomUUID());
        tag.m_128359_("alias", newName);

        HologramDef copy = HologramDef.load(tag);
        copy.alias = newName;

        // Insert & broadcast
        data.put(copy);
        broadcast(lvl, data);

        String srcName = (sourceDef.alias == null || sourceDef.alias.isBlank())
                ? sourceDef.id.toString()
                : sourceDef.alias;
        src.m_288197_(Mc.lazy(Component.m_237113_("Duplicated '" + srcName + "' -> '" + newName + "'")), false);
        return 1;
    }

    private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$");
    private static final int DEFAULT_BG = 0x22000000;

    private static String nextDuplicateName(String baseAlias, UUID baseId, HologramSavedData data) {
        String base = (baseAlias != null && !baseAlias.isBlank()) ? baseAlias : ("holo" + baseId.toString().substring(0,4));
        String prefix = base;
        int next = 1;
        int width = 0;

        Matcher m = TRAILING_NUMBER.matcher(base);
        if (m.matches()) {
            prefix = m.group(1);
            String digits = m.group(2);
            width = digits.length();
            try {
                next = Integer.parseInt(digits) + 1;
            } catch (NumberFormatException ignored) {
                next = 1;
            }
        }

        String candidate = prefix + formatNum(next, width);
        while (data.byAlias(candidate) != null) {
            next++;
            candidate = prefix + formatNum(next, width);
        }
        return candidate;
    }

    private static String formatNum(int n, int width) {
        if (width <= 1) return Integer.toString(n);
        return String.format(Locale.ROOT, "%0" + width + "d", n);
    }

    private static HologramDef resolve(String token, CommandSourceStack src, ServerLevel lvl, HologramSavedData data) {
        if (token == null) return null;

        if ("@nearest".equalsIgnoreCase(token)) {
            return data.nearestTo(lvl, src.m_81371_(), 32.0);
        }

        // Try alias first
        HologramDef found = data.byAlias(token);
        if (found != null) return found;

        // Then try UUID format
        try {
            return data.byId(UUID.fromString(token));
        } catch (Exception ignored) {
            // Not a valid UUID
        }

        return null;
    }

    private static HologramDef resolve(String token, ServerPlayer p, ServerLevel lvl, HologramSavedData data) {
        if ("@nearest".equalsIgnoreCase(token)) return data.nearestTo(lvl, p.m_20182_(), 32.0);
        // Try alias first
        HologramDef found = data.byAlias(token);
        if (found != null) return found;

        // Then try UUID format
        try {
            return data.byId(UUID.fromString(token));
        } catch (Exception ignored) {
            // Not a valid UUID
        }

        return null;
    }

    /* -------------------- Panel background -------------------- */

    private static int setPanelBg(CommandSourceStack src, String target, int argb) {
        ServerLevel lvl = src.m_81372_();
        src.m_230896_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(target, src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        if (def.panelStyle == null) def.panelStyle = new PanelStyle();
        def.panelStyle.bg = argb;

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Background updated.")), false);
        return 1;
    }


    private static int argb(int a, int r, int g, int b) {
        return ((a & 255) << 24) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
    }
    /** Convert UI opacity 0..100 to ARGB alpha 0..255 */

    private static int percentToAlpha(int pct) {
        pct = clamp(pct, 0, 100);
        return (int)Math.round((pct / 100.0) * 255.0);
    }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    private static int namedRgb(String name) {
        if (name == null) return -1;
        String n = name.toLowerCase(Locale.ROOT);
        return switch (n) {
            case "black"  -> 0x000000;
            case "gray","grey" -> 0x808080;
            case "white"  -> 0xFFFFFF;
            case "red"    -> 0xFF3333;
            case "green"  -> 0x33FF66;
            case "blue"   -> 0x3399FF;
            case "yellow" -> 0xFFD633;
            case "orange" -> 0xFF9933;
            case "purple" -> 0xB366FF;
            case "pink"   -> 0xFF66CC;
            default -> -1;
        };
    }
    private static int setPanelBrightness(CommandSourceStack src, String target, float brightness) {
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(target, src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        if (def.panelStyle == null) def.panelStyle = new PanelStyle();
        if (brightness < 0) brightness = 0;
        if (brightness > 2) brightness = 2;
        def.panelStyle.brightness = brightness;

        data.put(def);
        broadcast(lvl, data);
        int pct = Math.round(brightness * 100.0f);
        src.m_288197_(Mc.lazy(Component.m_237113_("Brightness set to " + pct + "%")), false);
        return 1;
    }
    /* -------------------- Helpers -------------------- */

    private static String colorize(String s) {
        if (s == null) return "";
        return TextFmt.mc(s);
    }

    private static void broadcast(ServerLevel lvl, HologramSavedData data) {
        // Re-sync all holograms to clients.
        C2S_RequestSync.serverPushAll(lvl.m_7654_());
    }

    private static int listHolos(CommandSourceStack src) {
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData.get(lvl);

        src.m_288197_(Mc.lazy(Component.m_237113_("Holograms:")), false);
        int c = 0;

        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(src.m_81377_())) {
            var def = loc.def();
            if (def.dim == null) {
                // fill from where found
                def.dim = loc.level().m_46472_();
            }

            c++;
            String name = (def.alias != null && !def.alias.isEmpty()) ? def.alias : def.id.toString();
            String dim = (def.dim != null) ? def.dim.m_135782_().toString() : "?";
            boolean hereDim = (def.dim == null) || def.dim.equals(lvl.m_46472_());

            String pos = String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", def.x, def.y, def.z);
            String size = def.cols + "x" + def.rows;
            String scale = String.format(Locale.ROOT, "%.2f", def.scale);

            // Tag entries outside the current dimension.
            src.m_288197_(Mc.lazy(Component.m_237113_(
                    "- " + name + " @ " + pos + " dim=" + dim + (hereDim ? "" : " (other)") +
                            " size=" + size + " scale=" + scale
            )), false);
        }

        if (c == 0) src.m_288197_(Mc.lazy(Component.m_237113_("(none)")), false);
        return 1;
    }


    private static int listHolosNear(CommandSourceStack src, int rangeBlocks) {
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);

        final Vec3 pos = src.m_81371_();
        final double r2 = (double) rangeBlocks * (double) rangeBlocks;

        record Entry(HologramDef def, double distSq) {}
        ArrayList<Entry> hits = new ArrayList<>();

        for (HologramDef def : data.all()) {
            // Only holograms in this dimension; entity-anchored ones always count
            if (def.anchor == HologramDef.AnchorType.ENTITY || def.dim == null || def.dim.equals(lvl.m_46472_())) {
                double dx = def.x - pos.f_82479_;
                double dy = def.y - pos.f_82480_;
                double dz = def.z - pos.f_82481_;
                double d2 = dx*dx + dy*dy + dz*dz;
                if (d2 <= r2) hits.add(new Entry(def, d2));
            }
        }

        hits.sort(Comparator.comparingDouble(Entry::distSq));

        src.m_288197_(Mc.lazy(Component.m_237113_("Holograms within " + rangeBlocks + " blocks:")), false);

        if (hits.isEmpty()) {
            src.m_288197_(Mc.lazy(Component.m_237113_("(none nearby)")), false);
            return 1;
        }

        int shown = 0;
        for (Entry e : hits) {
            shown++;
            HologramDef def = e.def();
            double dist = Math.sqrt(e.distSq());
            String name = (def.alias != null && !def.alias.isEmpty()) ? def.alias : def.id.toString();
            String posStr = String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", def.x, def.y, def.z);
            String extra = (def.anchor == HologramDef.AnchorType.ENTITY) ? " (entity)" : "";
            src.m_288197_(Mc.lazy(Component.m_237113_(
                    "- " + name + " @ " + posStr + " dist=" + String.format(Locale.ROOT, "%.1f", dist) + extra
            )), false);

            // Show at most 25 entries
            if (shown >= 25) {
                int more = hits.size() - shown;
                if (more > 0) src.m_288197_(Mc.lazy(Component.m_237113_("\u2026and " + more + " more")), false);
                break;
            }
        }
        return 1;
    }


    private static PanelWidget find(HologramDef def, String id) {
        if (def == null) return null;
        for (var w : def.widgetsForEdit()) {
            if (id.equalsIgnoreCase(w.id())) return w;
        }
        return null;
    }

    private static PanelWidget find(HologramDef def, ServerPlayer p, String id) {
        if (def == null || id == null) return null;
        for (var w : editList(def, p)) if (id.equalsIgnoreCase(w.id())) return w;
        return null;
    }
    private static List<PanelWidget> editList(HologramDef def, ServerPlayer p) {
        return HoloEditState.widgetsForEdit(p, def);
    }
    private static HoloEditState.Target editTarget(
            HologramDef def, ServerPlayer p) {
        return HoloEditState.get(p, def);
    }

    // Broad lookup: editor surface first, then sweep everything (incl. page variants)
    private static PanelWidget findAnywhere(HologramDef def, ServerPlayer p, String id) {
        PanelWidget w = find(def, p, id);
        if (w != null || def == null || id == null) return w;

        List<List<PanelWidget>> all = new ArrayList<>();
        all.add(def.widgets); // base
        if (def.pages != null)  all.addAll(def.pages);
        if (def.views != null)  all.addAll(def.views.values());
        if (def.menus != null)  all.addAll(def.menus.values());
        if (def.viewPages != null) for (var l : def.viewPages.values()) all.addAll(l);

        for (var list : all) {
            if (list == null) continue;
            for (PanelWidget x : list) {
                if (x != null && id.equalsIgnoreCase(x.id())) return x;
            }
        }
        return null;
    }

    /* ---------------- Anchor helpers ---------------- */

    private static String canonicalFacing(String f) {
        if (f == null) return null;
        f = f.toLowerCase(Locale.ROOT);
        return switch (f) {
            case "north", "n" -> "north";
            case "south", "s" -> "south";
            case "east",  "e" -> "east";
            case "west",  "w" -> "west";
            default -> null;
        };
    }

    private static float baseYawFromFacing(String canonFacing) {
        if (canonFacing == null) return 0f;
        return switch (canonFacing) {
            case "south" -> 0f;
            case "west"  -> 90f;
            case "north" -> 180f;
            case "east"  -> -90f;
            default -> 0f;
        };
    }

    private static float normalizeDeg(float deg) {
        float d = deg % 360f;
        if (d < 0) d += 360f;
        return d;
    }

    private static void ensureAnchorFields(HologramDef def) {
        if (def.anchorFacing != null || def.billboard) return;

        float yaw = normalizeDeg(def.fixedYawDeg);

        if (yaw >= 315f || yaw < 45f) {
            def.anchorFacing = "south";
        } else if (yaw >= 45f && yaw < 135f) {
            def.anchorFacing = "west";
        } else if (yaw >= 135f && yaw < 225f) {
            def.anchorFacing = "north";
        } else {
            def.anchorFacing = "east";
        }
    }

    /** Small helper for anchor messages */
    private static String anchorMsg(HologramDef def) {
        String canon = (def.anchorFacing == null) ? "?" : def.anchorFacing.toUpperCase(Locale.ROOT);
        return "Anchored to " + canon + " (0\u00b0), rotation " + (int) def.rotationOffsetDeg + "\u00b0";
    }
}
