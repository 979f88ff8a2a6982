package com.dorsalin.advancedinteractions.commands;
import com.dorsalin.advancedinteractions.api.PlaceholderFilters;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HoloEditState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class HologramCommands {

    /** Builds the {@code which} branch that sets or clears the action stored under {@code metaKey}. */
    private static LiteralArgumentBuilder<CommandSourceStack> proximityActionNode(String which, String metaKey) {
        return Commands.m_82127_(which)
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            Holo h = holo(ctx); if (h == null) return 0;
                            h.def().meta.remove(metaKey);
                            h.save();
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("Removed the " + which + " action.")), false);
                            return 1;
                        }))
                .then(Commands.m_82129_("action", StringArgumentType.greedyString())
                        .suggests(suggestActionIds())
                        .executes(ctx -> {
                            Holo h = holo(ctx); if (h == null) return 0;
                            String action = StringArgumentType.getString(ctx, "action").trim();
                            if (!checkActionAllowed(h.src(), action)) return 0;
                            h.def().meta.put(metaKey, action);
                            h.save();
                            String hint = h.def().meta.containsKey("proximity.radius")
                                    ? "" : " Set a radius with /aholo <id> proximity radius <blocks>.";
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("On " + which + ": " + action + "." + hint)), false);
                            return 1;
                        }));
    }

    /** Formats a number, dropping the fractional part when it is whole. */
    private static String trimNumber(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    private static SuggestionProvider<CommandSourceStack> suggestAttachModes() {
        return (c, b) -> {
            for (String m : new String[]{"front", "above"})
                if (m.startsWith(b.getRemainingLowerCase())) b.suggest(m);
            return b.buildFuture();
        };
    }

    /**
     * Normalises the attach position to one of: {@code front}, {@code above}. Null +
     * message on anything else.
     */
    private static String attachMode(CommandSourceStack src, String raw) {
        String m = raw == null ? "" : raw.toLowerCase(Locale.ROOT).trim();
        if (!m.equals("front") && !m.equals("above")) {
            src.m_81352_(Component.m_237113_("Position must be 'front' or 'above'. Fine-tune with /aholo <id> attach offset <right> <up> <forward>."));
            return null;
        }
        return m;
    }

    /** Anchors the hologram to the target player in the given mode, resetting its offsets. */
    private static int attachTo(CommandContext<CommandSourceStack> ctx, ServerPlayer target,
                                boolean privateView, String rawMode) {
        Holo h = holo(ctx); if (h == null) return 0;
        String mode = attachMode(h.src(), rawMode);
        if (mode == null) return 0;
        HologramDef def = h.def();
        def.anchor = HologramDef.AnchorType.ENTITY;
        def.anchorEntity = target.m_20148_();
        def.privateToEntity = privateView;
        def.offX = 0; def.offY = 0; def.offZ = 0;
        def.billboard = true;
        def.meta.put("attach.mode", mode);
        h.save();
        h.src().m_288197_(Mc.lazy(Component.m_237113_((privateView ? "Attached to " : "Publicly attached to ")
                + target.m_36316_().getName() + ", " + describeAttach(def) + ".")), false);
        return 1;
    }

    /** Checks that the hologram is anchored to an entity, reporting an error otherwise. */
    private static boolean isAttached(Holo h) {
        if (h.def().anchor == HologramDef.AnchorType.ENTITY && h.def().anchorEntity != null) return true;
        h.src().m_81352_(Component.m_237113_("'" + h.def().alias + "' is not attached to a player. "
                + "Use /aholo <id> attach self|player <name> [front|above]."));
        return false;
    }

    /** Human description of where an attached hologram renders, for attach confirmations. */
    private static String describeAttach(HologramDef def) {
        String mode = def.meta.getOrDefault("attach.mode", "");
        String base = switch (mode) {
            case "front" -> "in front of the player";
            case "above" -> "above the player's head";
            default -> "at a fixed offset from the player's feet";
        };
        if (def.offX != 0 || def.offY != 0 || def.offZ != 0)
            base += String.format(Locale.ROOT, ", shifted right %.2f, up %.2f, forward %.2f", def.offX, def.offY, def.offZ);
        return base;
    }

    private static SuggestionProvider<CommandSourceStack> suggestTemplates() {
        return (c, b) -> {
            for (String t : TemplateManager.ids())
                if (t.startsWith(b.getRemainingLowerCase())) b.suggest(t);
            return b.buildFuture();
        };
    }

    /** Saves the hologram as a template, optionally replacing an existing one. */
    private static int saveTemplate(CommandContext<CommandSourceStack> ctx, boolean replace, String description) {
        Holo h = holo(ctx); if (h == null) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        String author = h.p() == null ? "server" : h.p().m_36316_().getName();
        String err = TemplateManager.save(h.def(), name, author, description, replace);
        if (err != null) { h.src().m_81352_(Component.m_237113_(err)); return 0; }
        h.src().m_288197_(Mc.lazy(Component.m_237113_("Saved '" + h.def().alias
                + "' as template '" + name.toLowerCase(Locale.ROOT) + "'. "
                + "Apply it with /aholo <id> template apply " + name.toLowerCase(Locale.ROOT)
                + "; share it by copying config/advancedinteractions/templates/"
                + name.toLowerCase(Locale.ROOT) + ".json.")), false);
        return 1;
    }

    private static int listNamespaces(CommandSourceStack src) {
        ArrayList<String> names = new ArrayList<>(Placeholders.namespaces());
        Collections.sort(names);
        src.m_288197_(Mc.lazy(Component.m_237113_("§6Placeholder namespaces §7(/aholo placeholders <namespace>):")), false);
        for (String ns : names) {
            int n = Placeholders.describe(ns).size();
            src.m_288197_(Mc.lazy(Component.m_237113_(" §e" + ns + " §7" + (n > 0 ? n + " keys" : "(keys not documented)"))), false);
        }
        src.m_288197_(Mc.lazy(Component.m_237113_("§7Syntax: {ns.key}, {ns.key:args}, {ns.key|filter:arg}. Filters: /aholo placeholders filters")), false);
        return names.size();
    }

    private static int listKeys(CommandSourceStack src, String namespace) {
        String ns = namespace.toLowerCase(Locale.ROOT);
        if (Placeholders.get(ns).isEmpty()) {
            src.m_81352_(Component.m_237113_("No placeholder namespace '" + ns + "'."));
            return 0;
        }
        Map<String, String> keys = Placeholders.describe(ns);
        src.m_288197_(Mc.lazy(Component.m_237113_("§6{" + ns + ".*}"
                + (keys.isEmpty() ? " §7- this provider doesn't list its keys" : ":"))), false);
        keys.forEach((k, desc) -> src.m_288197_(Mc.lazy(Component.m_237113_(" §e{" + ns + "." + k + "} §7" + desc)), false));
        return Math.max(1, keys.size());
    }

    private static int listFilters(CommandSourceStack src) {
        Map<String, String> filters = PlaceholderFilters.describe();
        src.m_288197_(Mc.lazy(Component.m_237113_("§6Filters §7- chain after '|': {player.health|round|default:?}")), false);
        filters.forEach((k, desc) -> src.m_288197_(Mc.lazy(Component.m_237113_(" §e|" + k + " §7" + desc)), false));
        return filters.size();
    }

    private static int parsePlaceholders(CommandSourceStack src, HologramDef def, String text) {
        Placeholders.PHContext ph = new Placeholders.PHContext(src.m_81372_(), src.m_230896_(), def);
        String out = Placeholders.apply(colorize(text), ph);
        src.m_288197_(Mc.lazy(Component.m_237113_("§7» §r" + out)), false);
        return 1;
    }

    /** Alternative root command names. */
    private static final String[] ALIASES = {"holo", "ah"};

    private static int spawnDemo(CommandContext<CommandSourceStack> ctx, String requestedName) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);

        String alias = requestedName;
        if (alias == null || alias.isBlank()) {
            alias = "showcase";
            int n = 2;
            while (data.isAliasTaken(alias, null)) alias = "showcase" + (n++);
        } else if (data.isAliasTaken(alias, null)) {
            src.m_81352_(Component.m_237113_("A hologram named '" + alias + "' already exists here."));
            return 0;
        }

        HologramDef def = DemoPanel.build(alias, p == null ? null : p.m_20148_());

        Vec3 pos;
        if (p != null) {
            // Flat look direction: spawning "4 blocks ahead" shouldn't depend on the pitch
            // when the player is staring at the floor.
            Vec3 look = p.m_20154_();
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            if (flat.m_82556_() < 1.0e-4) flat = new Vec3(0, 0, 1);
            pos = p.m_20182_().m_82549_(flat.m_82541_().m_82490_(4.0)).m_82520_(0, 2.2, 0);
        } else {
            pos = src.m_81371_().m_82520_(0, 2.2, 0);
        }
        def.x = pos.f_82479_; def.y = pos.f_82480_; def.z = pos.f_82481_;
        def.dim = lvl.m_46472_();

        data.put(def);
        data.m_77762_();
        broadcast(lvl, data);

        src.m_288197_(Mc.lazy(Component.m_237113_("Spawned showcase panel '" + alias + "' (12 pages, a menu, staff/vip/owner views).")), false);
        src.m_288197_(Mc.lazy(Component.m_237113_("Every button does something: earn coins, buy bread, post a note, link a chest... Hover for tips. "
                + "Preview roles with /aholo " + alias + " view switch staff|vip|owner|clear. Remove with /aholo delete " + alias + ".")), false);
        return 1;
    }

    /** Resolved target of a target-style command: the hologram being operated on. */
    private record Holo(CommandSourceStack src, ServerPlayer p, ServerLevel lvl,
                        HologramSavedData data, HologramDef def) {
        void save() {
            data.put(def);
            data.m_77762_();
            broadcast(lvl, data);
        }
    }

    /**
     * Resolves the hologram named by the optional {@code target} argument, reporting an
     * error when none is found.
     */
    private static Holo holo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        String token;
        try { token = StringArgumentType.getString(ctx, "target"); }
        catch (Exception e) { token = null; }
        HologramDef def = resolve(token, src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return null; }
        return new Holo(src, src.m_230896_(), lvl, data, def);
    }

    /** Suggests the ids of the widgets in the list the source player is editing. */
    private static SuggestionProvider<CommandSourceStack> suggestAnyWidgetIds() {
        return (ctx, builder) -> {
            CommandSourceStack src = ctx.getSource();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);
            String target;
            try { target = StringArgumentType.getString(ctx, "target"); }
            catch (Exception e) { return builder.buildFuture(); }
            HologramDef def = resolve(target, src, lvl, data);
            if (def == null) return builder.buildFuture();
            String rem = builder.getRemainingLowerCase();
            for (PanelWidget w : editList(def, src.m_230896_())) {
                if (w.id() != null && w.id().toLowerCase(Locale.ROOT).startsWith(rem)) builder.suggest(w.id());
            }
            return builder.buildFuture();
        };
    }

    /**
     * Menu-alias completer — suggests only the menu aliases the hologram defines (plus
     * {@code main} when {@code includeMain}).
     */
    private static SuggestionProvider<CommandSourceStack> suggestMenus(boolean includeMain) {
        return (ctx, builder) -> {
            CommandSourceStack src = ctx.getSource();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);
            String target;
            try { target = StringArgumentType.getString(ctx, "target"); }
            catch (Exception e) { return builder.buildFuture(); }
            HologramDef def = resolve(target, src, lvl, data);
            if (def == null) return builder.buildFuture();
            String rem = builder.getRemainingLowerCase();
            if (includeMain && "main".startsWith(rem)) builder.suggest("main");
            if (def.menus != null) for (String m : def.menus.keySet())
                if (m.startsWith(rem)) builder.suggest(m);
            return builder.buildFuture();
        };
    }

    /** Sets a widget's visibility condition, or clears it when {@code expr} is null or blank. */
    private static int setWidgetCondition(CommandContext<CommandSourceStack> ctx, String expr) {
        Holo h = holo(ctx); if (h == null) return 0;
        PanelWidget w = findAnywhere(h.def(), h.p(), StringArgumentType.getString(ctx, "id"));
        if (w == null) { h.src().m_81352_(Component.m_237113_("Widget not found.")); return 0; }
        w.setCondition(expr);
        h.save();
        h.src().m_288197_(Mc.lazy(Component.m_237113_(
                expr == null || expr.isBlank() ? "Condition cleared: " + w.id()
                        : "Condition set: " + w.id() + " visibleIf " + expr)), false);
        return 1;
    }

    /** Button colour from a named colour or from {@code <r> <g> <b>} arguments. */
    private static int setButtonColor(CommandContext<CommandSourceStack> ctx, String which, boolean named) {
        // Optional 'opacity' percent. Absent = keep fully opaque.
        int a = 255;
        try { a = percentToAlpha(IntegerArgumentType.getInteger(ctx, "opacity")); } catch (IllegalArgumentException ignored) {}

        int argb;
        if (named) {
            int rgb = namedRgb(StringArgumentType.getString(ctx, "color"));
            if (rgb < 0) { ctx.getSource().m_81352_(Component.m_237113_(
                    "Unknown color. Try: green/blue/yellow/red/orange/purple/pink/white/gray/black")); return 0; }
            argb = (a << 24) | rgb;
        } else {
            argb = argb(a, IntegerArgumentType.getInteger(ctx, "r"),
                    IntegerArgumentType.getInteger(ctx, "g"),
                    IntegerArgumentType.getInteger(ctx, "b"));
        }
        return setButtonColorRaw(ctx, which, argb, which.equals("hover") ? "Hover colour set" : "Button colour set");
    }

    private static int setButtonColorRaw(CommandContext<CommandSourceStack> ctx, String which, int argb, String msg) {
        Holo h = holo(ctx); if (h == null) return 0;
        if (find(h.def(), h.p(), StringArgumentType.getString(ctx, "id")) instanceof ButtonWidget bw) {
            if (which.equals("hover")) bw.setColorHover(argb); else bw.setColor(argb);
            h.save();
            h.src().m_288197_(Mc.lazy(Component.m_237113_(msg + ": " + bw.id())), false);
            return 1;
        }
        h.src().m_81352_(Component.m_237113_("Button not found."));
        return 0;
    }

    /** Creates an empty role view and switches the editing session onto it. */
    private static int viewAdd(CommandContext<CommandSourceStack> ctx, String viewIdRaw) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        String vid = (viewIdRaw == null ? "" : viewIdRaw).toLowerCase(Locale.ROOT).trim();
        if (vid.isEmpty() || vid.equals("public") || vid.equals("main")) {
            src.m_81352_(Component.m_237113_("Choose a non-public view id (e.g. owner, staff)."));
            return 0;
        }
        if (def.views == null) def.views = new HashMap<>();
        if (def.views.containsKey(vid)) { src.m_81352_(Component.m_237113_("View already exists: " + vid)); return 0; }
        def.views.put(vid, new ArrayList<>());
        HoloEditState.setView(p, def, vid);
        data.put(def); data.m_77762_();
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Created view '" + vid + "' and set it as editing view.")), false);
        return 1;
    }

    private static int viewCreateFrom(CommandContext<CommandSourceStack> ctx, String toRaw, String fromRaw) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        String to = (toRaw == null ? "" : toRaw).toLowerCase(Locale.ROOT).trim();
        String from = (fromRaw == null ? "" : fromRaw).toLowerCase(Locale.ROOT).trim();
        if (to.isEmpty() || to.equals("public") || to.equals("main")) {
            src.m_81352_(Component.m_237113_("Choose a non-public view id (e.g. owner, staff)."));
            return 0;
        }
        if (def.views == null) def.views = new HashMap<>();
        if (def.views.containsKey(to)) { src.m_81352_(Component.m_237113_("View already exists: " + to)); return 0; }

        // Source layout: 'public'/'main' both mean the main widget list.
        List<PanelWidget> srcWidgets = (from.equals("public") || from.equals("main"))
                ? def.widgets : (def.views == null ? null : def.views.get(from));
        if (srcWidgets == null) { src.m_81352_(Component.m_237113_("No such source view: " + from)); return 0; }

        def.views.put(to, HologramDef.deepCopyWidgets(srcWidgets));
        // Copy the source view's pages as well, if it has any.
        if (def.viewPages != null && def.viewPages.containsKey(from)) {
            List<List<PanelWidget>> copied = new ArrayList<>();
            for (List<PanelWidget> pg : def.viewPages.get(from)) copied.add(HologramDef.deepCopyWidgets(pg));
            def.viewPages.put(to, copied);
        }
        HoloEditState.setView(p, def, to);
        data.put(def); data.m_77762_();
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Created view '" + to + "' from '" + from + "' and set it as editing view.")), false);
        return 1;
    }

}
