package com.dorsalin.advancedinteractions.commands;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class HologramCommands {

    private static int pageLockOp(CommandContext<CommandSourceStack> ctx, int pageNumber1, int op) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        int idx0 = Math.max(0, pageNumber1 - 1);
        if (idx0 >= def.pageCount()) {
            src.m_81352_(Component.m_237113_("Page does not exist."));
            return 0;
        }

        HologramDef.PageLock lock = def.getPageLock(idx0);
        if (lock == null) lock = new HologramDef.PageLock();
        lock.opLevel = op;
        def.setPageLock(idx0, lock);

        data.put(def);
        broadcast(lvl, data);

        src.m_288197_(Mc.lazy(Component.m_237113_("Page " + pageNumber1 + " lock op set to: " + op)), false);
        if (p != null) com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync.syncOne(p, def);
        return 1;
    }

    private static int pageLockClear(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        int idx0 = Math.max(0, pageNumber1 - 1);
        if (idx0 >= def.pageCount()) {
            src.m_81352_(Component.m_237113_("Page does not exist."));
            return 0;
        }

        def.clearPageLock(idx0);

        data.put(def);
        broadcast(lvl, data);

        src.m_288197_(Mc.lazy(Component.m_237113_("Cleared lock on page " + pageNumber1)), false);
        if (p != null) com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync.syncOne(p, def);
        return 1;
    }

    private static int moveWidget(CommandContext<CommandSourceStack> ctx, String expectedKind) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        PanelWidget wgt = find(def, p, StringArgumentType.getString(ctx, "id"));
        if (wgt == null || !expectedKind.equalsIgnoreCase(wgt.kind())) {
            src.m_81352_(Component.m_237113_(expectedKind.substring(0, 1).toUpperCase(Locale.ROOT) + expectedKind.substring(1) + " not found."));
            return 0;
        }

        wgt.setPos(DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"));

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Moved: " + wgt.id())), false);
        return 1;
    }

    private static int rotateWidget(CommandContext<CommandSourceStack> ctx, String expectedKind) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        PanelWidget wgt = find(def, p, StringArgumentType.getString(ctx, "id"));
        if (wgt == null || !expectedKind.equalsIgnoreCase(wgt.kind())) {
            src.m_81352_(Component.m_237113_(expectedKind.substring(0, 1).toUpperCase(Locale.ROOT) + expectedKind.substring(1) + " not found."));
            return 0;
        }

        float deg = normalizeDeg((float) DoubleArgumentType.getDouble(ctx, "degrees"));
        wgt.setRotation(deg);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Rotated: " + wgt.id() + " -> " + deg + "\u00b0")), false);
        return 1;
    }

    private static enum VisibilityOp {
        HIDE_FROM, SHOW_TO, SHOW_ONLY, CLEAR
    }

    private static int setWidgetVisibility(CommandContext<CommandSourceStack> ctx, String expectedKind, VisibilityOp op) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        String wid = StringArgumentType.getString(ctx, "id");
        if (wid == null || wid.isBlank()) {
            src.m_81352_(Component.m_237113_("Invalid widget id."));
            return 0;
        }

        String v = "";
        if (op != VisibilityOp.CLEAR) {
            String view = StringArgumentType.getString(ctx, "view");
            if (view == null || view.isBlank()) {
                src.m_81352_(Component.m_237113_("Invalid view."));
                return 0;
            }
            v = view.toLowerCase(Locale.ROOT).trim();
            if (v.isEmpty()) {
                src.m_81352_(Component.m_237113_("Invalid view."));
                return 0;
            }
        }

        PanelWidget w = find(def, p, wid);

        boolean kindOk = switch (expectedKind) {
            case "text" -> (w instanceof com.dorsalin.advancedinteractions.panel.TextWidget);
            case "button" -> (w instanceof com.dorsalin.advancedinteractions.panel.ButtonWidget);
            case "shape" -> (w instanceof com.dorsalin.advancedinteractions.panel.ShapeWidget);
            default -> false;
        };

        if (!kindOk) {
            src.m_81352_(Component.m_237113_(expectedKind + " not found."));
            return 0;
        }

        if (def.viewHiddenWidgets == null) def.viewHiddenWidgets = new java.util.HashMap<>();
        if (def.widgetOnlyView == null) def.widgetOnlyView = new java.util.HashMap<>();
        if (def.widgetShowToViews == null) def.widgetShowToViews = new java.util.HashMap<>();

        switch (op) {
            case HIDE_FROM -> {
                def.viewHiddenWidgets
                        .computeIfAbsent(v, k -> new java.util.HashSet<>())
                        .add(wid);

                java.util.Set<String> showTo = def.widgetShowToViews.get(wid);
                if (showTo != null) {
                    showTo.remove(v);
                    if (showTo.isEmpty()) def.widgetShowToViews.remove(wid);
                }
            }
            case SHOW_TO -> {
                java.util.Set<String> set = def.viewHiddenWidgets.get(v);
                if (set != null) {
                    set.remove(wid);
                    if (set.isEmpty()) def.viewHiddenWidgets.remove(v);
                }

                def.widgetShowToViews
                        .computeIfAbsent(wid, k -> new java.util.HashSet<>())
                        .add(v);

                String only = def.widgetOnlyView.get(wid);
                if (only != null && !only.isBlank()) {
                    String ov = only.toLowerCase(Locale.ROOT).trim();
                    if (!ov.equals(v)) def.widgetOnlyView.remove(wid);
                }
            }
            case SHOW_ONLY -> {
                def.widgetOnlyView.put(wid, v);

                def.widgetShowToViews.remove(wid);

                for (var e : new java.util.ArrayList<>(def.viewHiddenWidgets.entrySet())) {
                    if (e.getValue() == null) continue;
                    e.getValue().remove(wid);
                    if (e.getValue().isEmpty()) def.viewHiddenWidgets.remove(e.getKey());
                }
            }
            case CLEAR -> {
                def.widgetOnlyView.remove(wid);
                def.widgetShowToViews.remove(wid);

                for (var e : new java.util.ArrayList<>(def.viewHiddenWidgets.entrySet())) {
                    if (e.getValue() == null) continue;
                    e.getValue().remove(wid);
                    if (e.getValue().isEmpty()) def.viewHiddenWidgets.remove(e.getKey());
                }
            }
        }

        data.put(def);
        data.m_77762_();
        broadcast(lvl, data);

        String msg = switch (op) {
            case HIDE_FROM -> "Hid '" + wid + "' from view '" + v + "'.";
            case SHOW_TO -> "Showed '" + wid + "' to view '" + v + "'.";
            case SHOW_ONLY -> "'" + wid + "' now only shows in view '" + v + "'.";
            case CLEAR -> "Cleared visibility rules for '" + wid + "'.";
        };

        src.m_288197_(Mc.lazy(Component.m_237113_(msg)), false);
        return 1;
    }

    private static int removeWidget(CommandContext<CommandSourceStack> ctx, String kind) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");

        boolean removed = editList(def, p).removeIf(w -> id.equalsIgnoreCase(w.id()) && kind.equalsIgnoreCase(w.kind()));
        if (!removed) {
            src.m_81352_(Component.m_237113_(kind + " not found."));
            return 0;
        }

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Removed: " + id)), false);
        return 1;
    }

    private static int listWidgets(CommandContext<CommandSourceStack> ctx, String kind) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        src.m_288197_(Mc.lazy(Component.m_237113_(kind.toUpperCase(Locale.ROOT) + " widgets:")), false);

        int c = 0;
        for (PanelWidget w : editList(def, p)) {
            if (!kind.equalsIgnoreCase(w.kind())) continue;
            c++;

            if (w instanceof ShapeWidget sw) {
                src.m_288197_(Mc.lazy(Component.m_237113_(
                        "- " + sw.id() + " (" + sw.type().name().toLowerCase(Locale.ROOT) + ") @ (" +
                                (int) sw.x() + "," + (int) sw.y() + ") size=" + (int) sw.w() + "x" + (int) sw.h()
                )), false);
            } else {
                src.m_288197_(Mc.lazy(Component.m_237113_("- " + w.id() + " @ (" + (int) w.x() + "," + (int) w.y() + ")")), false);
            }
        }

        if (c == 0) src.m_288197_(Mc.lazy(Component.m_237113_("(none)")), false);
        return 1;
    }

    private static int addShape(CommandContext<CommandSourceStack> ctx, boolean hasNamedColor) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        String id = StringArgumentType.getString(ctx, "id");
        if (find(def, p, id) != null) {
            src.m_81352_(Component.m_237113_("That id already exists."));
            return 0;
        }

        String typeStr = StringArgumentType.getString(ctx, "type").toLowerCase(Locale.ROOT);
        ShapeWidget.Type type = ShapeWidget.Type.from(typeStr);
        if (type == null) {
            src.m_81352_(Component.m_237113_("type must be a valid shape (e.g. rect, rrect, line, triangle, arrow, route_shield, interstate_shield)"));
            return 0;
        }

        int fill = -1;
        if (hasNamedColor) {
            int rgb = namedRgb(StringArgumentType.getString(ctx, "color"));
            if (rgb < 0) {
                src.m_81352_(Component.m_237113_("Unknown color."));
                return 0;
            }
            fill = 0xFF000000 | rgb;
        }

        ShapeWidget sw = new ShapeWidget(id, type);
        sw.setFill(fill);

        editList(def, p).add(sw);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Shape added: " + id + " (" + typeStr + ")")), false);
        return 1;
    }

    private static int addShapeRgb(CommandContext<CommandSourceStack> ctx, boolean hasOpacity) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        String id = StringArgumentType.getString(ctx, "id");
        if (find(def, p, id) != null) {
            src.m_81352_(Component.m_237113_("That id already exists."));
            return 0;
        }

        String typeStr = StringArgumentType.getString(ctx, "type").toLowerCase(Locale.ROOT);
        ShapeWidget.Type type = ShapeWidget.Type.from(typeStr);
        if (type == null) {
            src.m_81352_(Component.m_237113_("type must be a valid shape (e.g. rect, rrect, line, triangle, arrow, route_shield, interstate_shield)"));
            return 0;
        }

        int r = IntegerArgumentType.getInteger(ctx, "r");
        int g = IntegerArgumentType.getInteger(ctx, "g");
        int b = IntegerArgumentType.getInteger(ctx, "b");

        int a = 255;
        if (hasOpacity) {
            a = percentToAlpha(IntegerArgumentType.getInteger(ctx, "opacity"));
        }

        ShapeWidget sw = new ShapeWidget(id, type);
        sw.setFill(argb(a, r, g, b));

        editList(def, p).add(sw);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Shape added: " + id + " (" + typeStr + ")")), false);
        return 1;
    }

    private static int setShapeColor(CommandContext<CommandSourceStack> ctx, boolean named) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();

        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) {
            src.m_81352_(Component.m_237113_("Target not found."));
            return 0;
        }

        PanelWidget w = find(def, p, StringArgumentType.getString(ctx, "id"));
        if (!(w instanceof ShapeWidget sw)) {
            src.m_81352_(Component.m_237113_("Shape not found."));
            return 0;
        }

        int a = 255;
        try {
            if (ctx.getInput().contains(" opacity ") || ctx.getInput().matches(".*\\s\\d{1,3}\\s*$")) {
                if (ctx.getNodes().stream().anyMatch(n -> "opacity".equals(n.getNode().getName()))) {
                    a = percentToAlpha(IntegerArgumentType.getInteger(ctx, "opacity"));
                }
            }
        } catch (Exception ignored) {}

        if (named) {
            int rgb = namedRgb(StringArgumentType.getString(ctx, "color"));
            if (rgb < 0) {
                src.m_81352_(Component.m_237113_("Unknown color."));
                return 0;
            }
            sw.setFill((a << 24) | rgb);
        } else {
            int r = IntegerArgumentType.getInteger(ctx, "r");
            int g = IntegerArgumentType.getInteger(ctx, "g");
            int b = IntegerArgumentType.getInteger(ctx, "b");
            sw.setFill(argb(a, r, g, b));
        }

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Shape color set: " + sw.id())), false);
        return 1;
    }

}
