package com.dorsalin.advancedinteractions.commands;

import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.util.PermUtil;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class HologramCommands {

    public static final String PRIMARY_COMMAND = "aholo";

    /** Alias of every hologram that has one. */
    private static SuggestionProvider<CommandSourceStack> suggestHologramTargets() {
        return (ctx, builder) -> {
            CommandSourceStack src = ctx.getSource();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);
            String rem = builder.getRemainingLowerCase();
            for (HologramDef d : data.all()) {
                if (d.alias == null || d.alias.isEmpty()) continue;
                String a = d.alias;
                if (a.toLowerCase(Locale.ROOT).startsWith(rem)) builder.suggest(a);
            }
            return builder.buildFuture();
        };
    }

    private static SuggestionProvider<CommandSourceStack> suggestWidgetIds(String kind) {
        return (ctx, builder) -> {
            CommandSourceStack src = ctx.getSource();
            ServerPlayer p = src.m_230896_();
            if (p == null) return builder.buildFuture();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);
            String target;
            try { target = StringArgumentType.getString(ctx, "target"); }
            catch (Exception e) { return builder.buildFuture(); }
            HologramDef def = resolve(target, src, lvl, data);
            if (def == null) return builder.buildFuture();
            String rem = builder.getRemainingLowerCase();
            for (PanelWidget w : editList(def, p)) {
                boolean ok = switch (kind) {
                    case "text" -> w instanceof TextWidget;
                    case "button" -> w instanceof ButtonWidget;
                    case "shape" -> w instanceof ShapeWidget;
                    default -> false;
                };
                if (!ok) continue;
                String id = w.id();
                if (id == null) continue;
                if (id.toLowerCase(Locale.ROOT).startsWith(rem)) builder.suggest(id);
            }
            return builder.buildFuture();
        };
    }

    private static SuggestionProvider<CommandSourceStack> suggestViewIds() {
        return (ctx, builder) -> {
            CommandSourceStack src = ctx.getSource();
            ServerPlayer p = src.m_230896_();
            if (p == null) return builder.buildFuture();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);
            String target;
            try { target = StringArgumentType.getString(ctx, "target"); }
            catch (Exception e) { return builder.buildFuture(); }
            HologramDef def = resolve(target, src, lvl, data);
            if (def == null) return builder.buildFuture();
            String rem = builder.getRemainingLowerCase();
            // "public" is offered alongside the hologram's own views
            if ("public".startsWith(rem)) builder.suggest("public");
            if (def.views != null) {
                for (java.util.Iterator<String> it = def.views.keySet().iterator(); it.hasNext(); ) {
                    String v = it.next();
                    if (v == null || v.isBlank()) continue;
                    String low = v.toLowerCase(Locale.ROOT);
                    if (low.startsWith(rem)) builder.suggest(low);
                }
            }
            return builder.buildFuture();
        };
    }

    /**
     * Suggestions for an action field: registered action ids, the {@code cmd:}, {@code player:} and
     * (for sources allowed to use them) {@code console:} prefixes, the built-in {@code advholo:} helpers
     * and the {@code prefix:} stubs of the other action namespaces.
     */
    private static SuggestionProvider<CommandSourceStack> suggestActionIds() {
        return (ctx, builder) -> {
            String rem = builder.getRemainingLowerCase();
            for (String id : ActionRegistry.ids()) {
                if (id == null) continue;
                if (id.toLowerCase(Locale.ROOT).startsWith(rem)) builder.suggest(id);
            }
            if ("cmd:".startsWith(rem)) builder.suggest("cmd:");
            if ("player:".startsWith(rem)) builder.suggest("player:");
            // Only advertise console: to sources who can actually use console actions.
            if ("console:".startsWith(rem) && mayUseConsoleActions(ctx.getSource())) {
                builder.suggest("console:");
            }
            // Built-in page and menu helper actions.
            String[] helpers = {
                "advholo:page_next",
                "advholo:page_prev",
                "advholo:page_set?page=",
                "advholo:menu_open?name=",
                "advholo:menu_toggle?name=",
                "advholo:menu_close"
            };
            for (String h : helpers) {
                if (h.startsWith(rem)) builder.suggest(h);
            }
            for (String pfx : Actions.prefixes()) {
                String s2 = pfx + ":";
                if (pfx.equals("advholo")) continue;
                if (s2.startsWith(rem)) builder.suggest(s2);
            }
            return builder.buildFuture();
        };
    }

    private static boolean mayUseConsoleActions(CommandSourceStack src) {
        // Op level 4 may always use console actions.
        if (src.m_6761_(4)) return true;
        ServerPlayer p = src.m_230896_();
        return p != null && PermUtil.hasPermission(p, "advancedinteractions.action.console");
    }

    /**
     * Console-level actions need op level 4 or the console-action permission, and may only use safe
     * placeholder tokens. Returns false and sends an explanatory message if the action is not allowed.
     */
    private static boolean checkActionAllowed(CommandSourceStack src, String action) {
        if (!ActionRegistry.isConsoleAction(action)) return true;
        if (!mayUseConsoleActions(src)) {
            src.m_81352_(Component.m_237113_("Console actions need op level 4 or the permission "
                    + "advancedinteractions.action.console"
                    + ". Use cmd: to run as the clicking player."));
            return false;
        }
        // Reject placeholder tokens that are not safe to expand in a console action.
        String bad = ActionRegistry.unsafeConsoleToken(action);
        if (bad != null) {
            src.m_81352_(Component.m_237113_("Console actions can't use {" + bad
                    + "}. Allowed: player.name/uuid/x/y/z, holo.id/alias/x/y/z/dim, pos.*, world.id/name."));
            return false;
        }
        return true;
    }
}
