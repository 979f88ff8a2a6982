package com.dorsalin.advancedinteractions.commands;

import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.api.DataProviders;
import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.Flags;
import com.dorsalin.advancedinteractions.api.PlaceholderFilters;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.commands.args.RichTextArgument;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.ButtonStylePresets;
import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.hologram.HoloEditState;
import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.hologram.HoloViewState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.images.ImageStore;
import com.dorsalin.advancedinteractions.interaction.ActionLog;
import com.dorsalin.advancedinteractions.interaction.BlockLinks;
import com.dorsalin.advancedinteractions.interaction.LinkPicker;
import com.dorsalin.advancedinteractions.interaction.PerfStats;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.network.editor.ImagePackets;
import com.dorsalin.advancedinteractions.network.s2c.S2C_ForceResync;
import com.dorsalin.advancedinteractions.panel.ButtonStyle;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.Leaderboards;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.panel.WidgetAnim;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.dorsalin.advancedinteractions.util.PermUtil;
import com.dorsalin.advancedinteractions.util.TextFmt;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/** Admin command /aholo (aliases /holo, /ah) for creating, editing, and viewing holograms in the world. */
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
                // Matching ignores case, but the suggestion keeps the alias's own casing.
                if (a.toLowerCase(Locale.ROOT).startsWith(rem)) builder.suggest(a);
            }
            return builder.buildFuture();
        };
    }

    private static SuggestionProvider<CommandSourceStack> suggestWidgetIds(String kind) {
        return (ctx, builder) -> {
            CommandSourceStack src = ctx.getSource();
            ServerPlayer p = src.m_230896_();
            // Widget ids come from the player's own editing list, so sources without a player get
            // no suggestions.
            if (p == null) return builder.buildFuture();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);
            String target;
            // "target" is not parsed yet while earlier arguments are typed. getString throws then,
            // and no suggestions are offered.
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
                // Matching ignores case, but the id is suggested as stored.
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
                    // Views are suggested lower-cased because view commands lower-case ids before
                    // looking them up.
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
            // The helper strings are already lower-case, so a plain startsWith against the
            // lower-cased input is enough.
            for (String h : helpers) {
                if (h.startsWith(rem)) builder.suggest(h);
            }
            for (String pfx : Actions.prefixes()) {
                String s2 = pfx + ":";
                // The advholo namespace is covered by the full helper list above, so its bare
                // "advholo:" stub is left out.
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
        // Only console-level actions are restricted. Everything else passes straight through.
        if (!ActionRegistry.isConsoleAction(action)) return true;
        // Permission is checked before placeholder tokens. A source without rights gets the
        // permission message even if the action also has bad tokens.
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

    // Short aliases; skipped when another mod already registered them.
    private static final String[] ALIASES = {"holo", "ah"};

    /** Everything a /holo subcommand needs for its target. */
    private record Holo(CommandSourceStack src, ServerPlayer p, ServerLevel lvl,
                        HologramSavedData data, HologramDef def) {
        void save() {
            // Every Holo-based command saves the same way: store the definition, mark the data
            // changed, then push to all clients.
            data.put(def);
            data.m_77762_();
            broadcast(lvl, data);
        }
    }

    private enum VisibilityOp {
        HIDE_FROM,
        SHOW_TO,
        SHOW_ONLY,
        CLEAR
    }

    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level-2 requirement on the root covers every subcommand reached through /aholo.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.m_82127_("aholo")
                        .requires(src -> src.m_6761_(2));

        // /holo create <name> <title>
        root.then(Commands.m_82127_("create")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("title", RichTextArgument.richText())
                                .suggests(RichTextArgument.SUGGEST)
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    ServerPlayer p = src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    String alias = StringArgumentType.getString(ctx, "name");
                                    String title = StringArgumentType.getString(ctx, "title");

                                    // Aliases must be unique. Passing null as the id means no
                                    // hologram is excluded from the check.
                                    if (data.isAliasTaken(alias, null)) {
                                        src.m_81352_(Component.m_237113_("A hologram named '" + alias + "' already exists here."));
                                        return 0;
                                    }

                                    Vec3 at = src.m_81371_();

                                    HologramDef def = new HologramDef();
                                    def.alias = alias;
                                    def.x = at.f_82479_;
                                    // The panel is placed 2 blocks above the command position.
                                    def.y = at.f_82480_ + 2.0;
                                    def.z = at.f_82481_;
                                    def.dim = lvl.m_46472_();

                                    // A new hologram starts as 12 columns by 8 rows with one title
                                    // text at (10, 8).
                                    def.rows = 8;
                                    def.cols = 12;

                                    editList(def, p).add(
                                            new TextWidget("title", 10, 8, TextFmt.mc(title))
                                    );

                                    data.put(def);
                                    data.m_77762_();
                                    broadcast(lvl, data);

                                    src.m_288197_(Mc.lazy(Component.m_237113_("Created hologram '" + alias + "'")), false);
                                    return 1;
                                })
                        )
                )
        );

        // /holo spawndemo [name]
        root.then(Commands.m_82127_("spawndemo")
                .executes(ctx -> spawnDemo(ctx, null))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> spawnDemo(ctx, StringArgumentType.getString(ctx, "name")))));

        // /holo list [near <range>]
        root.then(Commands.m_82127_("list")
                .executes(ctx -> listHolos(ctx.getSource()))
                .then(Commands.m_82127_("near")
                        .then(Commands.m_82129_("range", IntegerArgumentType.integer(1, 2048))
                                .executes(ctx -> listHolosNear(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "range"))))));

        // /holo duplicate <source> [newName]
        root.then(Commands.m_82127_("duplicate")
                .then(Commands.m_82129_("source", StringArgumentType.word())
                        .suggests(suggestHologramTargets())
                        .executes(ctx -> duplicateHolo(ctx, null))
                        .then(Commands.m_82129_("newName", StringArgumentType.word())
                                .executes(ctx -> duplicateHolo(ctx, StringArgumentType.getString(ctx, "newName"))))));

        // /holo <target> ...
        RequiredArgumentBuilder<CommandSourceStack, String> targetRoot =
                Commands.m_82129_("target", StringArgumentType.string()).suggests(suggestHologramTargets());

        // /holo <target> scale <scale>
        targetRoot.then(Commands.m_82127_("scale")
                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.05, 32.0))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            def.scale = (float) DoubleArgumentType.getDouble(ctx, "scale");
                            data.put(def);
                            broadcast(lvl, data);
                            src.m_288197_(Mc.lazy(Component.m_237113_("Scale set: " + def.scale)), false);
                            return 1;
                        })
                )
        );

        // /holo <target> size <cols> <rows>
        targetRoot.then(Commands.m_82127_("size")
                .then(Commands.m_82129_("cols", IntegerArgumentType.integer(1, 2048))
                        .then(Commands.m_82129_("rows", IntegerArgumentType.integer(1, 2048))
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                    if (def == null) {
                                        src.m_81352_(Component.m_237113_("Target not found."));
                                        return 0;
                                    }

                                    def.cols = IntegerArgumentType.getInteger(ctx, "cols");
                                    def.rows = IntegerArgumentType.getInteger(ctx, "rows");
                                    data.put(def);
                                    broadcast(lvl, data);
                                    src.m_288197_(Mc.lazy(Component.m_237113_("Panel size set: cols=" + def.cols + " rows=" + def.rows)), false);
                                    return 1;
                                })

                        )
                )
        );

        // /holo <target> view list|add|create|copy|edit|switch|delete|set|page ...
        targetRoot.then(Commands.m_82127_("view")
                .then(Commands.m_82127_("list").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    ServerPlayer p = src.m_230896_();
                    ServerLevel lvl = src.m_81372_();
                    HologramSavedData data = HologramSavedData.get(lvl);

                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                    if (def == null) {
                        src.m_81352_(Component.m_237113_("Target not found."));
                        return 0;
                    }

                    src.m_288197_(Mc.lazy(Component.m_237113_("Views for '" + (def.alias == null ? def.id : def.alias) + "':")), false);

                    // public
                    String publicFlags = "";
                    if ("public".equalsIgnoreCase(def.getDefaultViewId())) publicFlags += " [default]";
                    if ("public".equalsIgnoreCase(editTarget(def, p).view())) publicFlags += " [editing]";
                    String pv = HoloViewState.getPreview(p, def);
                    if ("public".equalsIgnoreCase(pv)) publicFlags += " [preview]";
                    src.m_288197_(Mc.lazy(Component.m_237113_(" - public (widgets=" + (def.widgets == null ? 0 : def.widgets.size()) + ")" + publicFlags)), false);

                    if (def.views != null && !def.views.isEmpty()) {
                        for (var e : def.views.entrySet()) {
                            String vid = e.getKey();
                            if (vid == null || vid.isBlank()) continue;

                            int wc = e.getValue() == null ? 0 : e.getValue().size();
                            String flags = "";
                            if (vid.equalsIgnoreCase(def.getDefaultViewId())) flags += " [default]";
                            if (vid.equalsIgnoreCase(editTarget(def, p).view())) flags += " [editing]";
                            if (vid.equalsIgnoreCase(pv)) flags += " [preview]";

                            HologramDef.PageLock lock = def.getViewLock(vid);
                            String lockStr = "";
                            if (lock != null && !lock.isEmpty()) {
                                StringBuilder sb = new StringBuilder(" [lock");
                                if (lock.perm != null && !lock.perm.isBlank()) sb.append(" perm=").append(lock.perm);
                                if (lock.opLevel >= 0) sb.append(" op=").append(lock.opLevel);
                                sb.append("]");
                                lockStr = sb.toString();
                            }

                            src.m_288197_(Mc.lazy(Component.m_237113_(" - " + vid + " (widgets=" + wc + ")" + lockStr + flags)), false);
                        }
                    }
                    return 1;
                }))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("view", StringArgumentType.word()).executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    ServerPlayer p = src.m_230896_();
                    ServerLevel lvl = src.m_81372_();
                    HologramSavedData data = HologramSavedData.get(lvl);

                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                    if (def == null) {
                        src.m_81352_(Component.m_237113_("Target not found."));
                        return 0;
                    }

                    // View ids are lower-cased and trimmed, so map keys are always lower-case.
                    // "public" and "main" are reserved because both name the base widget list.
                    String vid = StringArgumentType.getString(ctx, "view").toLowerCase(Locale.ROOT).trim();
                    if (vid.isEmpty() || vid.equals("public") || vid.equals("main")) {
                        src.m_81352_(Component.m_237113_("Choose a non-public view id (e.g. owner, staff)."));
                        return 0;
                    }

                    if (def.views == null) def.views = new HashMap<>();
                    if (def.views.containsKey(vid)) {
                        src.m_81352_(Component.m_237113_("View already exists: " + vid));
                        return 0;
                    }

                    def.views.put(vid, new ArrayList<>());
                    // The new view becomes this player's editing target, so widget commands that
                    // follow land in it.
                    HoloEditState.setView(p, def, vid);

                    data.put(def);
                    data.m_77762_();
                    broadcast(lvl, data);

                    src.m_288197_(Mc.lazy(Component.m_237113_("Created view '" + vid + "' and set it as editing view.")), false);
                    return 1;
                })))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> viewAdd(ctx, StringArgumentType.getString(ctx, "id")))
                                .then(Commands.m_82129_("from", StringArgumentType.word())
                                        .executes(ctx -> viewCreateFrom(ctx, StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "from"))))
                        )
                )
                .then(Commands.m_82127_("copy")
                        .then(Commands.m_82129_("from", StringArgumentType.word())
                                .then(Commands.m_82129_("to", StringArgumentType.word())
                                        .executes(ctx -> viewCopy(ctx, StringArgumentType.getString(ctx, "from"), StringArgumentType.getString(ctx, "to")))
                                )
                        )
                )
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            String vid = StringArgumentType.getString(ctx, "id").toLowerCase(Locale.ROOT).trim();
                            // A blank id falls back to the public view.
                            if (vid.isEmpty()) vid = "public";

                            if (!vid.equals("public")) {
                                if (def.views == null || !def.views.containsKey(vid)) {
                                    src.m_81352_(Component.m_237113_("No such view: " + vid));
                                    return 0;
                                }
                            }

                            HoloEditState.setView(p, def, vid);

                            data.put(def);
                            data.m_77762_();
                            broadcast(lvl, data);

                            src.m_288197_(Mc.lazy(Component.m_237113_("Editing view set to: " + vid + " (widget commands apply here)")), false);
                            return 1;
                        }))
                )
                .then(Commands.m_82127_("switch")
                        .then(Commands.m_82127_("clear").executes(ctx -> viewSwitch(ctx, "")))
                        .then(Commands.m_82129_("id", StringArgumentType.word()).executes(ctx -> viewSwitch(ctx, StringArgumentType.getString(ctx, "id"))))
                )
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            String vid = StringArgumentType.getString(ctx, "id").toLowerCase(Locale.ROOT).trim();
                            // "public" and "main" are the base widget list and cannot be deleted.
                            if (vid.isEmpty() || vid.equals("public") || vid.equals("main")) {
                                src.m_81352_(Component.m_237113_("Cannot delete public view."));
                                return 0;
                            }

                            if (def.views == null || !def.views.containsKey(vid)) {
                                src.m_81352_(Component.m_237113_("No such view: " + vid));
                                return 0;
                            }

                            // Removing a view also drops its lock and any other references the
                            // definition keeps to it, so nothing points at a missing view.
                            def.views.remove(vid);
                            def.viewLocks.remove(vid);
                            def.removeViewReferences(vid);
                            data.put(def);
                            data.m_77762_();
                            broadcast(lvl, data);

                            src.m_288197_(Mc.lazy(Component.m_237113_("Deleted view: " + vid)), false);
                            return 1;
                        }))
                )
                .then(Commands.m_82127_("set")
                        // /holo <target> view set <view> perm <node>|op <level>|clear|<value>
                        .then(Commands.m_82129_("view", StringArgumentType.word())
                                .then(Commands.m_82127_("perm").then(Commands.m_82129_("node", StringArgumentType.greedyString())
                                        .executes(ctx -> viewSetPerm(ctx, StringArgumentType.getString(ctx, "view"), StringArgumentType.getString(ctx, "node")))))
                                .then(Commands.m_82127_("op").then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 4))
                                        .executes(ctx -> viewSetOp(ctx, StringArgumentType.getString(ctx, "view"), IntegerArgumentType.getInteger(ctx, "level")))))
                                .then(Commands.m_82127_("clear").executes(ctx -> viewSetClear(ctx, StringArgumentType.getString(ctx, "view"))))
                                // Allow: /holo x view set <view> <value...>
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .executes(ctx -> viewSetAuto(ctx, StringArgumentType.getString(ctx, "view"), StringArgumentType.getString(ctx, "value"))))
                        )
                )
                // /holo <target> view page ...
                .then(Commands.m_82127_("page")
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> viewPageList(ctx)))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1, 64))
                                .then(Commands.m_82127_("clear").executes(ctx -> viewPageBind(ctx, IntegerArgumentType.getInteger(ctx, "page"), "")))
                                .then(Commands.m_82129_("view", StringArgumentType.word())
                                        .executes(ctx -> viewPageBind(ctx, IntegerArgumentType.getInteger(ctx, "page"), StringArgumentType.getString(ctx, "view"))))
                        )
                )
        );

        // /holo <target> meta ...
        targetRoot.then(Commands.m_82127_("meta")
                // Binding helper: stores the value under the key "@bind.<key>".
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            String key = StringArgumentType.getString(ctx, "key");
                                            String value = StringArgumentType.getString(ctx, "value");

                                            // Binding keys are lower-cased and stored under
                                            // "@bind.". "meta list" hides them, and "binds" shows
                                            // only them.
                                            String storeKey = "@bind." + key.toLowerCase(Locale.ROOT);
                                            def.meta.put(storeKey, value);

                                            data.put(def);
                                            data.m_77762_();
                                            broadcast(lvl, data);

                                            src.m_288197_(Mc.lazy(Component.m_237113_("Meta bind added: " + key + " -> " + value)), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("unlink")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                    if (def == null) {
                                        src.m_81352_(Component.m_237113_("Target not found."));
                                        return 0;
                                    }

                                    String key = StringArgumentType.getString(ctx, "key");
                                    String storeKey = "@bind." + key.toLowerCase(Locale.ROOT);
                                    def.meta.remove(storeKey);

                                    data.put(def);
                                    data.m_77762_();
                                    broadcast(lvl, data);

                                    src.m_288197_(Mc.lazy(Component.m_237113_("Meta bind removed: " + key)), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("binds")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            boolean any = false;
                            for (var e : def.meta.entrySet()) {
                                if (e.getKey() == null) continue;
                                if (!e.getKey().startsWith("@bind.")) continue;
                                if (!any) {
                                    any = true;
                                    src.m_288197_(Mc.lazy(Component.m_237113_("Bindings for '" + (def.alias == null ? def.id : def.alias) + "':")), false);
                                }
                                String k = e.getKey().substring("@bind.".length());
                                src.m_288197_(Mc.lazy(Component.m_237113_(" - " + k + " -> " + e.getValue())), false);
                            }
                            if (!any) {
                                src.m_288197_(Mc.lazy(Component.m_237113_("(no bindings set)")), false);
                            }
                            return 1;
                        })
                )

                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            String key = StringArgumentType.getString(ctx, "key");
                                            String value = StringArgumentType.getString(ctx, "value");

                                            // A meta value can hold an action (click.action,
                                            // proximity.*). Checking every value keeps console
                                            // actions from being stored this way without the right
                                            // permission.
                                            if (!checkActionAllowed(src, value)) return 0;

                                            def.meta.put(key, value);

                                            data.put(def);
                                            data.m_77762_();
                                            broadcast(lvl, data);

                                            src.m_288197_(Mc.lazy(Component.m_237113_("Meta set: " + key + "=" + value)), false);
                                            return 1;
                                        })
                                )
                        )
                )

                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                    if (def == null) {
                                        src.m_81352_(Component.m_237113_("Target not found."));
                                        return 0;
                                    }

                                    String key = StringArgumentType.getString(ctx, "key");
                                    def.meta.remove(key);

                                    data.put(def);
                                    data.m_77762_();
                                    broadcast(lvl, data);

                                    src.m_288197_(Mc.lazy(Component.m_237113_("Meta removed: " + key)), false);
                                    return 1;
                                })
                        )
                )

                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            if (def.meta.isEmpty()) {
                                src.m_288197_(Mc.lazy(Component.m_237113_("(meta is empty)")), false);
                                return 1;
                            }

                            src.m_288197_(Mc.lazy(Component.m_237113_("Meta for '" + (def.alias == null ? def.id : def.alias) + "':")), false);
                            def.meta.forEach((k, v) -> {
                                // "@bind." entries belong to the binds listing and are skipped
                                // here.
                                if (k != null && k.startsWith("@bind.")) return;
                                src.m_288197_(Mc.lazy(Component.m_237113_(" - " + k + " = " + v)), false);
                            });
                            return 1;
                        })
                )

                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            def.meta.clear();
                            data.put(def);
                            data.m_77762_();
                            broadcast(lvl, data);

                            src.m_288197_(Mc.lazy(Component.m_237113_("Meta cleared.")), false);
                            return 1;
                        })
                )
        );

        // /holo <target> frame border|corner ...
        targetRoot.then(Commands.m_82127_("frame")
                .then(Commands.m_82127_("border")
                        .then(Commands.m_82127_("off").executes(ctx -> editFrame(ctx, fTarget -> {
                            fTarget.borderWidth = 0f;
                            return "Panel border removed.";
                        })))
                        .then(Commands.m_82129_("width", FloatArgumentType.floatArg(0f, 32f))
                                .executes(ctx -> editFrame(ctx, fTarget -> {
                                    fTarget.borderWidth = FloatArgumentType.getFloat(ctx, "width");
                                    return "Panel border width set.";
                                }))
                                .then(Commands.m_82129_("color", StringArgumentType.word())
                                        .executes(ctx -> editFrame(ctx, fTarget -> {
                                            Integer c = parseArgb(StringArgumentType.getString(ctx, "color"));
                                            if (c == null) return null;
                                            fTarget.borderWidth = FloatArgumentType.getFloat(ctx, "width");
                                            fTarget.borderColor = c;
                                            return "Panel border set.";
                                        }))))
                )
                .then(Commands.m_82127_("corner")
                        .then(Commands.m_82129_("radius", FloatArgumentType.floatArg(0f, 256f))
                                .executes(ctx -> editFrame(ctx, fTarget -> {
                                    fTarget.cornerRadius = FloatArgumentType.getFloat(ctx, "radius");
                                    return "Panel corner radius set.";
                                })))
                )
        );

        // /holo <target> bg ...
        targetRoot.then(Commands.m_82127_("bg")
                .then(Commands.m_82127_("default")
                        .executes(ctx -> setPanelBg(ctx.getSource(), StringArgumentType.getString(ctx, "target"), DEFAULT_BG))
                )
                .then(Commands.m_82129_("color", StringArgumentType.word())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            String name = StringArgumentType.getString(ctx, "color");
                            int rgb = namedRgb(name);
                            if (rgb == -1) {
                                src.m_81352_(Component.m_237113_("Unknown color '" + name + "'. Try: green/blue/yellow/red/orange/purple/pink/white/gray/black"));
                                return 0;
                            }
                            // Panel background default alpha (0x22 = very transparent).
                            int argb = DEFAULT_BG | (rgb & 0xFFFFFF);
                            return setPanelBg(src, StringArgumentType.getString(ctx, "target"), argb);
                        })
                )
                .then(Commands.m_82129_("o", IntegerArgumentType.integer(0, 100))
                        .then(Commands.m_82129_("r", IntegerArgumentType.integer(0, 255))
                                .then(Commands.m_82129_("g", IntegerArgumentType.integer(0, 255))
                                        .then(Commands.m_82129_("b", IntegerArgumentType.integer(0, 255))
                                                .executes(ctx -> {
                                                    int o = IntegerArgumentType.getInteger(ctx, "o");
                                                    int r = IntegerArgumentType.getInteger(ctx, "r");
                                                    int g = IntegerArgumentType.getInteger(ctx, "g");
                                                    int b = IntegerArgumentType.getInteger(ctx, "b");

                                                    int a = percentToAlpha(o);
                                                    int argb = argb(a, r, g, b);
                                                    return setPanelBg(ctx.getSource(), StringArgumentType.getString(ctx, "target"), argb);
                                                })
                                        )
                                )
                        )
                )
        );

        // /holo <target> bgs ... (solid background: opacity is forced to 100%)
        targetRoot.then(Commands.m_82127_("bgs")
                .then(Commands.m_82129_("color", StringArgumentType.word())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            String name = StringArgumentType.getString(ctx, "color");
                            int rgb = namedRgb(name);
                            if (rgb == -1) {
                                src.m_81352_(Component.m_237113_("Unknown color '" + name + "'. Try: green/blue/yellow/red/orange/purple/pink/white/gray/black"));
                                return 0;
                            }
                            // Solid background (full opacity).
                            int argb = 0xFF000000 | (rgb & 0xFFFFFF);
                            return setPanelBg(src, StringArgumentType.getString(ctx, "target"), argb);
                        })
                )
                .then(Commands.m_82129_("r", IntegerArgumentType.integer(0, 255))
                        .then(Commands.m_82129_("g", IntegerArgumentType.integer(0, 255))
                                .then(Commands.m_82129_("b", IntegerArgumentType.integer(0, 255))
                                        .executes(ctx -> {
                                            int r = IntegerArgumentType.getInteger(ctx, "r");
                                            int g = IntegerArgumentType.getInteger(ctx, "g");
                                            int b = IntegerArgumentType.getInteger(ctx, "b");
                                            int argb = argb(255, r, g, b);
                                            return setPanelBg(ctx.getSource(), StringArgumentType.getString(ctx, "target"), argb);
                                        })
                                )
                        )
                )
        );

        // /holo <target> text add/edit/pos/scale/rotate/remove/hide/show/vis/list
        targetRoot.then(Commands.m_82127_("text")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("text", RichTextArgument.richText())
                                                        .suggests(RichTextArgument.SUGGEST)
                                                        .executes(ctx -> {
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
                                                            // The duplicate check covers only the list being
                                                            // edited. The same id may still exist on another
                                                            // page, view or menu.
                                                            if (find(def, p, id) != null) {
                                                                src.m_81352_(Component.m_237113_("That id already exists."));
                                                                return 0;
                                                            }

                                                            TextWidget tw = new TextWidget(
                                                                    id,
                                                                    DoubleArgumentType.getDouble(ctx, "x"),
                                                                    DoubleArgumentType.getDouble(ctx, "y"),
                                                                    colorize(StringArgumentType.getString(ctx, "text"))
                                                            );
                                                            editList(def, p).add(tw);

                                                            data.put(def);
                                                            broadcast(lvl, data);

                                                            src.m_288197_(Mc.lazy(Component.m_237113_("Text added: " + id)), false);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82129_("text", RichTextArgument.richText())
                                        .suggests(RichTextArgument.SUGGEST)
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                            if (w instanceof TextWidget tw) {
                                                tw.setText(colorize(StringArgumentType.getString(ctx, "text")));
                                                data.put(def);
                                                broadcast(lvl, data);
                                                src.m_288197_(Mc.lazy(Component.m_237113_("Text updated: " + tw.id())), false);
                                                return 1;
                                            }
                                            src.m_81352_(Component.m_237113_("Text not found."));
                                            return 0;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("pos")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> moveWidget(ctx, "text"))
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("scale")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.01, 100.0))
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                            if (w instanceof TextWidget tw) {
                                                tw.setScale((float) DoubleArgumentType.getDouble(ctx, "scale"));
                                                data.put(def);
                                                broadcast(lvl, data);
                                                src.m_288197_(Mc.lazy(Component.m_237113_("Text scale set: " + tw.id())), false);
                                                return 1;
                                            }
                                            src.m_81352_(Component.m_237113_("Text not found."));
                                            return 0;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("rotate")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82129_("degrees", DoubleArgumentType.doubleArg(-100000.0, 100000.0))
                                        .executes(ctx -> rotateWidget(ctx, "text"))
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .executes(ctx -> removeWidget(ctx, "text"))
                        )
                )

                .then(Commands.m_82127_("hide")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82127_("from")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "text", VisibilityOp.HIDE_FROM)))))
                )
                .then(Commands.m_82127_("show")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82127_("to")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "text", VisibilityOp.SHOW_TO))))
                                .then(Commands.m_82127_("only")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "text", VisibilityOp.SHOW_ONLY))))
                        )
                )
                .then(Commands.m_82127_("vis")
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                        .executes(ctx -> setWidgetVisibility(ctx, "text", VisibilityOp.CLEAR))))
                )
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listWidgets(ctx, "text"))
                )
        );

        // /holo <target> button add/pos/scale/rotate/edit/remove/hide/show/vis/list
        targetRoot.then(Commands.m_82127_("button")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("actionId", StringArgumentType.string())
                                                        .suggests(suggestActionIds())
                                                        .then(Commands.m_82129_("label", RichTextArgument.richText())
                                                                .suggests(RichTextArgument.SUGGEST)
                                                                .executes(ctx -> {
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

                                                                    // The button must not be created with an action the
                                                                    // source may not use.
                                                                    if (!checkActionAllowed(src, StringArgumentType.getString(ctx, "actionId"))) return 0;

                                                                    ButtonWidget bw = new ButtonWidget(
                                                                            id,
                                                                            DoubleArgumentType.getDouble(ctx, "x"),
                                                                            DoubleArgumentType.getDouble(ctx, "y"),
                                                                            StringArgumentType.getString(ctx, "actionId"),
                                                                            colorize(StringArgumentType.getString(ctx, "label"))
                                                                    );
                                                                    // Both colours start at 0. This is the same value
                                                                    // the "color none" and "hover default" subcommands
                                                                    // write.
                                                                    bw.setColor(0);
                                                                    bw.setColorHover(0);
                                                                    editList(def, p).add(bw);

                                                                    data.put(def);
                                                                    broadcast(lvl, data);
                                                                    src.m_288197_(Mc.lazy(Component.m_237113_("Button added: " + id)), false);
                                                                    return 1;
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("pos")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> moveWidget(ctx, "button"))
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("scale")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.01, 100.0))
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                            if (w instanceof ButtonWidget bw) {
                                                bw.setScale((float) DoubleArgumentType.getDouble(ctx, "scale"));
                                                data.put(def);
                                                broadcast(lvl, data);
                                                src.m_288197_(Mc.lazy(Component.m_237113_("Button scale set: " + bw.id())), false);
                                                return 1;
                                            }
                                            src.m_81352_(Component.m_237113_("Button not found."));
                                            return 0;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("rotate")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .then(Commands.m_82129_("degrees", DoubleArgumentType.doubleArg(-100000.0, 100000.0))
                                        .executes(ctx -> rotateWidget(ctx, "button"))
                                )
                        )
                )
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .then(Commands.m_82127_("label")
                                        .then(Commands.m_82129_("label", RichTextArgument.richText())
                                                .suggests(RichTextArgument.SUGGEST)
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_();
                                                    ServerLevel lvl = src.m_81372_();
                                                    HologramSavedData data = HologramSavedData.get(lvl);

                                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                    if (def == null) {
                                                        src.m_81352_(Component.m_237113_("Target not found."));
                                                        return 0;
                                                    }

                                                    var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                    if (w instanceof ButtonWidget bw) {
                                                        bw.setLabel(colorize(StringArgumentType.getString(ctx, "label")));
                                                        data.put(def);
                                                        broadcast(lvl, data);
                                                        src.m_288197_(Mc.lazy(Component.m_237113_("Label updated: " + bw.id())), false);
                                                        return 1;
                                                    }
                                                    src.m_81352_(Component.m_237113_("Button not found."));
                                                    return 0;
                                                })
                                        )
                                )
                                .then(Commands.m_82127_("action")
                                        .then(Commands.m_82129_("actionId", StringArgumentType.string())
                                                .suggests(suggestActionIds())
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_();
                                                    ServerLevel lvl = src.m_81372_();
                                                    HologramSavedData data = HologramSavedData.get(lvl);

                                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                    if (def == null) {
                                                        src.m_81352_(Component.m_237113_("Target not found."));
                                                        return 0;
                                                    }

                                                    var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                    if (w instanceof ButtonWidget bw) {
                                                        // The widget is checked first, so a missing button
                                                        // reports "Button not found" before any permission
                                                        // message.
                                                        if (!checkActionAllowed(src, StringArgumentType.getString(ctx, "actionId"))) return 0;
                                                        bw.setActionId(StringArgumentType.getString(ctx, "actionId"));
                                                        data.put(def);
                                                        broadcast(lvl, data);
                                                        src.m_288197_(Mc.lazy(Component.m_237113_("Action updated: " + bw.id())), false);
                                                        return 1;
                                                    }
                                                    src.m_81352_(Component.m_237113_("Button not found."));
                                                    return 0;
                                                })
                                        )
                                )

                                // Manual hitbox override
                                .then(Commands.m_82127_("bounds")
                                        .then(Commands.m_82129_("w", DoubleArgumentType.doubleArg(0.0, 999999.0))
                                                .then(Commands.m_82129_("h", DoubleArgumentType.doubleArg(0.0, 999999.0))
                                                        .executes(ctx -> {
                                                            CommandSourceStack src = ctx.getSource();
                                                            ServerPlayer p = src.m_230896_();
                                                            ServerLevel lvl = src.m_81372_();
                                                            HologramSavedData data = HologramSavedData.get(lvl);

                                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                            if (def == null) {
                                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                                return 0;
                                                            }

                                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                            if (w instanceof ButtonWidget bw) {
                                                                double wPx = DoubleArgumentType.getDouble(ctx, "w");
                                                                double hPx = DoubleArgumentType.getDouble(ctx, "h");
                                                                bw.setBounds(wPx, hPx);
                                                                data.put(def);
                                                                broadcast(lvl, data);
                                                                src.m_288197_(Mc.lazy(Component.m_237113_("Bounds set: " + bw.id())), false);
                                                                return 1;
                                                            }
                                                            src.m_81352_(Component.m_237113_("Button not found."));
                                                            return 0;
                                                        })
                                                )
                                        )
                                )

                                // Same as `bounds`, but interprets w/h as grid cells (16x12 px per cell).
                                .then(Commands.m_82127_("boundsGrid")
                                        .then(Commands.m_82129_("w", DoubleArgumentType.doubleArg(0.0, 999999.0))
                                                .then(Commands.m_82129_("h", DoubleArgumentType.doubleArg(0.0, 999999.0))
                                                        .executes(ctx -> {
                                                            CommandSourceStack src = ctx.getSource();
                                                            ServerPlayer p = src.m_230896_();
                                                            ServerLevel lvl = src.m_81372_();
                                                            HologramSavedData data = HologramSavedData.get(lvl);

                                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                            if (def == null) {
                                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                                return 0;
                                                            }

                                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                            if (w instanceof ButtonWidget bw) {
                                                                // Grid sizes are converted to pixels with the
                                                                // panel's column and row sizes before being stored
                                                                // like the plain bounds command.
                                                                double wPx = DoubleArgumentType.getDouble(ctx, "w") * PanelUnits.COL_PX;
                                                                double hPx = DoubleArgumentType.getDouble(ctx, "h") * PanelUnits.ROW_PX;
                                                                bw.setBounds(wPx, hPx);
                                                                data.put(def);
                                                                broadcast(lvl, data);
                                                                src.m_288197_(Mc.lazy(Component.m_237113_("Bounds(grid) set: " + bw.id())), false);
                                                                return 1;
                                                            }
                                                            src.m_81352_(Component.m_237113_("Button not found."));
                                                            return 0;
                                                        })
                                                )
                                        )
                                )

                                .then(Commands.m_82127_("boundsClear")
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                            if (w instanceof ButtonWidget bw) {
                                                bw.clearBounds();
                                                data.put(def);
                                                broadcast(lvl, data);
                                                src.m_288197_(Mc.lazy(Component.m_237113_("Bounds cleared: " + bw.id())), false);
                                                return 1;
                                            }
                                            src.m_81352_(Component.m_237113_("Button not found."));
                                            return 0;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .executes(ctx -> removeWidget(ctx, "button"))
                        )
                )

                .then(Commands.m_82127_("hide")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .then(Commands.m_82127_("from")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "button", VisibilityOp.HIDE_FROM)))))
                )
                .then(Commands.m_82127_("show")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                .then(Commands.m_82127_("to")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "button", VisibilityOp.SHOW_TO))))
                                .then(Commands.m_82127_("only")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "button", VisibilityOp.SHOW_ONLY))))
                        )
                )
                .then(Commands.m_82127_("vis")
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                        .executes(ctx -> setWidgetVisibility(ctx, "button", VisibilityOp.CLEAR))))
                )
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listWidgets(ctx, "button"))
                )
        );

        // /holo <target> shape add/pos/rotate/edit/scale/remove/hide/show/vis/list
        targetRoot.then(Commands.m_82127_("shape")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .executes(ctx -> addShape(ctx, false))
                                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                                .executes(ctx -> addShape(ctx, true))
                                        )
                                        .then(Commands.m_82129_("r", IntegerArgumentType.integer(0, 255))
                                                .then(Commands.m_82129_("g", IntegerArgumentType.integer(0, 255))
                                                        .then(Commands.m_82129_("b", IntegerArgumentType.integer(0, 255))
                                                                .executes(ctx -> addShapeRgb(ctx, false))
                                                                .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                                                                        .executes(ctx -> addShapeRgb(ctx, true))
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("pos")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> moveWidget(ctx, "shape"))
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("rotate")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                .then(Commands.m_82129_("degrees", DoubleArgumentType.doubleArg(-100000.0, 100000.0))
                                        .executes(ctx -> rotateWidget(ctx, "shape"))
                                )
                        )
                )
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                .then(Commands.m_82127_("size")
                                        .then(Commands.m_82129_("w", DoubleArgumentType.doubleArg(0.0, 100000.0))
                                                .then(Commands.m_82129_("h", DoubleArgumentType.doubleArg(0.0, 100000.0))
                                                        .executes(ctx -> {
                                                            CommandSourceStack src = ctx.getSource();
                                                            ServerPlayer p = src.m_230896_();
                                                            ServerLevel lvl = src.m_81372_();
                                                            HologramSavedData data = HologramSavedData.get(lvl);

                                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                            if (def == null) {
                                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                                return 0;
                                                            }

                                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                            if (w instanceof ShapeWidget sw) {
                                                                double w2 = DoubleArgumentType.getDouble(ctx, "w");
                                                                double h2 = DoubleArgumentType.getDouble(ctx, "h");
                                                                sw.setSize(w2, h2);
                                                                data.put(def);
                                                                broadcast(lvl, data);
                                                                src.m_288197_(Mc.lazy(Component.m_237113_("Shape size set: " + sw.id() + " -> " + (int)w2 + "x" + (int)h2)), false);
                                                                return 1;
                                                            }

                                                            src.m_81352_(Component.m_237113_("Shape not found."));
                                                            return 0;
                                                        })
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("color")
                                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                                .executes(ctx -> setShapeColor(ctx, true))
                                                .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                                                        .executes(ctx -> setShapeColor(ctx, true)))
                                        )
                                        .then(Commands.m_82129_("r", IntegerArgumentType.integer(0, 255))
                                                .then(Commands.m_82129_("g", IntegerArgumentType.integer(0, 255))
                                                        .then(Commands.m_82129_("b", IntegerArgumentType.integer(0, 255))
                                                                .executes(ctx -> setShapeColor(ctx, false))
                                                                .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                                                                        .executes(ctx -> setShapeColor(ctx, false)))
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("border")
                                        .then(Commands.m_82127_("clear")
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_();
                                                    ServerLevel lvl = src.m_81372_();
                                                    HologramSavedData data = HologramSavedData.get(lvl);

                                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                    if (def == null) {
                                                        src.m_81352_(Component.m_237113_("Target not found."));
                                                        return 0;
                                                    }

                                                    var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                    if (w instanceof ShapeWidget sw) {
                                                        sw.clearBorder();
                                                        data.put(def);
                                                        broadcast(lvl, data);
                                                        src.m_288197_(Mc.lazy(Component.m_237113_("Border cleared: " + sw.id())), false);
                                                        return 1;
                                                    }

                                                    src.m_81352_(Component.m_237113_("Shape not found."));
                                                    return 0;
                                                })
                                        )
                                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                                .then(Commands.m_82129_("width", IntegerArgumentType.integer(1, 64))
                                                        .executes(ctx -> setShapeBorder(ctx, true, false))
                                                        .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                                                                .executes(ctx -> setShapeBorder(ctx, true, true))
                                                        )
                                                )
                                        )
                                        .then(Commands.m_82129_("r", IntegerArgumentType.integer(0, 255))
                                                .then(Commands.m_82129_("g", IntegerArgumentType.integer(0, 255))
                                                        .then(Commands.m_82129_("b", IntegerArgumentType.integer(0, 255))
                                                                .then(Commands.m_82129_("width", DoubleArgumentType.doubleArg(0.05, 64.0))
                                                                        .executes(ctx -> setShapeBorder(ctx, false, false))
                                                                        .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                                                                                .executes(ctx -> setShapeBorder(ctx, false, true))
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("layer")
                                        .then(Commands.m_82129_("layer", IntegerArgumentType.integer(-999999, 999999))
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_();
                                                    ServerLevel lvl = src.m_81372_();
                                                    HologramSavedData data = HologramSavedData.get(lvl);

                                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                    if (def == null) {
                                                        src.m_81352_(Component.m_237113_("Target not found."));
                                                        return 0;
                                                    }

                                                    var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                    if (w instanceof ShapeWidget sw) {
                                                        int layer = IntegerArgumentType.getInteger(ctx, "layer");
                                                        sw.setLayer(layer);
                                                        data.put(def);
                                                        broadcast(lvl, data);
                                                        src.m_288197_(Mc.lazy(Component.m_237113_("Shape layer set: " + sw.id() + " -> " + layer)), false);
                                                        return 1;
                                                    }

                                                    src.m_81352_(Component.m_237113_("Shape not found."));
                                                    return 0;
                                                })
                                        )
                                )
                                .then(Commands.m_82127_("dir")
                                        .then(Commands.m_82129_("dir", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_();
                                                    ServerLevel lvl = src.m_81372_();
                                                    HologramSavedData data = HologramSavedData.get(lvl);

                                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                    if (def == null) {
                                                        src.m_81352_(Component.m_237113_("Target not found."));
                                                        return 0;
                                                    }

                                                    var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                                    if (w instanceof ShapeWidget sw) {
                                                        String dirStr = StringArgumentType.getString(ctx, "dir").toLowerCase(Locale.ROOT);
                                                        ShapeWidget.Dir dir = ShapeWidget.Dir.from(dirStr);
                                                        if (dir == null) {
                                                            src.m_81352_(Component.m_237113_("dir must be up/down/left/right"));
                                                            return 0;
                                                        }
                                                        sw.setDir(dir);
                                                        data.put(def);
                                                        broadcast(lvl, data);
                                                        src.m_288197_(Mc.lazy(Component.m_237113_("Dir set: " + sw.id())), false);
                                                        return 1;
                                                    }

                                                    src.m_81352_(Component.m_237113_("Shape not found."));
                                                    return 0;
                                                })
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("scale")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.01, 100.0))
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            var w = find(def, p, StringArgumentType.getString(ctx, "id"));
                                            if (w instanceof ShapeWidget sw) {
                                                sw.setScale((float) DoubleArgumentType.getDouble(ctx, "scale"));
                                                data.put(def);
                                                broadcast(lvl, data);
                                                src.m_288197_(Mc.lazy(Component.m_237113_("Shape scale set: " + sw.id())), false);
                                                return 1;
                                            }
                                            src.m_81352_(Component.m_237113_("Shape not found."));
                                            return 0;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                .executes(ctx -> removeWidget(ctx, "shape"))
                        )
                )

                .then(Commands.m_82127_("hide")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                .then(Commands.m_82127_("from")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "shape", VisibilityOp.HIDE_FROM)))))
                )
                .then(Commands.m_82127_("show")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                .then(Commands.m_82127_("to")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "shape", VisibilityOp.SHOW_TO))))
                                .then(Commands.m_82127_("only")
                                        .then(Commands.m_82129_("view", StringArgumentType.word()).suggests(suggestViewIds())
                                                .executes(ctx -> setWidgetVisibility(ctx, "shape", VisibilityOp.SHOW_ONLY))))
                        )
                )
                .then(Commands.m_82127_("vis")
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("shape"))
                                        .executes(ctx -> setWidgetVisibility(ctx, "shape", VisibilityOp.CLEAR))))
                )
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listWidgets(ctx, "shape"))
                )
        );

        // /holo rename <alias> <newAlias>
        root.then(Commands.m_82127_("rename")
                .then(Commands.m_82129_("alias", StringArgumentType.word())
                        .then(Commands.m_82129_("newAlias", StringArgumentType.word())
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    String alias = StringArgumentType.getString(ctx, "alias");
                                    String newAlias = StringArgumentType.getString(ctx, "newAlias");

                                    // The hologram being renamed is excluded from the taken check,
                                    // so it does not collide with its own current alias. If the
                                    // source alias does not exist, rename() below reports it.
                                    if (data.byAlias(alias) != null && data.isAliasTaken(newAlias, data.byAlias(alias).id)) {
                                        src.m_81352_(Component.m_237113_("A hologram named '" + newAlias + "' already exists here."));
                                        return 0;
                                    }

                                    if (!data.rename(alias, newAlias)) {
                                        src.m_81352_(Component.m_237113_("Alias not found: " + alias));
                                        return 0;
                                    }

                                    broadcast(lvl, data);
                                    src.m_288197_(Mc.lazy(Component.m_237113_("Renamed.")), false);
                                    return 1;
                                })
                        )
                )
        );

        // /holo delete <target>
        root.then(Commands.m_82127_("delete")
                .then(Commands.m_82129_("target", StringArgumentType.word())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_81375_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            data.remove(def.id);
                            broadcast(lvl, data);
                            src.m_288197_(Mc.lazy(Component.m_237113_("Deleted.")), false);
                            return 1;
                        })
                )
        );

        // /holo <target> bright ...
        targetRoot.then(Commands.m_82127_("bright")
                .then(Commands.m_82127_("default")
                        .executes(ctx -> setPanelBrightness(ctx.getSource(), StringArgumentType.getString(ctx, "target"), 1.0f))
                )
                .then(Commands.m_82129_("pct", IntegerArgumentType.integer(0, 200))
                        .executes(ctx -> {
                            int pct = IntegerArgumentType.getInteger(ctx, "pct");
                            // Percent maps to a factor, so 100 gives 1.0 and the range 0–200 gives
                            // 0–2.0.
                            float b = (float)(pct / 100.0);
                            return setPanelBrightness(ctx.getSource(), StringArgumentType.getString(ctx, "target"), b);
                        })
                )
        );

        // /holo move <target> dx dy dz
        root.then(Commands.m_82127_("move")
                .then(Commands.m_82129_("target", StringArgumentType.word())
                        .then(Commands.m_82129_("dx", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("dy", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("dz", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    src.m_230896_();
                                                    ServerLevel lvl = src.m_81372_();
                                                    HologramSavedData data = HologramSavedData.get(lvl);

                                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                                    if (def == null) {
                                                        src.m_81352_(Component.m_237113_("Target not found."));
                                                        return 0;
                                                    }

                                                    def.x += DoubleArgumentType.getDouble(ctx, "dx");
                                                    def.y += DoubleArgumentType.getDouble(ctx, "dy");
                                                    def.z += DoubleArgumentType.getDouble(ctx, "dz");

                                                    data.put(def);
                                                    broadcast(lvl, data);
                                                    src.m_288197_(Mc.lazy(Component.m_237113_("Moved hologram.")), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
        );

        // /holo movehere <target>
        root.then(Commands.m_82127_("movehere")
                .then(Commands.m_82129_("target", StringArgumentType.word())
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_81375_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            // The panel goes 1.2 blocks along the look direction from the eye,
                            // then 0.6 blocks lower.
                            Vec3 eye = p.m_20182_().m_82520_(0.0, p.m_20192_(), 0.0);
                            Vec3 look = p.m_20154_().m_82541_();
                            Vec3 pos = eye.m_82549_(look.m_82490_(1.2)).m_82492_(0.0, 0.6, 0.0);

                            // Moving manually should make it a fixed position again
                            def.anchor = HologramDef.AnchorType.POS;
                            def.dim = lvl.m_46472_();
                            def.x = pos.f_82479_;
                            def.y = pos.f_82480_;
                            def.z = pos.f_82481_;

                            data.put(def);
                            broadcast(lvl, data);
                            src.m_288197_(Mc.lazy(Component.m_237113_("Moved here.")), false);
                            return 1;
                        })
                )
        );

        // /holo <target> attach self|player|public|position|offset|info
        targetRoot.then(Commands.m_82127_("attach")
                .then(Commands.m_82127_("self")
                        .executes(ctx -> attachTo(ctx, ctx.getSource().m_81375_(), true, "front"))
                        .then(Commands.m_82129_("mode", StringArgumentType.word()).suggests(suggestAttachModes())
                                .executes(ctx -> attachTo(ctx, ctx.getSource().m_81375_(), true,
                                        StringArgumentType.getString(ctx, "mode"))))
                )
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> attachTo(ctx, EntityArgument.m_91474_(ctx, "player"), true, "front"))
                                .then(Commands.m_82129_("mode", StringArgumentType.word()).suggests(suggestAttachModes())
                                        .executes(ctx -> attachTo(ctx, EntityArgument.m_91474_(ctx, "player"), true,
                                                StringArgumentType.getString(ctx, "mode")))))
                )
                .then(Commands.m_82127_("public")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> attachTo(ctx, EntityArgument.m_91474_(ctx, "player"), false, "front"))
                                .then(Commands.m_82129_("mode", StringArgumentType.word()).suggests(suggestAttachModes())
                                        .executes(ctx -> attachTo(ctx, EntityArgument.m_91474_(ctx, "player"), false,
                                                StringArgumentType.getString(ctx, "mode")))))
                )
                .then(Commands.m_82127_("position")
                        .then(Commands.m_82129_("mode", StringArgumentType.word()).suggests(suggestAttachModes())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    if (!isAttached(h)) return 0;
                                    String mode = attachMode(h.src(), StringArgumentType.getString(ctx, "mode"));
                                    if (mode == null) return 0;
                                    h.def().meta.put("attach.mode", mode);
                                    // The offsets are relative to the old mode, so they are reset
                                    // when the mode changes.
                                    h.def().offX = 0;
                                    h.def().offY = 0;
                                    h.def().offZ = 0;
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Attached hologram now sits "
                                            + describeAttach(h.def()) + ".")), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("offset")
                        .then(Commands.m_82129_("right", DoubleArgumentType.doubleArg(-32, 32))
                                .then(Commands.m_82129_("up", DoubleArgumentType.doubleArg(-32, 32))
                                        .then(Commands.m_82129_("forward", DoubleArgumentType.doubleArg(-32, 32))
                                                .executes(ctx -> {
                                                    Holo h = holo(ctx);
                                                    if (h == null) return 0;
                                                    if (!isAttached(h)) return 0;
                                                    // Offsets are in blocks relative to the attached
                                                    // player: right, up and forward, each within ±32.
                                                    h.def().offX = DoubleArgumentType.getDouble(ctx, "right");
                                                    h.def().offY = DoubleArgumentType.getDouble(ctx, "up");
                                                    h.def().offZ = DoubleArgumentType.getDouble(ctx, "forward");
                                                    h.save();
                                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Attached hologram now sits "
                                                            + describeAttach(h.def()) + ".")), false);
                                                    return 1;
                                                })))))
                .then(Commands.m_82127_("info")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            if (!isAttached(h)) return 0;
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("'" + h.def().alias + "' sits "
                                    + describeAttach(h.def())
                                    + (h.def().privateToEntity ? " (only that player sees it)." : " (everyone sees it).")
                            )), false);
                            return 1;
                        }))
        );

        // /holo <target> detach
        targetRoot.then(Commands.m_82127_("detach").executes(ctx -> {
            CommandSourceStack src = ctx.getSource();
            ServerPlayer p = src.m_81375_();
            ServerLevel lvl = src.m_81372_();
            HologramSavedData data = HologramSavedData.get(lvl);

            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
            if (def == null) {
                src.m_81352_(Component.m_237113_("Target not found."));
                return 0;
            }

            // Back to a fixed world position, placed in front of the player.
            Vec3 eye = p.m_20182_().m_82520_(0.0, p.m_20192_(), 0.0);
            Vec3 look = p.m_20154_().m_82541_();
            Vec3 pos = eye.m_82549_(look.m_82490_(1.2)).m_82492_(0.0, 0.6, 0.0);

            def.anchor = HologramDef.AnchorType.POS;
            def.dim = lvl.m_46472_();
            def.x = pos.f_82479_;
            def.y = pos.f_82480_;
            def.z = pos.f_82481_;

            // Clear the entity link, privacy and offsets so nothing from the attachment carries
            // over to the fixed position.
            def.anchorEntity = null;
            def.privateToEntity = false;
            def.offX = 0;
            def.offY = 0;
            def.offZ = 0;

            data.put(def);
            broadcast(lvl, data);
            src.m_288197_(Mc.lazy(Component.m_237113_("Detached.")), false);
            return 1;
        }));

        // /holo <target> bounds <w> <h>
        targetRoot.then(Commands.m_82127_("bounds")
                .then(Commands.m_82129_("width", DoubleArgumentType.doubleArg(0.0, 999999.0))
                        .then(Commands.m_82129_("height", DoubleArgumentType.doubleArg(0.0, 999999.0))
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                                    if (def == null) {
                                        src.m_81352_(Component.m_237113_("Target not found."));
                                        return 0;
                                    }

                                    def.boxWidth = DoubleArgumentType.getDouble(ctx, "width");
                                    def.boxHeight = DoubleArgumentType.getDouble(ctx, "height");

                                    data.put(def);
                                    broadcast(lvl, data);
                                    src.m_288197_(Mc.lazy(Component.m_237113_("Bounds set.")), false);
                                    return 1;
                                })
                        )
                )
        );

        // /holo <target> render <distance>
        targetRoot.then(Commands.m_82127_("render")
                .then(Commands.m_82129_("distance", DoubleArgumentType.doubleArg(1.0, 512.0))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            src.m_230896_();
                            ServerLevel lvl = src.m_81372_();
                            HologramSavedData data = HologramSavedData.get(lvl);

                            HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
                            if (def == null) {
                                src.m_81352_(Component.m_237113_("Target not found."));
                                return 0;
                            }

                            def.range = DoubleArgumentType.getDouble(ctx, "distance");
                            data.put(def);
                            broadcast(lvl, data);
                            src.m_288197_(Mc.lazy(Component.m_237113_("Render distance set: " + def.range + " blocks")), false);
                            return 1;
                        })
                )
        );

        // /holo anchor <id> reset|<facing> [rotation]|rotate <degrees>
        root.then(Commands.m_82127_("anchor")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "id"), src, lvl, data);
                                    if (def == null) {
                                        src.m_81352_(Component.m_237113_("Target not found."));
                                        return 0;
                                    }

                                    // Back to billboard mode. Facing and rotation are cleared so
                                    // no stale fixed yaw remains.
                                    def.billboard = true;
                                    // Clear fixed facing/rotation so billboard looks normal.
                                    def.fixedYawDeg = 0f;
                                    def.anchorFacing = null;
                                    def.rotationOffsetDeg = 0f;

                                    data.put(def);
                                    broadcast(lvl, data);
                                    src.m_288197_(Mc.lazy(Component.m_237113_("Anchor reset.")), false);
                                    return 1;
                                })
                        )

                        .then(Commands.m_82129_("facing", StringArgumentType.word())
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    src.m_230896_();
                                    ServerLevel lvl = src.m_81372_();
                                    HologramSavedData data = HologramSavedData.get(lvl);

                                    HologramDef def = resolve(StringArgumentType.getString(ctx, "id"), src, lvl, data);
                                    if (def == null) {
                                        src.m_81352_(Component.m_237113_("Target not found."));
                                        return 0;
                                    }

                                    String facing = canonicalFacing(StringArgumentType.getString(ctx, "facing"));
                                    if (facing == null) {
                                        src.m_81352_(Component.m_237113_("Facing must be north/south/east/west (or n/s/e/w)."));
                                        return 0;
                                    }

                                    def.billboard = false;
                                    def.anchorFacing = facing;
                                    def.rotationOffsetDeg = 0f;
                                    // The fixed yaw follows Minecraft's yaw convention for the
                                    // chosen side: south 0, west 90, north 180, east −90.
                                    def.fixedYawDeg = baseYawFromFacing(facing);

                                    data.put(def);
                                    broadcast(lvl, data);
                                    src.m_288197_(Mc.lazy(Component.m_237113_(anchorMsg(def))), false);
                                    return 1;
                                })
                                .then(Commands.m_82129_("rotation", DoubleArgumentType.doubleArg(-100000.0, 100000.0))
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "id"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            String facing = canonicalFacing(StringArgumentType.getString(ctx, "facing"));
                                            if (facing == null) {
                                                src.m_81352_(Component.m_237113_("Facing must be north/south/east/west (or n/s/e/w)."));
                                                return 0;
                                            }

                                            def.billboard = false;
                                            def.anchorFacing = facing;
                                            // The offset is stored normalised, and the yaw is base
                                            // plus offset, normalised again. Example: east (−90)
                                            // with rotation 45 gives a fixed yaw of 315.
                                            def.rotationOffsetDeg = normalizeDeg((float) DoubleArgumentType.getDouble(ctx, "rotation"));
                                            def.fixedYawDeg = normalizeDeg(baseYawFromFacing(facing) + def.rotationOffsetDeg);

                                            data.put(def);
                                            broadcast(lvl, data);
                                            src.m_288197_(Mc.lazy(Component.m_237113_(anchorMsg(def))), false);
                                            return 1;
                                        })
                                )
                        )

                        // /holo anchor <id> rotate <degrees>
                        .then(Commands.m_82127_("rotate")
                                .then(Commands.m_82129_("degrees", DoubleArgumentType.doubleArg(-100000.0, 100000.0))
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            src.m_230896_();
                                            ServerLevel lvl = src.m_81372_();
                                            HologramSavedData data = HologramSavedData.get(lvl);

                                            HologramDef def = resolve(StringArgumentType.getString(ctx, "id"), src, lvl, data);
                                            if (def == null) {
                                                src.m_81352_(Component.m_237113_("Target not found."));
                                                return 0;
                                            }

                                            // Older definitions may have a fixed yaw but no
                                            // facing. The facing is derived from the yaw first so
                                            // rotate can still work on them.
                                            ensureAnchorFields(def);
                                            if (def.billboard || def.anchorFacing == null) {
                                                src.m_81352_(Component.m_237113_("Hologram is not anchored. Use /holo anchor <id> <facing> first."));
                                                return 0;
                                            }

                                            def.rotationOffsetDeg = normalizeDeg((float) DoubleArgumentType.getDouble(ctx, "degrees"));
                                            // Rotation replaces the previous offset rather than
                                            // adding to it. The yaw is always recomputed from the
                                            // facing's base.
                                            def.fixedYawDeg = normalizeDeg(baseYawFromFacing(def.anchorFacing) + def.rotationOffsetDeg);

                                            data.put(def);
                                            broadcast(lvl, data);
                                            src.m_288197_(Mc.lazy(Component.m_237113_(anchorMsg(def))), false);
                                            return 1;
                                        })
                                )
                        )
                )
        );

        // /holo <target> page list|lock|add|delete|edit|switchTo|set ...
        targetRoot.then(Commands.m_82127_("page")
                .then(Commands.m_82127_("list")
                        .executes(ctx -> pageList(ctx)))
                // Page locking:
                .then(Commands.m_82127_("lock")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1, 64))
                                .then(Commands.m_82127_("perm")
                                        .then(Commands.m_82129_("node", StringArgumentType.greedyString())
                                                .executes(ctx -> pageLockPerm(ctx, IntegerArgumentType.getInteger(ctx, "page"), StringArgumentType.getString(ctx, "node")))))
                                .then(Commands.m_82127_("op")
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 4))
                                                .executes(ctx -> pageLockOp(ctx, IntegerArgumentType.getInteger(ctx, "page"), IntegerArgumentType.getInteger(ctx, "level")))))
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> pageLockClear(ctx, IntegerArgumentType.getInteger(ctx, "page"))))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(2, 64))
                                .then(Commands.m_82129_("title", StringArgumentType.greedyString())
                                        .executes(ctx -> pageAdd(ctx, IntegerArgumentType.getInteger(ctx, "page"), StringArgumentType.getString(ctx, "title")))
                                )
                        )
                )
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(2, 64))
                                .executes(ctx -> pageDelete(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                        )
                )
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> pageEdit(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                        )
                )
                .then(Commands.m_82127_("switchTo")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> pageSwitchTo(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                        )
                )
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("from", IntegerArgumentType.integer(2, 64))
                                .then(Commands.m_82129_("to", IntegerArgumentType.integer(2, 64))
                                        .executes(ctx -> pageMove(ctx, IntegerArgumentType.getInteger(ctx, "from"), IntegerArgumentType.getInteger(ctx, "to")))
                                )
                        )
                )
        );

        // /holo <target> text align <id> <left|center|right>
        targetRoot.then(Commands.m_82127_("text")
                .then(Commands.m_82127_("align")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("text"))
                                .then(Commands.m_82129_("align", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            for (String a : new String[]{"left", "center", "right"}) {
                                                if (a.startsWith(b.getRemainingLowerCase())) b.suggest(a);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            // This second "text" literal is merged by Brigadier
                                            // into the earlier text branch, so align sits beside
                                            // add, edit and the rest.
                                            Holo h = holo(ctx);
                                            if (h == null) return 0;
                                            var pw = find(h.def(), h.p(), StringArgumentType.getString(ctx, "id"));
                                            if (pw instanceof TextWidget tw) {
                                                tw.setAlign(StringArgumentType.getString(ctx, "align"));
                                                h.save();
                                                h.src().m_288197_(Mc.lazy(Component.m_237113_("Text aligned " + tw.align() + ": " + tw.id())), false);
                                                return 1;
                                            }
                                            h.src().m_81352_(Component.m_237113_("Text not found."));
                                            return 0;
                                        })
                                )
                        )
                )
        );

        // /holo <target> button edit <id> color|hover ...
        for (String which : new String[]{"color", "hover"}) {
            // Each pass builds a fresh literal and registers it again under button edit <id>.
            // Brigadier merges literals with the same name, so both passes extend one node. The
            // loop variable is new on each pass, so every lambda captures its own "color" or
            // "hover".
            LiteralArgumentBuilder<CommandSourceStack> colorNode = Commands.m_82127_(which);
            colorNode.then(Commands.m_82129_("color", StringArgumentType.word())
                    .executes(ctx -> setButtonColor(ctx, which, true))
                    .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                            .executes(ctx -> setButtonColor(ctx, which, true))));
            colorNode.then(Commands.m_82129_("r", IntegerArgumentType.integer(0, 255))
                    .then(Commands.m_82129_("g", IntegerArgumentType.integer(0, 255))
                            .then(Commands.m_82129_("b", IntegerArgumentType.integer(0, 255))
                                    .executes(ctx -> setButtonColor(ctx, which, false))
                                    .then(Commands.m_82129_("opacity", IntegerArgumentType.integer(0, 100))
                                            .executes(ctx -> setButtonColor(ctx, which, false))))));
            if (which.equals("hover")) {
                // off disables the hover effect; default restores the default highlight.
                colorNode.then(Commands.m_82127_("off")
                        .executes(ctx -> setButtonColorRaw(ctx, "hover", 0xFFFFFF, "Hover effect disabled")));
                colorNode.then(Commands.m_82127_("default")
                        .executes(ctx -> setButtonColorRaw(ctx, "hover", 0, "Hover reset to default highlight")));
            } else {
                colorNode.then(Commands.m_82127_("none")
                        .executes(ctx -> setButtonColorRaw(ctx, "color", 0, "Button fill cleared")));
            }
            targetRoot.then(Commands.m_82127_("button")
                    .then(Commands.m_82127_("edit")
                            .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestWidgetIds("button"))
                                    .then(colorNode))));
        }

        // /holo <target> widget cond <id> <expr|clear> — visibility expression (any element)
        targetRoot.then(Commands.m_82127_("widget")
                .then(Commands.m_82127_("cond")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestAnyWidgetIds())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    PanelWidget w = findAnywhere(h.def(), h.p(), StringArgumentType.getString(ctx, "id"));
                                    if (w == null) {
                                        h.src().m_81352_(Component.m_237113_("Widget not found."));
                                        return 0;
                                    }
                                    String c = w.condition();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_(w.id() + " visibleIf: "
                                            + (c == null || c.isBlank() ? "(always)" : c))), false);
                                    return 1;
                                })
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> setWidgetCondition(ctx, "")))
                                .then(Commands.m_82129_("expr", StringArgumentType.greedyString())
                                        .suggests((c, b) -> {
                                            for (String a : new String[]{"has(", "!has(", "eq(", "ne(", "perm(", "op("}) {
                                                if (a.startsWith(b.getRemainingLowerCase())) b.suggest(a);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> setWidgetCondition(ctx, StringArgumentType.getString(ctx, "expr")))))
                )
        );

        // /holo <target> data bind|clear|show|get ...
        targetRoot.then(Commands.m_82127_("data")
                .then(Commands.m_82127_("bind")
                        .then(Commands.m_82129_("binding", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    h.def().binding = StringArgumentType.getString(ctx, "binding").trim();
                                    // Drop cached provider results so the new binding is resolved
                                    // fresh.
                                    DataProviders.clearCache();
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Data binding set: "
                                            + h.def().binding)), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            h.def().binding = null;
                            DataProviders.clearCache();
                            h.save();
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("Data binding cleared.")), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("show")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("binding="
                                    + (h.def().binding == null ? "(none)" : h.def().binding)
                                    + " template=" + (h.def().templateId == null ? "(none)" : h.def().templateId))), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    String key = StringArgumentType.getString(ctx, "key");
                                    // This resolves {data.<key>} the same way a panel would. The
                                    // player may be null for console sources.
                                    String v = Placeholders
                                            .resolveToken("data." + key, new Placeholders
                                                    .PHContext(h.lvl(), h.p(), h.def()));
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("{data." + key + "} = "
                                            + (v == null || v.isEmpty() ? "(empty)" : v))), false);
                                    return 1;
                                })))
        );

        // /aholo templates list|reload|info|delete ...
        root.then(Commands.m_82127_("templates")
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            List<String> ids = TemplateManager.ids();
                            ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_("Templates ("
                                    + ids.size() + "): " + String.join(", ", ids))), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> {
                            int n = TemplateManager.reload();
                            ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_("Reloaded " + n
                                    + " template(s) from " + TemplateManager.dir())), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("info")
                        .then(Commands.m_82129_("template", StringArgumentType.word()).suggests(suggestTemplates())
                                .executes(ctx -> {
                                    String info = TemplateManager.info(StringArgumentType.getString(ctx, "template"));
                                    if (info == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Unknown template."));
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(info)), false);
                                    return 1;
                                })))
                // Remove a template from the library; holograms built from it keep their widgets.
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("template", StringArgumentType.word()).suggests(suggestTemplates())
                                .executes(ctx -> {
                                    String tid = StringArgumentType.getString(ctx, "template");
                                    String err = TemplateManager.delete(tid);
                                    if (err != null) {
                                        ctx.getSource().m_81352_(Component.m_237113_(err));
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_("Deleted template '"
                                            + tid + "'. Holograms built from it keep their widgets.")), false);
                                    return 1;
                                })))
        );

        // /holo <target> template apply|save|clear|info ...
        targetRoot.then(Commands.m_82127_("template")
                .then(Commands.m_82127_("apply")
                        .then(Commands.m_82129_("template", StringArgumentType.word()).suggests(suggestTemplates())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    String tid = StringArgumentType.getString(ctx, "template");
                                    // Applying copies the template's actions into this hologram,
                                    // so console actions need the same rights as setting them
                                    // directly.
                                    if (TemplateManager.hasConsoleAction(tid) && !mayUseConsoleActions(h.src())) {
                                        h.src().m_81352_(Component.m_237113_("Template '" + tid
                                                + "' contains console: actions; applying it needs op level 4 or advancedinteractions.action.console."));
                                        return 0;
                                    }
                                    if (TemplateManager.isSnapshot(tid)) {
                                        // A snapshot template builds a whole new definition, which
                                        // replaces the stored one. That is why h.save() is not
                                        // used on this path.
                                        TemplateManager.Built built = TemplateManager.buildFromSnapshot(h.def(), tid);
                                        if (built.error() != null) {
                                            h.src().m_81352_(Component.m_237113_(built.error()));
                                            return 0;
                                        }
                                        h.data().put(built.def());
                                        h.data().m_77762_();
                                        broadcast(h.lvl(), h.data());
                                        h.src().m_288197_(Mc.lazy(Component.m_237113_("Applied snapshot template '"
                                                + tid + "' to '" + h.def().alias + "' (layout, pages, menus, views and meta replaced; position kept).")), false);
                                        return 1;
                                    }
                                    // A normal template writes into the list the player is
                                    // editing.
                                    String err = TemplateManager.apply(h.def(), editList(h.def(), h.p()), tid);
                                    if (err != null) {
                                        h.src().m_81352_(Component.m_237113_(err));
                                        return 0;
                                    }
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Applied template '" + tid
                                            + "' (" + h.def().cols + "x" + h.def().rows
                                            + "). Fill variables with /holo <id> meta set <var> <value> "
                                            + "or /holo <id> data bind <ns:args>.")), false);
                                    return 1;
                                })))
                // Save the hologram into the template library.
                .then(Commands.m_82127_("save")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> saveTemplate(ctx, false, null))
                                .then(Commands.m_82127_("replace").executes(ctx -> saveTemplate(ctx, true, null))
                                        .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                                                .executes(ctx -> saveTemplate(ctx, true, StringArgumentType.getString(ctx, "description")))))
                                .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                                        .executes(ctx -> saveTemplate(ctx, false, StringArgumentType.getString(ctx, "description"))))))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            h.def().templateId = null;
                            h.save();
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("Template link cleared (widgets kept).")), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("info")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("template="
                                    + (h.def().templateId == null ? "(none)" : h.def().templateId))), false);
                            return 1;
                        }))
        );

        // /holo <target> menu list|add|delete|edit|open|close ... ("main" = the pages)
        targetRoot.then(Commands.m_82127_("menu")
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            String editing = editTarget(h.def(), h.p()).menu();
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("Menus for '" + h.def().alias
                                    + "':" + ("main".equals(editing) ? " (editing main)" : ""))), false);
                            if (h.def().menus == null || h.def().menus.isEmpty()) {
                                h.src().m_288197_(Mc.lazy(Component.m_237113_("(none)")), false);
                                return 1;
                            }
                            for (var e : h.def().menus.entrySet()) {
                                h.src().m_288197_(Mc.lazy(Component.m_237113_(" - " + e.getKey()
                                        + " (widgets=" + (e.getValue() == null ? 0 : e.getValue().size()) + ")"
                                        + (e.getKey().equals(editing) ? " [editing]" : ""))), false);
                            }
                            return 1;
                        }))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    // Menu names are lower-cased and trimmed. "main" is reserved
                                    // for the normal page content.
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT).trim();
                                    if (name.isEmpty() || name.equals("main")) {
                                        h.src().m_81352_(Component.m_237113_("'main' is reserved for the normal page content."));
                                        return 0;
                                    }
                                    if (h.def().menus.containsKey(name)) {
                                        h.src().m_81352_(Component.m_237113_("Menu already exists: " + name));
                                        return 0;
                                    }
                                    h.def().menus.put(name, new ArrayList<>());
                                    HoloEditState.setMenu(h.p(), h.def(), name);
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Created menu '" + name
                                            + "' and set it as editing target. Open it with a button: "
                                            + "advholo:menu_open?name=" + name)), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(suggestMenus(false))
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT).trim();
                                    if (h.def().menus.remove(name) == null) {
                                        h.src().m_81352_(Component.m_237113_("No such menu: " + name));
                                        return 0;
                                    }
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Deleted menu: " + name)), false);
                                    return 1;
                                })))
                // Switch the widget-editing target to a menu ("main" = the pages):
                // add/pos/etc then work on that menu's widget list.
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(suggestMenus(true))
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT).trim();
                                    if (!name.equals("main") && h.def().widgetsForMenu(name) == null) {
                                        h.src().m_81352_(Component.m_237113_("No such menu: " + name));
                                        return 0;
                                    }
                                    HoloEditState.setMenu(h.p(), h.def(), name);
                                    // With a player, only that player's edit state changes. A
                                    // source with no player saves and broadcasts instead.
                                    if (h.p() == null) h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Editing menu: " + name
                                            + " (widget commands apply here; 'main' = pages)")), false);
                                    return 1;
                                })))
                // Open a menu for this player.
                .then(Commands.m_82127_("open")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(suggestMenus(false))
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    if (h.p() == null) {
                                        h.src().m_81352_(Component.m_237113_("Player only (menus open per player)."));
                                        return 0;
                                    }
                                    String name = StringArgumentType.getString(ctx, "name");
                                    if (h.def().widgetsForMenu(name) == null) {
                                        h.src().m_81352_(Component.m_237113_("No such menu: " + name));
                                        return 0;
                                    }
                                    // Opening a menu changes only this player's state, so only
                                    // this player is re-synced.
                                    HoloMenuState.set(h.p(), h.def(), name);
                                    C2S_RequestSync.syncOne(h.p(), h.def());
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Opened menu: " + name)), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("close")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            if (h.p() == null) {
                                h.src().m_81352_(Component.m_237113_("Player only (menus open per player)."));
                                return 0;
                            }
                            HoloMenuState.clear(h.p(), h.def());
                            C2S_RequestSync.syncOne(h.p(), h.def());
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("Menu closed.")), false);
                            return 1;
                        }))
        );

        // /holo <target> click action <actionId>|clear|show — action for a click on the
        // hologram itself; buttons take priority.
        targetRoot.then(Commands.m_82127_("click")
                .then(Commands.m_82127_("action")
                        .then(Commands.m_82129_("actionId", StringArgumentType.greedyString())
                                .suggests(suggestActionIds())
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    if (!checkActionAllowed(h.src(), StringArgumentType.getString(ctx, "actionId"))) return 0;
                                    // A greedy argument lets the action contain spaces. It is
                                    // trimmed before storing.
                                    h.def().meta.put("click.action", StringArgumentType.getString(ctx, "actionId").trim());
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Click action set. Buttons still take priority; use /holo <id> bounds <w> <h> for a custom hit box.")), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            h.def().meta.remove("click.action");
                            h.save();
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("Click action cleared.")), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("show")
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            String a = h.def().meta.get("click.action");
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("click.action = "
                                    + (a == null || a.isBlank() ? "(none)" : a))), false);
                            return 1;
                        }))
        );

        // /holo <target> image add <wid> <x> <y> <w> <h> <source>
        targetRoot.then(Commands.m_82127_("image")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("wid", StringArgumentType.word())
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("w", DoubleArgumentType.doubleArg(1, 4096))
                                                        .then(Commands.m_82129_("h", DoubleArgumentType.doubleArg(1, 4096))
                                                                .then(Commands.m_82129_("source", StringArgumentType.greedyString())
                                                                        .suggests((c, b) -> {
                                                                            // Suggestions list the images the server knows
                                                                            // about.
                                                                            for (String n : ImageStore.list())
                                                                                if (n.startsWith(b.getRemainingLowerCase())) b.suggest(n);
                                                                            return b.buildFuture();
                                                                        })
                                                                        .executes(ctx -> addWidgetCmd(ctx, new ImageWidget(
                                                                                StringArgumentType.getString(ctx, "wid"),
                                                                                DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"),
                                                                                DoubleArgumentType.getDouble(ctx, "w"), DoubleArgumentType.getDouble(ctx, "h"),
                                                                                StringArgumentType.getString(ctx, "source")))))))))))
        );

        // /holo <target> chart add <wid> <x> <y> <w> <h> <source>
        targetRoot.then(Commands.m_82127_("chart")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("wid", StringArgumentType.word())
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("w", DoubleArgumentType.doubleArg(8, 4096))
                                                        .then(Commands.m_82129_("h", DoubleArgumentType.doubleArg(8, 4096))
                                                                .then(Commands.m_82129_("source", RichTextArgument.richText())
                                                                        .suggests(RichTextArgument.SUGGEST)
                                                                        .executes(ctx -> {
                                                                            var cw = new ChartWidget(
                                                                                    StringArgumentType.getString(ctx, "wid"),
                                                                                    DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"),
                                                                                    StringArgumentType.getString(ctx, "source"));
                                                                            // The chart constructor takes no size, so it is set
                                                                            // right after.
                                                                            cw.setSize(DoubleArgumentType.getDouble(ctx, "w"), DoubleArgumentType.getDouble(ctx, "h"));
                                                                            return addWidgetCmd(ctx, cw);
                                                                        }))))))))
        );

        // /holo <target> input add <wid> <type> <x> <y> [w] [h] — editable field
        targetRoot.then(Commands.m_82127_("input")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("wid", StringArgumentType.word())
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            for (InputWidget.Type t : InputWidget.Type.values())
                                                b.suggest(t.name().toLowerCase(Locale.ROOT));
                                            return b.buildFuture();
                                        })
                                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                        .executes(ctx -> addInput(ctx, 80, 14))
                                                        .then(Commands.m_82129_("w", DoubleArgumentType.doubleArg(12, 4096))
                                                                .then(Commands.m_82129_("h", DoubleArgumentType.doubleArg(8, 512))
                                                                        .executes(ctx -> addInput(ctx,
                                                                                DoubleArgumentType.getDouble(ctx, "w"),
                                                                                DoubleArgumentType.getDouble(ctx, "h")))))))))))
                // /holo <target> set <id> <prop> <value...> — edit an input's properties
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestAnyWidgetIds())
                                .then(Commands.m_82129_("prop", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            for (String n : List.of("name", "label", "min", "max", "step", "options", "default", "maxlength"))
                                                b.suggest(n);
                                            return b.buildFuture();
                                        })
                                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                .executes(ctx -> editClick(ctx, t -> {
                                                    var pw = t.w();
                                                    if (pw instanceof InputWidget in) {
                                                        String v = StringArgumentType.getString(ctx, "value").trim();
                                                        switch (StringArgumentType.getString(ctx, "prop").toLowerCase(Locale.ROOT)) {
                                                            case "name" -> in.setName(v);
                                                            case "label" -> in.setLabel(TextFmt.mc(v));
                                                            case "min" -> in.setMin(v);
                                                            case "max" -> in.setMax(v);
                                                            case "step" -> {
                                                                // A step or maxlength that does not parse, an
                                                                // unknown property, or a non-input widget all return
                                                                // null. The command then fails and nothing is saved.
                                                                try { in.setStep(Double.parseDouble(v)); }
                                                                catch (NumberFormatException e) { return null; }
                                                            }
                                                            case "options" -> in.setOptions(v);
                                                            case "default" -> in.setDefaultValue(v);
                                                            case "maxlength" -> {
                                                                try { in.setMaxLength(Integer.parseInt(v)); }
                                                                catch (NumberFormatException e) { return null; }
                                                            }
                                                            default -> { return null; }
                                                        }
                                                        // The reply shows the placeholder that reads this
                                                        // input's value.
                                                        return "Updated " + in.id() + " (read it with {input." + in.name() + "})";
                                                    }
                                                    return null;
                                                }))))));

        // /holo <target> widget anim <id> <type> [speed] [amount] [delay] | clear
        targetRoot.then(Commands.m_82127_("widget")
                .then(Commands.m_82127_("anim")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(suggestAnyWidgetIds())
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> setAnim(ctx, "none", 1f, 8f, 0f)))
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Animation type names are offered lower-case. NONE is
                                            // included, so "none" also works as a type.
                                            for (WidgetAnim.Type t : WidgetAnim.Type.values()) {
                                                String n = t.name().toLowerCase(Locale.ROOT);
                                                if (n.startsWith(b.getRemainingLowerCase())) b.suggest(n);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> setAnim(ctx, StringArgumentType.getString(ctx, "type"),
                                                1f, 8f, 0f))
                                        .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0.01f, 100f))
                                                .executes(ctx -> setAnim(ctx, StringArgumentType.getString(ctx, "type"),
                                                        FloatArgumentType.getFloat(ctx, "speed"), 8f, 0f))
                                                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0f, 1000f))
                                                        .executes(ctx -> setAnim(ctx, StringArgumentType.getString(ctx, "type"),
                                                                FloatArgumentType.getFloat(ctx, "speed"),
                                                                FloatArgumentType.getFloat(ctx, "amount"), 0f))
                                                        .then(Commands.m_82129_("delay", FloatArgumentType.floatArg(0f, 600f))
                                                                .executes(ctx -> setAnim(ctx, StringArgumentType.getString(ctx, "type"),
                                                                        FloatArgumentType.getFloat(ctx, "speed"),
                                                                        FloatArgumentType.getFloat(ctx, "amount"),
                                                                        FloatArgumentType.getFloat(ctx, "delay")))))))))
        );

        // /holo <target> leaderboard <objective> <rows> [title]
        targetRoot.then(Commands.m_82127_("leaderboard")
                .then(Commands.m_82129_("objective", StringArgumentType.word())
                        .suggests((c, b) -> {
                            // Suggests the server's scoreboard objectives, plus the "state."
                            // prefix.
                            for (String n : c.getSource().m_81377_().m_129896_().m_83474_())
                                if (n.toLowerCase(Locale.ROOT).startsWith(b.getRemainingLowerCase())) b.suggest(n);
                            if ("state.".startsWith(b.getRemainingLowerCase())) b.suggest("state.");
                            return b.buildFuture();
                        })
                        .then(Commands.m_82129_("rows", IntegerArgumentType.integer(1, 25))
                                .executes(ctx -> addLeaderboard(ctx, null))
                                .then(Commands.m_82129_("title", StringArgumentType.greedyString())
                                        .executes(ctx -> addLeaderboard(ctx, StringArgumentType.getString(ctx, "title"))))))
        );

        // /aholo images list|reload
        root.then(Commands.m_82127_("images")
                .then(Commands.m_82127_("list").executes(ctx -> {
                    List<String> names = ImageStore.list();
                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_("Images (" + names.size()
                            + ") in " + ImageStore.dir()
                            + ": " + String.join(", ", names))), false);
                    return names.size();
                }))
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    // Clear the server-side image cache first, then tell every online player to
                    // drop theirs.
                    ImagePackets.clearAll();
                    for (ServerPlayer sp : ctx.getSource().m_81377_().m_6846_().m_11314_())
                        NetworkHandler.sendTo(sp, new ImagePackets.Invalidate());
                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(
                            "Clients will re-download images as they see them.")), false);
                    return 1;
                }))
        );

        // /holo <target> button edit ... and /holo <target> element ...: click options
        targetRoot.then(Commands.m_82127_("button").then(Commands.m_82127_("edit").then(clickOptions())));
        // The same clickOptions() subtree is reachable as "button edit <id> ..." and "element <id>
        // ...". The button path merges into the existing button/edit literals.
        targetRoot.then(Commands.m_82127_("element").then(clickOptions()));

        // /holo <target> staff hide|show|lock|unlock|revoke|reset|owner <player>|info
        targetRoot.then(Commands.m_82127_("staff")
                .then(Commands.m_82127_("hide").executes(ctx -> staffEdit(ctx, hd -> {
                    hd.hidden = true;
                    return "Hidden from everyone but staff.";
                })))
                .then(Commands.m_82127_("show").executes(ctx -> staffEdit(ctx, hd -> {
                    hd.hidden = false;
                    return "Visible again.";
                })))
                .then(Commands.m_82127_("lock").executes(ctx -> staffEdit(ctx, hd -> {
                    hd.locked = true;
                    return "Locked: the owner can't edit it.";
                })))
                .then(Commands.m_82127_("unlock").executes(ctx -> staffEdit(ctx, hd -> {
                    hd.locked = false;
                    return "Unlocked: the owner can edit it again.";
                })))
                .then(Commands.m_82127_("revoke").executes(ctx -> staffEdit(ctx, hd -> {
                    hd.owner = null;
                    return "Ownership removed: staff only now.";
                })))
                .then(Commands.m_82127_("reset").executes(ctx -> staffEdit(ctx, hd -> {
                    hd.widgets.clear();
                    hd.pages.clear();
                    hd.menus.clear();
                    hd.views.clear();
                    hd.viewPages.clear();
                    hd.links.clear();
                    hd.meta.remove("click.action");
                    hd.meta.remove("proximity.enter");
                    hd.meta.remove("proximity.leave");
                    // The reset panel gets a centred bold title made from the alias. Its x is cols
                    // × 8, for example 96 for 12 columns.
                    TextWidget title = new TextWidget("title", hd.cols * 8.0, 8.0, "&l" + hd.alias);
                    title.setAlign("center");
                    hd.widgets.add(title);
                    return "Content reset to a blank panel.";
                })))
                .then(Commands.m_82127_("owner")
                        .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                .executes(ctx -> {
                                    Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
                                    // A selector can match several profiles. Only a single one is
                                    // accepted as the owner.
                                    if (profiles.size() != 1) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Pick exactly one player."));
                                        return 0;
                                    }
                                    GameProfile prof = profiles.iterator().next();
                                    return staffEdit(ctx, hd -> {
                                        hd.owner = prof.getId();
                                        return "Owner set to " + prof.getName() + ".";
                                    });
                                })))
                .then(Commands.m_82127_("info").executes(ctx -> {
                    Holo h = holo(ctx);
                    if (h == null) return 0;
                    HologramDef hd = h.def();
                    // The owner's name is looked up in the server's profile cache. It falls back
                    // to the raw UUID when the name is unknown.
                    String owner = hd.owner == null ? "none (staff)"
                            : ctx.getSource().m_81377_().m_129927_().m_11002_(hd.owner)
                            .map(GameProfile::getName).orElse(hd.owner.toString());
                    StringBuilder links = new StringBuilder();
                    for (HologramDef.BlockLink l : hd.links) links.append("\n  link ").append(BlockLinks.describe(l));
                    h.src().m_288197_(Mc.lazy(Component.m_237113_("§6" + hd.alias + "§r owner: " + owner
                            + (hd.locked ? ", locked" : "") + (hd.hidden ? ", hidden" : "")
                            + String.format(Locale.ROOT, ", click distance %.1f", WidgetRules.clickRange(hd))
                            + links)), false);
                    return 1;
                })));

        // /holo <target> link add <name> [pos|nearest [kind]] | remove <name> | list — link a
        // block to the hologram
        targetRoot.then(Commands.m_82127_("link")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> addLink(ctx, null))
                                .then(Commands.m_82127_("nearest")
                                        .executes(ctx -> addNearest(ctx,
                                                kindFor(StringArgumentType.getString(ctx, "name"))))
                                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                                .suggests((c, b) -> {
                                                    for (String k : List.of("container", "furnace", "sign", "shop", "any"))
                                                        b.suggest(k);
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> addNearest(ctx,
                                                        StringArgumentType.getString(ctx, "kind")))))
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(ctx -> addLink(ctx,
                                                BlockPosArgument.m_118242_(ctx, "pos"))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> staffEdit(ctx, hd -> {
                                    String n = StringArgumentType.getString(ctx, "name");
                                    // Link names match case-insensitively. Returning null when
                                    // nothing was removed makes staffEdit report "Nothing
                                    // changed."
                                    return hd.links.removeIf(l -> l.name().equalsIgnoreCase(n))
                                            ? "Link '" + n + "' removed." : null;
                                }))))
                .then(Commands.m_82127_("list").executes(ctx -> {
                    Holo h = holo(ctx);
                    if (h == null) return 0;
                    if (h.def().links.isEmpty()) {
                        h.src().m_288197_(Mc.lazy(Component.m_237113_("No linked blocks.")), false);
                        return 1;
                    }
                    StringBuilder sb = new StringBuilder("Linked blocks:");
                    for (HologramDef.BlockLink l : h.def().links) {
                        sb.append("\n - ").append(BlockLinks.describe(l));
                    }
                    h.src().m_288197_(Mc.lazy(Component.m_237113_(sb.toString())), false);
                    return 1;
                })));

        // /aholo flag on|off <name> | list — feature flags
        root.then(Commands.m_82127_("flag")
                .then(Commands.m_82127_("on").then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                            Flags.set(StringArgumentType.getString(ctx, "name"), true);
                            ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(
                                    "Flag on: " + StringArgumentType.getString(ctx, "name"))), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("off").then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                            Flags.set(StringArgumentType.getString(ctx, "name"), false);
                            ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(
                                    "Flag off: " + StringArgumentType.getString(ctx, "name"))), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("list").executes(ctx -> {
                    var on = Flags.all().keySet();
                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(on.isEmpty() ? "No flags are on."
                            : "Flags on: " + String.join(", ", on))), false);
                    return on.size();
                }))
        );

        // /aholo perf | perf reset — per-hologram placeholder cost (top 10)
        root.then(Commands.m_82127_("perf")
                .executes(ctx -> {
                    List<PerfStats.Row> rows = PerfStats.top(10);
                    if (rows.isEmpty()) {
                        ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(
                                "No placeholder work recorded yet.")), false);
                        // Returns 0 when nothing has been recorded, so command success reflects
                        // whether there was data.
                        return 0;
                    }
                    StringBuilder sb = new StringBuilder("§6Heaviest holograms (placeholder time on the server):");
                    for (var r : rows) sb.append(String.format(Locale.ROOT,
                            "\n §e%s§r  %.1f ms/min, %.2f ms per refresh, %d refreshes, %.0f values",
                            r.name().isBlank() ? r.id().toString() : r.name(),
                            r.msPerMinute(), r.avgMs(), r.calls(), r.avgTokens()));
                    sb.append("\n§7Tip: slow placeholders can be rate-limited in the server config (performance.placeholderRates).");
                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(sb.toString())), false);
                    return rows.size();
                })
                .then(Commands.m_82127_("reset").executes(ctx -> {
                    PerfStats.reset();
                    ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(
                            "Performance counters reset.")), false);
                    return 1;
                })));

        // /aholo log [player <who>|holo <which>] [hours] | log hours <hours>
        root.then(Commands.m_82127_("log")
                .executes(ctx -> showLog(ctx, null, null, 24.0))
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("who", StringArgumentType.word())
                                .executes(ctx -> showLog(ctx, StringArgumentType.getString(ctx, "who"), null, 720.0))
                                .then(Commands.m_82129_("hours", DoubleArgumentType.doubleArg(0.01, 87600))
                                        .executes(ctx -> showLog(ctx, StringArgumentType.getString(ctx, "who"), null,
                                                DoubleArgumentType.getDouble(ctx, "hours"))))))
                .then(Commands.m_82127_("holo")
                        .then(Commands.m_82129_("which", StringArgumentType.word())
                                .executes(ctx -> showLog(ctx, null, StringArgumentType.getString(ctx, "which"), 720.0))
                                .then(Commands.m_82129_("hours", DoubleArgumentType.doubleArg(0.01, 87600))
                                        .executes(ctx -> showLog(ctx, null, StringArgumentType.getString(ctx, "which"),
                                                DoubleArgumentType.getDouble(ctx, "hours"))))))
                .then(Commands.m_82127_("hours")
                        .then(Commands.m_82129_("hours", DoubleArgumentType.doubleArg(0.01, 87600))
                                .executes(ctx -> showLog(ctx, null, null, DoubleArgumentType.getDouble(ctx, "hours")))))
        );

        // /holo <target> clickrange <blocks> — per-hologram click distance
        targetRoot.then(Commands.m_82127_("clickrange")
                .then(Commands.m_82129_("blocks", DoubleArgumentType.doubleArg(0.0, 64.0))
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            h.def().clickRange = DoubleArgumentType.getDouble(ctx, "blocks");
                            h.save();
                            h.src().m_288197_(Mc.lazy(Component.m_237113_(String.format(Locale.ROOT,
                                    "Click distance: %.1f blocks (in effect: %.1f).",
                                    h.def().clickRange, WidgetRules.clickRange(h.def())))), false);
                            return 1;
                        })));

        // /holo <target> proximity radius <r> | enter|leave <action...> | cooldown <s> | show | clear
        targetRoot.then(Commands.m_82127_("proximity")
                .then(Commands.m_82127_("radius")
                        .then(Commands.m_82129_("blocks", DoubleArgumentType.doubleArg(0.0, 128.0))
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    double r = DoubleArgumentType.getDouble(ctx, "blocks");
                                    // A radius of 0 removes the key, which turns proximity
                                    // triggers off.
                                    if (r <= 0) h.def().meta.remove("proximity.radius");
                                    else h.def().meta.put("proximity.radius", trimNumber(r));
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_(r <= 0 ? "Proximity triggers off."
                                            : "Proximity radius: " + trimNumber(r)
                                            + " blocks. Set actions with /aholo <id> proximity enter|leave <action>.")), false);
                                    return 1;
                                })))
                .then(proximityActionNode("enter", "proximity.enter"))
                .then(proximityActionNode("leave", "proximity.leave"))
                .then(Commands.m_82127_("cooldown")
                        .then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg(0.0, 86400.0))
                                .executes(ctx -> {
                                    Holo h = holo(ctx);
                                    if (h == null) return 0;
                                    double s = DoubleArgumentType.getDouble(ctx, "seconds");
                                    // A cooldown of 0 removes the key, so enter fires every time.
                                    if (s <= 0) h.def().meta.remove("proximity.cooldown");
                                    else h.def().meta.put("proximity.cooldown", trimNumber(s));
                                    h.save();
                                    h.src().m_288197_(Mc.lazy(Component.m_237113_(s <= 0 ? "Enter triggers every time."
                                            : "Enter triggers at most every " + trimNumber(s) + "s per player.")), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("show").executes(ctx -> {
                    Holo h = holo(ctx);
                    if (h == null) return 0;
                    var m = h.def().meta;
                    h.src().m_288197_(Mc.lazy(Component.m_237113_("radius="
                            + m.getOrDefault("proximity.radius", "(off)")
                            + " enter=" + m.getOrDefault("proximity.enter", "(none)")
                            + " leave=" + m.getOrDefault("proximity.leave", "(none)")
                            + " cooldown=" + m.getOrDefault("proximity.cooldown", "0") + "s")), false);
                    return 1;
                }))
                .then(Commands.m_82127_("clear").executes(ctx -> {
                    Holo h = holo(ctx);
                    if (h == null) return 0;
                    for (String k : new String[]{"proximity.radius", "proximity.enter", "proximity.leave", "proximity.cooldown"}) h.def().meta.remove(k);
                    h.save();
                    h.src().m_288197_(Mc.lazy(Component.m_237113_("Proximity triggers removed.")), false);
                    return 1;
                })));

        // /holo editor
        root.then(Commands.m_82127_("editor").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            EditorService.handle(p, C2S_EditorRequest.of("list", null));
            return 1;
        }));

        // /holo <target> edit
        targetRoot.then(Commands.m_82127_("edit").executes(ctx -> {
            Holo h = holo(ctx);
            if (h == null) return 0;
            ServerPlayer p = ctx.getSource().m_81375_();
            // The hologram may live in another level. The editor opens against the level that
            // actually holds it, and the command's level is the fallback.
            HologramSavedData.Located loc = HologramSavedData.findAnywhere(p.m_20194_(), h.def().id);
            EditorService.open(p, h.def(),
                    loc == null ? h.lvl() : loc.level());
            return 1;
        }));

        // /holo placeholders — inspect available placeholder namespaces + parse/debug
        root.then(Commands.m_82127_("placeholders")
                .executes(ctx -> listNamespaces(ctx.getSource()))
                .then(Commands.m_82127_("filters").executes(ctx -> listFilters(ctx.getSource())))
                .then(Commands.m_82127_("parse")
                        .then(Commands.m_82129_("text", RichTextArgument.richText()).suggests(RichTextArgument.SUGGEST)
                                .executes(ctx -> parsePlaceholders(ctx.getSource(), null,
                                        StringArgumentType.getString(ctx, "text")))))
                .then(Commands.m_82129_("namespace", StringArgumentType.word())
                        .suggests((c, b) -> {
                            for (String ns : Placeholders.namespaces()) {
                                if (ns.startsWith(b.getRemainingLowerCase())) b.suggest(ns);
                            }
                            return b.buildFuture();
                        })
                        .executes(ctx -> listKeys(ctx.getSource(), StringArgumentType.getString(ctx, "namespace")))));

        // /holo <target> parse <text> — server-side placeholder resolution debug
        targetRoot.then(Commands.m_82127_("parse")
                .then(Commands.m_82129_("text", RichTextArgument.richText()).suggests(RichTextArgument.SUGGEST)
                        .executes(ctx -> {
                            Holo h = holo(ctx);
                            if (h == null) return 0;
                            return parsePlaceholders(h.src(), h.def(), StringArgumentType.getString(ctx, "text"));
                        })));

        root.then(targetRoot);

        // Short aliases redirect to /aholo.
        LiteralCommandNode<CommandSourceStack> main = dispatcher.register(root);

        // Aliases are added only when no other command already owns the name. A taken name is
        // logged and skipped, so the existing command is not overwritten.
        for (String alias : ALIASES) {
            if (dispatcher.getRoot().getChild(alias) != null) {
                LoggerFactory.getLogger("AdvancedInteractions")
                        .warn("/{} is already registered by another mod; use /{} instead.", alias, "aholo");
                continue;
            }
            // A redirect node carries its own requirement, so the level-2 check from the root is
            // repeated here. Without it the alias could bypass the check.
            dispatcher.register(Commands.m_82127_(alias)
                    .requires(s -> s.m_6761_(2))
                    .redirect(main));
        }
    }

    private static int addWidgetCmd(CommandContext<CommandSourceStack> ctx, PanelWidget w) {
        Holo h = holo(ctx); if (h == null) return 0;
        // Ids must be unique within the list being edited.
        if (find(h.def, h.p, w.id()) != null) { h.src.m_81352_(Component.m_237113_("That id already exists.")); return 0; }
        editList(h.def, h.p).add(w); h.save();
        h.src.m_288197_(Mc.lazy(Component.m_237113_("Added " + w.kind() + ": " + w.id())), false); return 1;
    }

    private static int setAnim(CommandContext<CommandSourceStack> ctx, String type, float speed, float amount, float delay) {
        Holo h = holo(ctx); if (h == null) return 0;
        PanelWidget w = findAnywhere(h.def, h.p, StringArgumentType.getString(ctx, "id"));
        // A widget with no animation settings cannot be animated and is treated as not found.
        if (w == null || w.anim() == null) { h.src.m_81352_(Component.m_237113_("Widget not found.")); return 0; }
        com.dorsalin.advancedinteractions.panel.WidgetAnim.Type t = com.dorsalin.advancedinteractions.panel.WidgetAnim.parse(type);
        // Unknown names parse to NONE. Only a literal "none" is accepted as a request to remove
        // the animation.
        if (t == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.NONE && !type.equalsIgnoreCase("none")) {
            h.src.m_81352_(Component.m_237113_("Unknown animation. Try: pulse, blink, fade_in, slide_in, bob, spin, scroll, typewriter, cycle, rainbow.")); return 0;
        }
        w.anim().type = t; w.anim().speed = speed; w.anim().amount = amount; w.anim().delay = delay;
        h.save();
        h.src.m_288197_(Mc.lazy(Component.m_237113_(t == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.NONE
                ? "Animation removed: " + w.id() : "Animation on " + w.id() + ": " + t.name().toLowerCase(java.util.Locale.ROOT))), false);
        return 1;
    }

    private static int addLeaderboard(CommandContext<CommandSourceStack> ctx, String title) {
        Holo h = holo(ctx); if (h == null) return 0;
        String objective = StringArgumentType.getString(ctx, "objective");
        int rows = IntegerArgumentType.getInteger(ctx, "rows");
        Set<String> used = new java.util.HashSet<>();
        for (PanelWidget w : editList(h.def, h.p)) used.add(w.id());
        // add() returns false for an id already used, so this counts up to the first free one. If
        // "lb1" is taken, "lb2" is returned and reserved at once for the next widget.
        java.util.function.Function<String, String> newId = prefix -> {
            int i = 1; while (!used.add(prefix + i)) i++; return prefix + i;
        };
        // The leaderboard spans the panel width minus 24 px, but never less than 80 px.
        double width = Math.max(80, h.def.cols * PanelUnits.COL_PX - 24);
        java.util.List<PanelWidget> widgets = Leaderboards.build(objective, rows, 12.0, 8.0, width, title, newId);
        editList(h.def, h.p).addAll(widgets);
        // About 38 px for the header plus 11 px per row, rounded up to whole panel rows. For
        // example, 10 rows need 148 px. The panel only ever grows here.
        int needRows = (int) Math.ceil((38 + rows * 11.0) / PanelUnits.ROW_PX);
        if (h.def.rows < needRows) h.def.rows = needRows;
        h.save();
        h.src.m_288197_(Mc.lazy(Component.m_237113_("Added a " + rows + "-row leaderboard for '" + objective
                + "'. Tip: /scoreboard objectives add kills playerKillCount")), false);
        return 1;
    }

    // Click, cost, feedback, style, chain and animation options for one element id.

    private static RequiredArgumentBuilder<CommandSourceStack, String> clickOptions() {
        return Commands.m_82129_("id", StringArgumentType.word())
                .suggests(suggestAnyWidgetIds())
                .then(Commands.m_82127_("click")
                        .then(clickTypeNode("left"))
                        .then(clickTypeNode("shift")))
                .then(Commands.m_82127_("cooldown")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().cooldownTicks = 0;
                            t.click().cooldownGlobal = false;
                            return "Cooldown removed: " + t.id();
                        })))
                        .then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg(0.05, 86400))
                                .executes(ctx -> setCooldown(ctx, false))
                                .then(Commands.m_82127_("global")
                                        .executes(ctx -> setCooldown(ctx, true)))))
                .then(Commands.m_82127_("cost")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().costItem = "";
                            t.click().costCount = 0;
                            t.click().costMoney = 0;
                            return "Button is free again: " + t.id();
                        })))
                        .then(Commands.m_82127_("item")
                                .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                        .suggests(suggestRegistry(BuiltInRegistries.f_257033_))
                                        .executes(ctx -> setItemCost(ctx, 1))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 2304))
                                                .executes(ctx -> setItemCost(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))
                        .then(Commands.m_82127_("money")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01, 1e12))
                                        .executes(ctx -> editClick(ctx, t -> {
                                            t.click().costMoney = DoubleArgumentType.getDouble(ctx, "amount");
                                            String warn = Economy.get() == null
                                                    ? " (no economy mod is registered yet, so clicks will be refused until one is)" : "";
                                            return String.format(Locale.ROOT, "Button %s now costs %.2f%s.", t.id(), t.click().costMoney, warn);
                                        })))))
                .then(Commands.m_82127_("sound")
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> {
                            t.click().sound = "off";
                            return "Click sound off: " + t.id();
                        })))
                        .then(Commands.m_82127_("default").executes(ctx -> editClick(ctx, t -> {
                            t.click().sound = "";
                            t.click().soundVolume = 0.5f;
                            t.click().soundPitch = 1f;
                            return "Default click sound: " + t.id();
                        })))
                        .then(Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
                                .suggests(suggestRegistry(BuiltInRegistries.f_256894_))
                                .executes(ctx -> setSound(ctx, 0.5f, 1f))
                                .then(Commands.m_82129_("volume", FloatArgumentType.floatArg(0f, 4f))
                                        .executes(ctx -> setSound(ctx, FloatArgumentType.getFloat(ctx, "volume"), 1f))
                                        .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(0.5f, 2f))
                                                .executes(ctx -> setSound(ctx, FloatArgumentType.getFloat(ctx, "volume"),
                                                        FloatArgumentType.getFloat(ctx, "pitch")))))))
                .then(Commands.m_82127_("particles")
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> {
                            t.click().particle = "";
                            return "Click particles off: " + t.id();
                        })))
                        .then(Commands.m_82129_("particle", ResourceLocationArgument.m_106984_())
                                .suggests(suggestRegistry(BuiltInRegistries.f_257034_))
                                .executes(ctx -> setParticles(ctx, 6))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> setParticles(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.m_82127_("press")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, t -> { t.click().pressAnimation = true;
                            return "Press animation on: " + t.id(); })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> { t.click().pressAnimation = false;
                            return "Press animation off: " + t.id(); }))))
                .then(Commands.m_82127_("info").executes(ctx -> {
                    Holo h = holo(ctx);
                    if (h == null) return 0;
                    PanelWidget w = find(h.def(), h.p(), StringArgumentType.getString(ctx, "id"));
                    if (w == null || w.interaction() == null) {
                        h.src().m_81352_(Component.m_237113_("Element not found."));
                        return 0;
                    }
                    h.src().m_288197_(Mc.lazy(Component.m_237113_(
                            "\u00a76" + w.kind() + " " + w.id()
                                    + (ClickSettings.isClickable(w) ? "" : " (not clickable)") + "\u00a7r\n"
                                    + w.interaction().describe(ClickSettings.primaryAction(w)))), false);
                    return 1;
                }))
                .then(Commands.m_82127_("clickable")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, t -> {
                            t.click().clickable = true;
                            return "Clickable: " + t.id();
                        })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> {
                            t.click().clickable = false;
                            return "Not clickable: " + t.id();
                        }))))
                .then(Commands.m_82127_("action")
                        .then(Commands.m_82129_("action", StringArgumentType.greedyString())
                                .suggests(suggestActionIds())
                                .executes(ctx -> editClick(ctx, t -> {
                                    String action = StringArgumentType.getString(ctx, "action").trim();
                                    // On a permission failure the lambda returns null, so
                                    // editClick saves nothing. checkActionAllowed has already sent
                                    // the message.
                                    if (!checkActionAllowed(ctx.getSource(), action)) return null;
                                    // Buttons keep their own action id; other widgets use the click settings.
                                    PanelWidget target = t.w();
                                    // Buttons keep their action in their own action id. Other
                                    // widgets store it in the click settings and become clickable.
                                    if (target instanceof ButtonWidget b) {
                                        b.setActionId(action);
                                    } else {
                                        t.click().action = action;
                                        t.click().clickable = true;
                                    }
                                    return "Click on " + t.id() + " runs: " + action;
                                }))))
                .then(Commands.m_82127_("hover")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, t -> {
                            t.click().hoverEffect = true;
                            return "Hover highlight on: " + t.id();
                        })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> {
                            t.click().hoverEffect = false;
                            return "Hover highlight off: " + t.id();
                        }))))
                .then(Commands.m_82127_("tooltip")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().tooltip = "";
                            return "Tooltip removed: " + t.id();
                        })))
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(ctx -> editClick(ctx, t -> {
                                    t.click().tooltip = TextFmt.mc(StringArgumentType.getString(ctx, "text"));
                                    return "Tooltip set: " + t.id();
                                }))))
                // Who may click, and how the element shows to players who can't.
                .then(Commands.m_82127_("use")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().usePerm = "";
                            t.click().useOp = -1;
                            t.click().useCondition = "";
                            return "Anyone can use " + t.id();
                        })))
                        .then(Commands.m_82127_("perm")
                                .then(Commands.m_82129_("perm", StringArgumentType.word())
                                        .executes(ctx -> editClick(ctx, t -> {
                                            t.click().usePerm = StringArgumentType.getString(ctx, "perm");
                                            return "Use permission set: " + t.id();
                                        }))))
                        .then(Commands.m_82127_("op")
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 4))
                                        .executes(ctx -> editClick(ctx, t -> {
                                            t.click().useOp = IntegerArgumentType.getInteger(ctx, "level");
                                            return "Use op level set: " + t.id();
                                        }))))
                        .then(Commands.m_82127_("if")
                                .then(Commands.m_82129_("condition", StringArgumentType.greedyString())
                                        .executes(ctx -> editClick(ctx, t -> {
                                            t.click().useCondition = StringArgumentType.getString(ctx, "condition").trim();
                                            return "Use condition set: " + t.id();
                                        }))))
                        .then(Commands.m_82127_("hide").executes(ctx -> editClick(ctx, t -> {
                            t.click().unusable = ClickSettings.Unusable.HIDE;
                            return "Hidden from players who can't use it: " + t.id();
                        })))
                        .then(Commands.m_82127_("disable").executes(ctx -> editClick(ctx, t -> {
                            t.click().unusable = ClickSettings.Unusable.DISABLE;
                            return "Greyed out for players who can't use it: " + t.id();
                        }))))
                .then(Commands.m_82127_("disabledif")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().disabledIf = "";
                            return "Never disabled: " + t.id();
                        })))
                        .then(Commands.m_82129_("condition", StringArgumentType.greedyString())
                                .executes(ctx -> editClick(ctx, t -> {
                                    t.click().disabledIf = StringArgumentType.getString(ctx, "condition").trim();
                                    return "Disabled condition set: " + t.id();
                                }))))
                // Per-feedback sounds.
                .then(soundSlot("hoversound", (c, v) -> c.hoverSound = v))
                .then(soundSlot("successsound", (c, v) -> c.successSound = v))
                .then(soundSlot("errorsound", (c, v) -> c.errorSound = v))
                // Starts hidden; advholo:show?id=... reveals it.
                .then(Commands.m_82127_("hidden")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, t -> {
                            t.w().setStartHidden(true);
                            return "Starts hidden (show it with advholo:show?id=" + t.id() + "): " + t.id();
                        })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> {
                            t.w().setStartHidden(false);
                            return "Visible from the start: " + t.id();
                        }))))
                .then(Commands.m_82127_("style")
                        .then(Commands.m_82127_("preset")
                                .then(Commands.m_82129_("name", StringArgumentType.word()).suggests((c, b) -> {
                                    for (String n : List.of("flat", "rounded", "pill", "outline", "glass", "gradient", "circle"))
                                        if (n.startsWith(b.getRemainingLowerCase())) b.suggest(n);
                                    for (String n : ButtonStylePresets.all().m_128431_())
                                        if (n.startsWith(b.getRemainingLowerCase())) b.suggest(n);
                                    return b.buildFuture();
                                }).executes(ctx -> editStyle(ctx, (b, st) -> {
                                    String n = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
                                    CompoundTag saved = ButtonStylePresets.all();
                                    // Saved presets are checked before the built-in names. A saved
                                    // preset named like a built-in one wins.
                                    if (saved.m_128441_(n)) {
                                        CompoundTag t = saved.m_128469_(n);
                                        b.setStyle(ButtonStyle.load(t.m_128469_("style")));
                                        if (t.m_128441_("color")) b.setColor(t.m_128451_("color"));
                                        if (t.m_128441_("hover")) b.setColorHover(t.m_128451_("hover"));
                                        return "Applied preset " + n;
                                    }
                                    // An unknown name gives null, which editStyle reports as
                                    // "Invalid value." Nothing is saved.
                                    if (!List.of("flat", "rounded", "pill", "outline", "glass", "gradient", "circle").contains(n)) return null;
                                    b.setStyle(builtinStyle(n, b));
                                    return "Applied preset " + n;
                                }))))
                        // Enum-valued style options.
                        .then(styleEnum("shape", ButtonStyle.Shape.values(),
                                (st, v) -> st.shape = ButtonStyle.Shape.valueOf(v)))
                        .then(styleEnum("fill", ButtonStyle.Fill.values(),
                                (st, v) -> st.fill = ButtonStyle.Fill.valueOf(v)))
                        .then(styleEnum("iconpos", ButtonStyle.IconPos.values(),
                                (st, v) -> st.iconPos = ButtonStyle.IconPos.valueOf(v)))
                        .then(styleNum("radius", 0, 256, (st, v) -> st.radius = v))
                        .then(styleNum("hoverscale", 0.5f, 2f, (st, v) -> st.hoverScale = v))
                        .then(styleNum("pressscale", 0.5f, 1.5f, (st, v) -> st.pressedScale = v))
                        .then(styleNum("iconsize", 2, 128, (st, v) -> st.iconSize = v))
                        .then(styleColor("gradient", (st, c) -> st.gradientTo = c))
                        .then(styleColor("pressedcolor", (st, c) -> st.pressedColor = c))
                        .then(styleColor("disabledcolor", (st, c) -> st.disabledColor = c))
                        .then(Commands.m_82127_("border")
                                .then(Commands.m_82127_("off").executes(ctx -> editStyle(ctx, (b, st) -> {
                                    st.borderWidth = 0; return "Border off"; })))
                                .then(Commands.m_82129_("width", FloatArgumentType.floatArg(0, 32))
                                        .executes(ctx -> editStyle(ctx, (b, st) -> {
                                            st.borderWidth = FloatArgumentType.getFloat(ctx, "width");
                                            return "Border width set";
                                        }))
                                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                                .executes(ctx -> editStyle(ctx, (b, st) -> {
                                                    Integer c = parseArgb(StringArgumentType.getString(ctx, "color"));
                                                    if (c == null) return null;
                                                    st.borderWidth = FloatArgumentType.getFloat(ctx, "width");
                                                    st.borderColor = c;
                                                    return "Border set";
                                                })))))
                        .then(Commands.m_82127_("glow")
                                .then(Commands.m_82127_("on").executes(ctx -> editStyle(ctx, (b, st) -> {
                                    st.hoverGlow = true; return "Hover glow on"; })))
                                .then(Commands.m_82127_("off").executes(ctx -> editStyle(ctx, (b, st) -> {
                                    st.hoverGlow = false; return "Hover glow off"; }))))
                        .then(Commands.m_82127_("icon")
                                .then(Commands.m_82127_("clear").executes(ctx -> editStyle(ctx, (b, st) -> {
                                    st.icon = ""; return "Icon removed"; })))
                                .then(Commands.m_82129_("icon", StringArgumentType.greedyString())
                                        .executes(ctx -> editStyle(ctx, (b, st) -> {
                                            st.icon = StringArgumentType.getString(ctx, "icon").trim();
                                            return "Icon set";
                                        }))))
                        .then(Commands.m_82127_("reset").executes(ctx -> editStyle(ctx, (b, st) -> {
                            b.setStyle(null); return "Style reset to flat";
                        }))))
                .then(Commands.m_82127_("confirm")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().confirm = "";
                            return "No confirmation: " + t.id();
                        })))
                        .then(Commands.m_82129_("question", StringArgumentType.greedyString())
                                .executes(ctx -> editClick(ctx, t -> {
                                    t.click().confirm = TextFmt.mc(StringArgumentType.getString(ctx, "question"));
                                    return "Asks before running: " + t.id();
                                }))))
                .then(Commands.m_82127_("chain")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
                            t.click().chain.clear();
                            return "Action chain cleared: " + t.id();
                        })))
                        .then(Commands.m_82127_("list").executes(ctx -> editClick(ctx, t -> {
                            if (t.click().chain.isEmpty()) return "No chain steps on " + t.id();
                            StringBuilder sb = new StringBuilder("Chain of " + t.id() + ":");
                            int i = 1;
                            for (var st : t.click().chain)
                                sb.append("\n ").append(i++).append(". ")
                                        .append(st.when.name().toLowerCase(Locale.ROOT))
                                        .append(st.delay > 0 ? String.format(Locale.ROOT, " after %.1fs", st.delay) : "")
                                        .append(": ").append(st.action);
                            return sb.toString();
                        })))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("step", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> editClick(ctx, t -> {
                                            // Steps are shown 1-based. A number past the end
                                            // returns null and nothing changes.
                                            int i = IntegerArgumentType.getInteger(ctx, "step") - 1;
                                            if (i >= t.click().chain.size()) return null;
                                            t.click().chain.remove(i);
                                            return "Removed step " + (i + 1) + " from " + t.id();
                                        }))))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("when", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            for (String w : List.of("success", "failure", "always")) b.suggest(w);
                                            return b.buildFuture();
                                        })
                                        .then(Commands.m_82129_("delay", FloatArgumentType.floatArg(0, 3600))
                                                .then(Commands.m_82129_("action", StringArgumentType.greedyString())
                                                        .suggests(suggestActionIds())
                                                        .executes(ctx -> editClick(ctx, t -> {
                                                            String action = StringArgumentType.getString(ctx, "action").trim();
                                                            if (!checkActionAllowed(ctx.getSource(), action)) return null;
                                                            // Anything not recognised as failure or always
                                                            // counts as success.
                                                            var when = switch (StringArgumentType.getString(ctx, "when").toLowerCase(Locale.ROOT)) {
                                                                case "failure", "fail", "failed" -> ClickSettings.Step.When.FAILURE;
                                                                case "always", "any" -> ClickSettings.Step.When.ALWAYS;
                                                                default -> ClickSettings.Step.When.SUCCESS;
                                                            };
                                                            // Chains are capped at 16 steps.
                                                            if (t.click().chain.size() >= 16) return null;
                                                            t.click().chain.add(new ClickSettings.Step(
                                                                    action, when, FloatArgumentType.getFloat(ctx, "delay")));
                                                            return "Chain step " + t.click().chain.size() + " added to " + t.id();
                                                        })))))))
                // Per-widget slide-in animation settings.
                .then(Commands.m_82127_("anim")
                        .then(Commands.m_82127_("dir")
                                .then(Commands.m_82129_("dir", StringArgumentType.word()).suggests((c, b) -> {
                                    for (String d : List.of("left", "right", "up", "down")) b.suggest(d);
                                    return b.buildFuture();
                                }).executes(ctx -> editClick(ctx, t -> {
                                    String d = StringArgumentType.getString(ctx, "dir").toLowerCase(Locale.ROOT);
                                    // Widgets without animation settings and unknown directions
                                    // are both refused.
                                    if (t.w().anim() == null || !List.of("left", "right", "up", "down").contains(d))
                                        return null;
                                    t.w().anim().direction = d;
                                    return "Slide-in comes from the " + d + ": " + t.id();
                                }))))
                        .then(Commands.m_82127_("hover")
                                .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, t -> {
                                    if (t.w().anim() == null) return null;
                                    t.w().anim().onHover = true;
                                    return "Animation plays only while hovered: " + t.id();
                                })))
                                .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, t -> {
                                    if (t.w().anim() == null) return null;
                                    t.w().anim().onHover = false;
                                    return "Animation always plays: " + t.id();
                                })))));
    }

    /** "<name> clear" or "<name> <sound>" for one of the click sound slots. */
    private static LiteralArgumentBuilder<CommandSourceStack> soundSlot(String name,
            BiConsumer<ClickSettings, String> set) {
        return Commands.m_82127_(name)
                .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
            set.accept(t.click(), "");
            return name + " cleared: " + t.id();
        }))).then(Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
                .suggests(suggestRegistry(BuiltInRegistries.f_256894_)).executes(ctx -> editClick(ctx, t -> {
            // The sound is stored as its full namespaced id string.
            set.accept(t.click(), ResourceLocationArgument.m_107011_(ctx, "sound").toString());
            return name + " set: " + t.id();
        })));
    }

    private static int editStyle(CommandContext<CommandSourceStack> ctx, StyleEdit change) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
        // Only buttons carry a style. Any other widget, or a missing one, gets "Styles are for
        // buttons."
        if (find(h.def(), h.p(), StringArgumentType.getString(ctx, "id")) instanceof ButtonWidget b) {
            String msg = change.apply(b, b.style());
            if (msg == null) {
                h.src().m_81352_(Component.m_237113_("Invalid value."));
                return 0;
            }
            h.save();
            h.src().m_288197_(Mc.lazy(Component.m_237113_(msg + ": " + b.id())), false);
            return 1;
        }
        h.src().m_81352_(Component.m_237113_("Styles are for buttons."));
        return 0;
    }

    /** One literal per enum constant, lower-cased. */
    private static <E extends Enum<E>> LiteralArgumentBuilder<CommandSourceStack> styleEnum(String name, E[] values,
            BiConsumer<ButtonStyle, String> set) {
        LiteralArgumentBuilder<CommandSourceStack> lit = Commands.m_82127_(name);
        for (E v : values) {
            String n = v.name().toLowerCase(Locale.ROOT);
            lit.then(Commands.m_82127_(n).executes(ctx -> editStyle(ctx, (b, st) -> {
                // The enum's own name is stored, and the lower-cased name is only used for the
                // literal. valueOf therefore always finds the constant.
                set.accept(st, v.name());
                return name + " = " + n;
            })));
        }
        return lit;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> styleNum(String name, float min, float max,
            BiConsumer<ButtonStyle, Float> set) {
        return Commands.m_82127_(name)
                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(min, max))
                .executes(ctx -> editStyle(ctx, (b, st) -> {
            set.accept(st, FloatArgumentType.getFloat(ctx, "value"));
            return name + " set";
        })));
    }

    /**
     * "<name> auto" stores 0; an explicit colour that parses to 0 is stored
     * as 0x01000000 so it isn't mistaken for "auto".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> styleColor(String name,
            BiConsumer<ButtonStyle, Integer> set) {
        return Commands.m_82127_(name)
                .then(Commands.m_82127_("auto").executes(ctx -> editStyle(ctx, (b, st) -> {
            set.accept(st, 0);
            return name + " = auto";
        }))).then(Commands.m_82129_("color", StringArgumentType.word())
                .executes(ctx -> editStyle(ctx, (b, st) -> {
            Integer c = parseArgb(StringArgumentType.getString(ctx, "color"));
            if (c == null) {
                return null;
            }
            // A colour that parses to exactly 0 would read as "auto". 16777216 (0x01000000) is
            // stored in its place.
            set.accept(st, c.intValue() == 0 ? 16777216 : c.intValue());
            return name + " set";
        })));
    }

    /** RRGGBB (opaque) or AARRGGBB, optionally prefixed with # or 0x; null if invalid. */
    private static Integer parseArgb(String s) {
        // The input is lower-cased before the prefix check, so "0X" and upper-case hex digits are
        // accepted too.
        String t = s.trim().toLowerCase(Locale.ROOT);
        if (t.startsWith("#")) {
            t = t.substring(1);
        } else if (t.startsWith("0x")) {
            t = t.substring(2);
        }
        try {
            if (t.length() == 6) {
                // Six digits are RGB only, so the alpha byte is forced to full. Any length other
                // than 6 or 8 gives null.
                return 0xff000000 | Integer.parseInt(t, 16);
            }
            if (t.length() != 8) {
                return null;
            }
            // Eight hex digits go through Long.parseLong and a cast, so an alpha of 0x80 or more
            // still parses. Example: "#80FF0000" gives 0x80FF0000, a negative int.
            // Integer.parseInt would overflow on it.
            return (int) Long.parseLong(t, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A preset button style; unknown names give the default style. */
    private static ButtonStyle builtinStyle(String name, ButtonWidget b) {
        ButtonStyle st = new ButtonStyle();
        switch (name) {
            case "rounded":
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.hoverScale = 1.04F;
                break;
            case "pill":
                st.shape = ButtonStyle.Shape.PILL;
                st.hoverScale = 1.05F;
                st.hoverGlow = true;
                break;
            case "outline":
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.fill = ButtonStyle.Fill.OUTLINE;
                st.borderWidth = 1.5F;
                st.hoverScale = 1.04F;
                break;
            case "glass":
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.fill = ButtonStyle.Fill.TRANSPARENT;
                st.borderWidth = 1.0F;
                st.borderColor = -2130706433;
                st.hoverGlow = true;
                break;
            case "gradient":
                {
                    st.shape = ButtonStyle.Shape.ROUNDED;
                    st.fill = ButtonStyle.Fill.GRADIENT;
                    // Fade to the button colour at half brightness, same alpha.
                    int c = b.color();
                    // Each RGB channel is halved and the alpha byte is kept through the ~0xffffff
                    // mask. Division binds tighter than the shifts. Example: 0xFF3399FF becomes
                    // 0xFF194C7F.
                    st.gradientTo = c & ~0xffffff | (c >> 16 & 0xff) / 2 << 16 | (c >> 8 & 0xff) / 2 << 8
                            | (c & 0xff) / 2;
                    st.hoverScale = 1.04F;
                    st.hoverGlow = true;
                    break;
                }
            case "circle":
                {
                    st.shape = ButtonStyle.Shape.CIRCLE;
                    st.hoverScale = 1.08F;
                    // Make the button square so the circle isn't squashed.
                    double side = Math.max(b.w(), b.h());
                    b.setSize(side <= 0.0 ? 20.0 : side, side <= 0.0 ? 20.0 : side);
                    break;
                }
            default:
                break;
        }
        return st;
    }

    private static int addInput(CommandContext<CommandSourceStack> ctx, double w, double h) {
        InputWidget.Type type;
        try {
            // An unknown type makes valueOf throw IllegalArgumentException, which is reported as
            // the list of valid types.
            type = InputWidget.Type.valueOf(StringArgumentType.getString(ctx, "type").toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            ctx.getSource()
                    .m_81352_(Component.m_237113_("Type: number, slider, text, toggle or dropdown."));
            return 0;
        }
        InputWidget in = new InputWidget(StringArgumentType.getString(ctx, "wid"),
                DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"), type);
        in.setSize(w, h);
        return addWidgetCmd(ctx, in);
    }

    /** Apply a staff setting change; it is written to the action log when a player made it. */
    private static int staffEdit(CommandContext<CommandSourceStack> ctx, Function<HologramDef, String> change) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
        // A null message means nothing changed. In that case the definition is not saved and
        // nothing is logged.
        String msg = change.apply(h.def());
        if (msg == null) {
            h.src().m_81352_(Component.m_237113_("Nothing changed."));
            return 0;
        }
        h.save();
        // Only changes made by a player are written to the action log.
        if (h.p() != null) {
            ActionLog.log(h.p(), h.def(), "", "staff: " + msg, "ok");
        }
        h.src().m_288197_(Mc.lazy(Component.m_237113_(msg)), false);
        return 1;
    }

    /** Guess which kind of block a link name refers to from words in it. */
    private static String kindFor(String linkName) {
        String n = linkName.toLowerCase(Locale.ROOT);
        // The order sets priority. Furnace words win over everything, then "shop", then sign or
        // board, then container words. For example, "oven_shop" → furnace, "shop_sign" → shop,
        // "notes" → any.
        if (!n.contains("furnace") && !n.contains("oven") && !n.contains("smoker")) {
            if (n.contains("shop")) {
                return "shop";
            }
            if (!n.contains("sign") && !n.contains("board")) {
                if (!n.contains("chest") && !n.contains("barrel") && !n.contains("stock") && !n.contains("storage")) {
                    return "any";
                }
                return "container";
            }
            return "sign";
        }
        return "furnace";
    }

    /** Link the nearest block of the given kind within 8 blocks of the hologram. */
    private static int addNearest(CommandContext<CommandSourceStack> ctx, String kind) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        // The same rule as addLink: 1–32 letters, digits, "_" or "-".
        if (!name.matches("[A-Za-z0-9_\\-]{1,32}")) {
            h.src().m_81352_(Component.m_237113_("Link names use letters, numbers, _ and -."));
            return 0;
        }
        // The search runs in the hologram's own dimension, which may differ from the one the
        // command runs in.
        ServerLevel lvl = h.def().dim == null ? h.lvl()
                : ctx.getSource().m_81377_().m_129880_(h.def().dim);
        if (lvl == null) {
            h.src().m_81352_(Component.m_237113_("The hologram's dimension isn't loaded."));
            return 0;
        }
        BlockPos pos = LinkPicker.nearest(lvl, h.def().x, h.def().y, h.def().z, kind, 8);
        if (pos == null) {
            h.src().m_81352_(Component.m_237113_("No " + kind + " within 8 blocks of the hologram."));
            return 0;
        }
        // With a player, the link is made through LinkPicker.link, and this method returns without
        // saving.
        if (h.p() != null) {
            String err = LinkPicker.link(h.p(), h.def().id, name, lvl, pos);
            if (err != null) {
                h.src().m_81352_(Component.m_237113_(err));
                return 0;
            }
            return 1;
        }
        // A link with the same name, in any letter case, is replaced rather than duplicated.
        h.def().links.removeIf(l -> l.name().equalsIgnoreCase(name));
        h.def().links.add(new HologramDef.BlockLink(name, lvl.m_46472_(), pos));
        h.save();
        h.src().m_288197_(Mc.lazy(Component.m_237113_("Linked '" + name + "' to " + pos.m_123341_() + " "
                + pos.m_123342_() + " " + pos.m_123343_() + ".")), false);
        return 1;
    }

    /** Link a block by position; without one, a player picks it by clicking. */
    private static int addLink(CommandContext<CommandSourceStack> ctx, BlockPos pos) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        if (!name.matches("[A-Za-z0-9_\\-]{1,32}")) {
            h.src().m_81352_(Component.m_237113_("Link names use letters, numbers, _ and -."));
            return 0;
        }
        // Without a position, the player picks the block by clicking. Console sources must give a
        // position or use nearest.
        if (pos == null) {
            if (h.p() == null) {
                h.src().m_81352_(Component.m_237113_("Give a position, or 'nearest'."));
                return 0;
            }
            LinkPicker.start(h.p(), h.def(), name);
            return 1;
        }
        // The link uses the command's dimension, not the hologram's.
        ResourceKey<Level> dim = h.src().m_81372_().m_46472_();
        BlockPos at = pos.m_7949_();
        h.def().links.removeIf(l -> l.name().equalsIgnoreCase(name));
        h.def().links.add(new HologramDef.BlockLink(name, dim, at));
        h.save();
        h.src().m_288197_(Mc.lazy(Component.m_237113_("Linked '" + name + "' to " + at.m_123341_() + " "
                + at.m_123342_() + " " + at.m_123343_() + ". Use it like {link.container.count:" + name + "}.")), false);
        return 1;
    }

    /** Show up to 20 matching action log entries, newest first. */
    private static int showLog(CommandContext<CommandSourceStack> ctx, String player, String holo, double hours) {
        List<ActionLog.Entry> rows = ActionLog.search(player, holo, hours, 20);
        if (rows.isEmpty()) {
            ctx.getSource()
                    .m_288197_(Mc.lazy(Component.m_237113_("No matching log entries.")), false);
            return 0;
        }
        StringBuilder sb = new StringBuilder("\u00a76Action log (newest first, up to 20):");
        for (ActionLog.Entry e : rows) {
            sb.append("\n\u00a77").append(ActionLog.time(e.time())).append(" \u00a7f").append(e.player())
                    .append(" \u00a77@ \u00a7e").append(e.holoName())
                    .append(e.element().isBlank() ? "" : "/" + e.element()).append(" \u00a7f").append(e.action())
                    .append(" \u00a77(").append(e.result()).append(")");
        }
        ctx.getSource().m_288197_(Mc.lazy(Component.m_237113_(sb.toString())), false);
        return rows.size();
    }

    /** Edit the panel frame style, creating it on first use. */
    private static int editFrame(CommandContext<CommandSourceStack> ctx, Function<PanelStyle, String> change) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
        if (h.def().panelStyle == null) {
            h.def().panelStyle = new PanelStyle();
        }
        String msg = change.apply(h.def().panelStyle);
        if (msg == null) {
            h.src().m_81352_(Component.m_237113_("Invalid colour (use #RRGGBB or #AARRGGBB)."));
            return 0;
        }
        h.save();
        h.src().m_288197_(Mc.lazy(Component.m_237113_(msg)), false);
        return 1;
    }

    /** A button style change; returns the message to show, or null if the value was invalid. */
    private interface StyleEdit {
        String apply(ButtonWidget button, ButtonStyle style);
    }

    /** A widget whose click settings are being edited. */
    private record ClickTarget(PanelWidget w) {
        /**
         * A widget without click settings returns null here. editClick filters such widgets out
         * first.
         */
        ClickSettings click() {
            return w.interaction();
        }

        String id() {
            return w.id();
        }
    }

    private static int editClick(CommandContext<CommandSourceStack> ctx, Function<ClickTarget, String> change) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
        PanelWidget w = find(h.def(), h.p(), StringArgumentType.getString(ctx, "id"));
        // Widgets without click settings count as not found. A null message from the change means
        // it was refused, and nothing is saved.
        if (w != null && w.interaction() != null) {
            String msg = change.apply(new ClickTarget(w));
            if (msg == null) {
                return 0;
            }
            h.save();
            h.src().m_288197_(Mc.lazy(Component.m_237113_(msg)), false);
            return 1;
        }
        h.src().m_81352_(Component.m_237113_("Element not found."));
        return 0;
    }

    /** "left" or "shift": set or clear the action for that click type. */
    private static LiteralArgumentBuilder<CommandSourceStack> clickTypeNode(String which) {
        boolean left = which.equals("left");
        return Commands.m_82127_(which)
                .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, t -> {
            if (left) {
                t.click().leftAction = "";
            } else {
                t.click().shiftAction = "";
            }
            return (left ? "Left-click passes through again: " : "Shift-click uses the normal action: ") + t.id();
        }))).then(Commands.m_82129_("action", StringArgumentType.greedyString())
                .suggests(suggestActionIds()).executes(ctx -> editClick(ctx, t -> {
            String action = StringArgumentType.getString(ctx, "action").trim();
            if (!checkActionAllowed(ctx.getSource(), action)) {
                return null;
            }
            if (left) {
                t.click().leftAction = action;
            } else {
                t.click().shiftAction = action;
            }
            return (left ? "Left-click" : "Shift-click") + " on " + t.id() + " runs: " + action;
        })));
    }

    /** Cooldown in seconds, stored as ticks (at least one). */
    private static int setCooldown(CommandContext<CommandSourceStack> ctx, boolean global) {
        return editClick(ctx, t -> {
            double s = DoubleArgumentType.getDouble(ctx, "seconds");
            // Seconds become ticks at 20 per second, at least 1. For example, 0.05 s → 1 tick and
            // 1.5 s → 30 ticks.
            t.click().cooldownTicks = Math.max(1, (int) Math.round(s * 20.0));
            t.click().cooldownGlobal = global;
            return "Cooldown on " + t.id() + ": " + trimNumber(s) + "s "
                    + (global ? "(shared by everyone)" : "(per player)");
        });
    }

    private static int setItemCost(CommandContext<CommandSourceStack> ctx, int count) {
        ResourceLocation item = ResourceLocationArgument.m_107011_(ctx, "item");
        // The item id is checked against the item registry before the widget is touched.
        if (!BuiltInRegistries.f_257033_.m_7804_(item)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown item: " + item));
            return 0;
        }
        return editClick(ctx, t -> {
            t.click().costItem = item.toString();
            t.click().costCount = count;
            return "Button " + t.id() + " now costs " + count + "x " + item + " (refunded if the action can't run).";
        });
    }

    private static int setSound(CommandContext<CommandSourceStack> ctx, float volume, float pitch) {
        ResourceLocation sound = ResourceLocationArgument.m_107011_(ctx, "sound");
        if (!BuiltInRegistries.f_256894_.m_7804_(sound)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown sound: " + sound));
            return 0;
        }
        return editClick(ctx, t -> {
            t.click().sound = sound.toString();
            t.click().soundVolume = volume;
            t.click().soundPitch = pitch;
            return "Click sound on " + t.id() + ": " + sound;
        });
    }

    /** Only simple particle types are accepted, as they need no extra data. */
    private static int setParticles(CommandContext<CommandSourceStack> ctx, int count) {
        ResourceLocation particle = ResourceLocationArgument.m_107011_(ctx, "particle");
        // Only simple particle types are accepted. An unknown id fails the instanceof test as
        // well.
        if (!(BuiltInRegistries.f_257034_.m_7745_(particle) instanceof SimpleParticleType)) {
            ctx.getSource()
                    .m_81352_(Component.m_237113_("'" + particle
                    + "' isn't a simple particle (try minecraft:happy_villager, minecraft:end_rod, minecraft:crit)."));
            return 0;
        }
        return editClick(ctx, t -> {
            t.click().particle = particle.toString();
            t.click().particleCount = count;
            return "Click particles on " + t.id() + ": " + count + "x " + particle;
        });
    }

    /** Suggest registry ids matching the typed text with or without namespace, at most 200. */
    private static <T> SuggestionProvider<CommandSourceStack> suggestRegistry(Registry<T> registry) {
        return (c, b) -> {
            String rem = b.getRemainingLowerCase();
            // Ids match on the full "namespace:path" or on the path alone. At most 200 sorted ids
            // are offered.
            registry.m_6566_().stream().map(Object::toString)
                    .filter(id -> id.startsWith(rem) || id.substring(id.indexOf(':') + 1).startsWith(rem)).sorted()
                    .limit(200L).forEach(b::suggest);
            return b.buildFuture();
        };
    }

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
                            // Enter and leave do nothing without a radius, so the reply hints at
                            // setting one.
                            String hint = h.def().meta.containsKey("proximity.radius")
                                    ? "" : " Set a radius with /aholo <id> proximity radius <blocks>.";
                            h.src().m_288197_(Mc.lazy(Component.m_237113_("On " + which + ": " + action + "." + hint)), false);
                            return 1;
                        }));
    }

    /** Formats a number, dropping the fractional part when it is whole. */
    private static String trimNumber(double d) {
        // Whole numbers print without a fraction: 2.0 → "2", 2.5 → "2.5".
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
        // Billboard mode is forced on attach, and the attach mode is kept in meta for
        // describeAttach.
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
        // Console sources are recorded as the author "server".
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
        // Returns at least 1 when the namespace exists, even if it lists no keys.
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

    private static int spawnDemo(CommandContext<CommandSourceStack> ctx, String requestedName) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);

        String alias = requestedName;
        if (alias == null || alias.isBlank()) {
            alias = "showcase";
            // Without a requested name, pick the first free one of showcase, showcase2, showcase3,
            // and so on.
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
            // Only the horizontal look direction is used. If the player looks nearly straight up
            // or down, fall back to +Z.
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            if (flat.m_82556_() < 1.0e-4) flat = new Vec3(0, 0, 1);
            // The panel spawns 4 blocks ahead of the player's feet and 2.2 blocks up.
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

    /**
     * Resolves the hologram named by the optional {@code target} argument, reporting an
     * error when none is found.
     */
    private static Holo holo(CommandContext<CommandSourceStack> ctx) {
        // Root-level nodes have no "target" argument. getString then throws, the token becomes
        // null, and resolve turns that into "Target not found."
        CommandSourceStack src = ctx.getSource();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        String token;
        try { token = StringArgumentType.getString(ctx, "target"); }
        catch (Exception e) { token = null; }
        HologramDef def = resolve(token, src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return null; }
        // The player may be null for console or command-block sources. Callers that need one check
        // h.p() themselves.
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
        // getInteger throws IllegalArgumentException when the opacity argument is absent, and
        // alpha then stays fully opaque. Opacity 50 gives alpha 128.
        try { a = percentToAlpha(IntegerArgumentType.getInteger(ctx, "opacity")); } catch (IllegalArgumentException ignored) {}

        int argb;
        if (named) {
            int rgb = namedRgb(StringArgumentType.getString(ctx, "color"));
            // namedRgb returns −1 for unknown names. Every valid colour is non-negative.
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
        // Only buttons take these colours. Other widget kinds report "Button not found."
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

        // The widgets are deep-copied, so editing the new view never changes its source.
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

    // ===== view copy/switch/clear/set =====

    private static int viewCopy(CommandContext<CommandSourceStack> ctx, String fromRaw, String toRaw) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        String from = (fromRaw == null ? "" : fromRaw).toLowerCase(Locale.ROOT).trim();
        String to = (toRaw == null ? "" : toRaw).toLowerCase(Locale.ROOT).trim();
        if (to.isEmpty() || to.equals("public") || to.equals("main")) {
            src.m_81352_(Component.m_237113_("Target view must be non-public."));
            return 0;
        }
        if (def.views == null) def.views = new HashMap<>();
        if (def.views.containsKey(to)) { src.m_81352_(Component.m_237113_("Target view already exists: " + to)); return 0; }

        List<PanelWidget> srcWidgets = (from.equals("public") || from.equals("main")) ? def.widgets : def.views.get(from);
        if (srcWidgets == null) { src.m_81352_(Component.m_237113_("No such source view: " + from)); return 0; }

        def.views.put(to, HologramDef.deepCopyWidgets(srcWidgets));

        // copy nested pages
        if (def.viewPages != null && def.viewPages.containsKey(from)) {
            List<List<PanelWidget>> copied = new ArrayList<>();
            for (List<PanelWidget> pg : def.viewPages.get(from)) {
                copied.add(HologramDef.deepCopyWidgets(pg));
            }
            def.viewPages.put(to, copied);
        }
        // copy lock
        HologramDef.PageLock srcLock = def.getViewLock(from);
        if (srcLock != null && !srcLock.isEmpty()) {
            // The source view's lock is copied along with its layout.
            def.setViewLock(to, srcLock);
        }

        data.put(def);
        data.m_77762_();
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Copied view '" + from + "' -> '" + to + "'")), false);
        return 1;
    }

    private static int viewSwitch(CommandContext<CommandSourceStack> ctx, String viewRaw) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        // A preview is per player, so console sources are refused.
        if (p == null) { src.m_81352_(Component.m_237113_("Player only (previews are per player).")); return 0; }
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        String vid = (viewRaw == null ? "" : viewRaw).toLowerCase(Locale.ROOT).trim();
        if (vid.isEmpty() || vid.equals("clear")) {
            HoloViewState.clearPreview(p, def);
            src.m_288197_(Mc.lazy(Component.m_237113_("Preview view cleared.")), false);
        } else {
            if (!(vid.equals("public") || (def.views != null && def.views.containsKey(vid)))) {
                src.m_81352_(Component.m_237113_("No such view: " + vid)); return 0;
            }
            HoloViewState.setPreview(p, def, vid);
            src.m_288197_(Mc.lazy(Component.m_237113_("Preview view set to: " + vid)), false);
        }
        // push sync + force resync
        C2S_RequestSync.serverPushForPlayer(p);
        NetworkHandler.sendTo(p, new S2C_ForceResync());
        return 1;
    }

    private static int viewSetPerm(CommandContext<CommandSourceStack> ctx, String viewRaw, String node) {
        return viewSet(ctx, viewRaw, node, null);
    }
    private static int viewSetOp(CommandContext<CommandSourceStack> ctx, String viewRaw, int op) {
        return viewSet(ctx, viewRaw, null, op);
    }
    private static int viewSetClear(CommandContext<CommandSourceStack> ctx, String viewRaw) {
        return viewSet(ctx, viewRaw, "", -1);
    }
    private static int viewSetAuto(CommandContext<CommandSourceStack> ctx, String viewRaw, String valueRaw) {
        String v = valueRaw == null ? "" : valueRaw.trim();
        // A value containing ".op:N" in any letter case, such as "staff.op:3", sets op level N.
        // Anything else is stored as a permission node.
        Pattern pat = Pattern.compile("(?i)\\.op\\s*:\\s*(\\d)");
        Matcher m = pat.matcher(v);
        if (m.find()) {
            try {
                int op = Integer.parseInt(m.group(1));
                return viewSetOp(ctx, viewRaw, op);
            } catch (Exception ignored) { }
        }
        return viewSetPerm(ctx, viewRaw, v);
    }

    private static int viewSet(CommandContext<CommandSourceStack> ctx, String viewRaw, String perm, Integer op) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        String vid = (viewRaw == null ? "" : viewRaw).toLowerCase(Locale.ROOT).trim();
        if (vid.isEmpty()) vid = "public";
        if (!(vid.equals("public") || (def.views != null && def.views.containsKey(vid)))) {
            src.m_81352_(Component.m_237113_("No such view: " + vid)); return 0;
        }
        // The public view cannot carry a lock.
        if (vid.equals("public")) {
            src.m_81352_(Component.m_237113_("Public view is always accessible (no lock)."));
            return 0;
        }

        HologramDef.PageLock lock = def.getViewLock(vid);
        // A null perm or op leaves that part of the lock as it is. "clear" passes "" and −1.
        if (perm != null) lock.perm = perm;
        if (op != null) lock.opLevel = op;
        def.setViewLock(vid, lock);

        data.put(def);
        data.m_77762_();
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("View lock updated for '" + vid + "'")), false);
        return 1;
    }

    // page -> view binding
    private static int viewPageBind(CommandContext<CommandSourceStack> ctx, int page1, String viewRaw) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int idx0 = Math.max(0, page1 - 1);
        if (idx0 >= def.pageCount()) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        String vid = (viewRaw == null ? "" : viewRaw).toLowerCase(Locale.ROOT).trim();
        // An empty view id removes the binding for that page.
        if (vid.isEmpty()) {
            def.setPageViewBinding(idx0, "");
            src.m_288197_(Mc.lazy(Component.m_237113_("Cleared page->view binding for page " + page1)), false);
        } else {
            if (!(vid.equals("public") || (def.views != null && def.views.containsKey(vid)))) {
                src.m_81352_(Component.m_237113_("No such view: " + vid)); return 0;
            }
            def.setPageViewBinding(idx0, vid);
            src.m_288197_(Mc.lazy(Component.m_237113_("Bound page " + page1 + " to view '" + vid + "'")), false);
        }
        data.put(def); data.m_77762_(); broadcast(lvl, data);
        return 1;
    }

    private static int viewPageList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        src.m_288197_(Mc.lazy(Component.m_237113_("Page->view bindings for '" + def.alias + "':")), false);
        boolean any = false;
        for (int i = 0; i < def.pageCount(); i++) {
            String v = def.getPageViewBinding(i);
            if (v != null && !v.isBlank()) { any = true;
                src.m_288197_(Mc.lazy(Component.m_237113_(" - page " + (i + 1) + " -> " + v)), false);
            }
        }
        if (!any) src.m_288197_(Mc.lazy(Component.m_237113_("(none)")), false);
        return 1;
    }


    // ===== page commands =====

    private static int pageList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        int count = def.pageCount();
        src.m_288197_(Mc.lazy(Component.m_237113_("Pages for '" + def.alias + "' (" + count + "):")), false);
        for (int i = 0; i < count; i++) {
            String title = def.pageTitle(i);
            if (title == null || title.isBlank()) title = (i == 0) ? "Main" : ("Page " + (i + 1));
            String cur = (editTarget(def, p).page() == i) ? " §a[editing]§r" : "";
            // lock hint
            String lock = "";
            var pl = def.getPageLock(i);
            if (pl != null && !pl.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(" §e[locked");
                if (pl.perm != null && !pl.perm.isBlank()) sb.append(" perm=").append(pl.perm);
                if (pl.opLevel >= 0) sb.append(" op=").append(pl.opLevel);
                sb.append("]§r");
                lock = sb.toString();
            }
            src.m_288197_(Mc.lazy(Component.m_237113_(" - " + (i+1) + ": " + title + cur + lock)), false);
        }
        return 1;
    }

    private static int pageAdd(CommandContext<CommandSourceStack> ctx, int pageNumber1, String title) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        // Page 1 is the main widget list, so extra page N lives at pages[N-2]. For "page add 3",
        // insert is 1. A page number past the end is clamped to pages.size(), so the new page is
        // appended.
        int insert = Math.max(0, Math.min(def.pages.size(), pageNumber1 - 1 - 1));

        // Locks and page→view bindings count page 1 as index 0, so they shift from insert + 1.
        // View page lists follow the pages index and shift from insert itself. All three shifts
        // must happen before pages.add so every table moves together.
        def.shiftLocksInsert(insert + 1);
        def.shiftPageViewInsert(insert + 1);
        def.viewPagesInsert(insert);
        def.pages.add(insert, new ArrayList<>());
        // Titles are padded with blanks up to the insert index. After the insert they are trimmed,
        // so the title list never outgrows pages.
        if (def.pageTitles == null) def.pageTitles = new ArrayList<>();
        while (def.pageTitles.size() < insert) def.pageTitles.add("");
        def.pageTitles.add(insert, (title == null ? "" : title));
        while (def.pageTitles.size() > def.pages.size()) def.pageTitles.remove(def.pageTitles.size() - 1);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Added page " + pageNumber1 + ": " + (title == null ? "" : title))), false);
        return 1;
    }

    private static int pageDelete(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        if (pageNumber1 <= 1) { src.m_81352_(Component.m_237113_("Cannot delete page 1 (Main).")); return 0; }

        // Page 2 is pages[0], so subtract two here. The lock and page-view tables below count page
        // 1 and take pageNumber1 - 1 instead.
        int idx = pageNumber1 - 1 - 1;
        if (idx < 0 || idx >= def.pages.size()) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        // shift metadata
        def.shiftLocksRemove(pageNumber1 - 1);
        def.shiftPageViewRemove(pageNumber1 - 1);
        def.viewPagesRemove(idx);

        def.pages.remove(idx);
        if (def.pageTitles != null && idx < def.pageTitles.size()) def.pageTitles.remove(idx);
        // pageCount() has already shrunk, so clamp currentPage to the new last index. Otherwise
        // the hologram points past its last page.
        int max0 = def.pageCount() - 1;
        if (def.currentPage > max0) def.currentPage = max0;

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Deleted page " + pageNumber1)), false);
        return 1;
    }

    private static int pageEdit(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int idx0 = Math.max(0, pageNumber1 - 1);
        int max = def.pageCount();
        if (idx0 >= max) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        // Both the edit target and the displayed page move, so the player sees the page they are
        // editing. Only that player is synced.
        HoloEditState.setPage(p, def, idx0);
        data.put(def);
        HoloPageState.set(p, def, idx0);
        if (p != null) C2S_RequestSync.syncOne(p, def);
        src.m_288197_(Mc.lazy(Component.m_237113_("Editing page " + pageNumber1 + " (" + def.pageTitle(idx0) + ")")), false);
        return 1;
    }

    private static int pageSwitchTo(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        if (p == null) { src.m_81352_(Component.m_237113_("Player only (page state is per player).")); return 0; }
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int idx0 = Math.max(0, pageNumber1 - 1);
        int max = def.pageCount();
        if (idx0 >= max) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        // Only this player's displayed page changes. The hologram itself is not modified.
        HoloPageState.set(p, def, idx0);
        if (p != null) C2S_RequestSync.syncOne(p, def);
        src.m_288197_(Mc.lazy(Component.m_237113_("Switched to page " + pageNumber1 + " (" + def.pageTitle(idx0) + ")")), false);
        return 1;
    }

    private static int pageMove(CommandContext<CommandSourceStack> ctx, int from1, int to1) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        if (from1 <= 1 || to1 <= 1) { src.m_81352_(Component.m_237113_("Can only move extra pages (2+).")); return 0; }
        // Both values are indexes into pages (page 2 → 0). The lock and page-view moves below use
        // page - 1 because their tables include page 1.
        int from = from1 - 1 - 1;
        int to = to1 - 1 - 1;
        if (from < 0 || from >= def.pages.size() || to < 0 || to >= def.pages.size()) {
            src.m_81352_(Component.m_237113_("Page out of range.")); return 0;
        }
        List<PanelWidget> page = def.pages.remove(from);
        def.pages.add(to, page);

        // move metadata aligned
        def.moveLock(from1 - 1, to1 - 1);
        def.movePageView(from1 - 1, to1 - 1);
        def.viewPagesMove(from, to);

        // titles
        if (def.pageTitles == null) def.pageTitles = new ArrayList<>();
        while (def.pageTitles.size() < def.pages.size()) def.pageTitles.add("");
        // The title list was padded to pages.size() just above, so remove(from) and add(to) cannot
        // run past the end.
        String t = def.pageTitles.remove(from);
        def.pageTitles.add(to, t);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Moved page " + from1 + " -> " + to1)), false);
        return 1;
    }

    // page lock permission
    private static int pageLockPerm(CommandContext<CommandSourceStack> ctx, int pageNumber1, String perm) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        int idx0 = Math.max(0, pageNumber1 - 1);
        if (idx0 >= def.pageCount()) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        HologramDef.PageLock lock = def.getPageLock(idx0);
        if (lock == null) lock = new HologramDef.PageLock();
        lock.perm = (perm == null ? "" : perm.trim());
        def.setPageLock(idx0, lock);
        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Page " + pageNumber1 + " lock perm set to: " + lock.perm)), false);
        if (p != null) C2S_RequestSync.syncOne(p, def);
        return 1;
    }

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

        // Rules are keyed by the widget id exactly as typed.
        if (def.viewHiddenWidgets == null) def.viewHiddenWidgets = new java.util.HashMap<>();
        if (def.widgetOnlyView == null) def.widgetOnlyView = new java.util.HashMap<>();
        if (def.widgetShowToViews == null) def.widgetShowToViews = new java.util.HashMap<>();

        switch (op) {
            case HIDE_FROM -> {
                // Hiding from a view also removes that view from the widget's show-to set, so the
                // two rules never disagree.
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
                // Showing to a view removes any hide rule for it. It also drops a show-only rule
                // pinned to a different view.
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
                // Show-only replaces every other rule for the widget.
                def.widgetOnlyView.put(wid, v);

                def.widgetShowToViews.remove(wid);

                // Iterate over a copy, because empty sets are removed from the map during the
                // loop.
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

        // Both id and kind must match, ignoring case, so a text and a button sharing an id are
        // removed separately.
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
            // Opacity is optional on both colour forms, so first look for " opacity " in the raw
            // input or a trailing 1–3 digit number. Then confirm that a parsed node is actually
            // named opacity. If either test fails, or reading the argument throws, alpha stays
            // 255. Example: "... color red 40" gives alpha 102. "... 255 0 0" ends in digits but
            // has no opacity node, so it stays opaque.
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

        // The named form parses width as an integer and the RGB form as a double. Each branch must
        // read it with the matching type.
        double width = named ? IntegerArgumentType.getInteger(ctx, "width") : DoubleArgumentType.getDouble(ctx, "width");
        int alpha = hasOpacity ? percentToAlpha(IntegerArgumentType.getInteger(ctx, "opacity")) : 255;

        int argb;
        if (named) {
            int rgb = namedRgb(StringArgumentType.getString(ctx, "color"));
            if (rgb < 0) { src.m_81352_(Component.m_237113_("Unknown color.")); return 0; }
            argb = (alpha << 24) | rgb;
        } else {
            int r = IntegerArgumentType.getInteger(ctx, "r");
            int g = IntegerArgumentType.getInteger(ctx, "g");
            int b = IntegerArgumentType.getInteger(ctx, "b");
            argb = argb(alpha, r, g, b);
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
        // With no alias, the base is "holo" plus the first four characters of the UUID.
        String base = (baseAlias != null && !baseAlias.isBlank()) ? baseAlias : ("holo" + baseId.toString().substring(0,4));
        String prefix = base;
        int next = 1;
        int width = 0;

        Matcher m = TRAILING_NUMBER.matcher(base);
        // A trailing number is incremented and keeps its zero padding: "sign" → "sign1", "sign07"
        // → "sign08", "board9" → "board10". Taken names keep counting up.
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
        // A width of 0 or 1 means no padding. Width 3 with n = 7 gives "007".
        if (width <= 1) return Integer.toString(n);
        return String.format(Locale.ROOT, "%0" + width + "d", n);
    }

    /**
     * A null token never matches, so callers without a target get null instead of an exception.
     */
    private static HologramDef resolve(String token, CommandSourceStack src, ServerLevel lvl, HologramSavedData data) {
        if (token == null) return null;

        if ("@nearest".equalsIgnoreCase(token)) {
            // "@nearest" picks the closest hologram within 32 blocks of the command position, in
            // any letter case.
            return data.nearestTo(lvl, src.m_81371_(), 32.0);
        }

        // Try alias first
        HologramDef found = data.byAlias(token);
        if (found != null) return found;

        // Then try UUID format
        try {
            // UUID.fromString throws IllegalArgumentException on a malformed string. That is
            // treated as "not found".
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
        // Each channel is masked to 8 bits before shifting. For example, argb(128, 255, 0, 0)
        // gives 0x80FF0000.
        return ((a & 255) << 24) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
    }
    /** Convert UI opacity 0..100 to ARGB alpha 0..255 */

    private static int percentToAlpha(int pct) {
        pct = clamp(pct, 0, 100);
        // 0–100 maps linearly to 0–255 and is rounded: 50 → 128, 100 → 255.
        return (int)Math.round((pct / 100.0) * 255.0);
    }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    private static int namedRgb(String name) {
        if (name == null) return -1;
        // Colours are matched ignoring case. An unknown name gives −1, which callers test for.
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
        // Clamped to 0–2 regardless of the caller. The reply shows the clamped value as a percent.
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
        // Squared distances are compared against the squared range, and the square root is taken
        // only for displayed rows.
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
        // The player's editing list is searched first. Then the base widgets, pages, views, menus
        // and view pages, in that order. The first match ignoring case wins.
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
        // Uses Minecraft's yaw convention: 0 faces south, and yaw grows toward west.
        return switch (canonFacing) {
            case "south" -> 0f;
            case "west"  -> 90f;
            case "north" -> 180f;
            case "east"  -> -90f;
            default -> 0f;
        };
    }

    private static float normalizeDeg(float deg) {
        // Java's % keeps the sign, so negatives get 360 added: −90 → 270, 450 → 90.
        float d = deg % 360f;
        if (d < 0) d += 360f;
        return d;
    }

    private static void ensureAnchorFields(HologramDef def) {
        if (def.anchorFacing != null || def.billboard) return;

        float yaw = normalizeDeg(def.fixedYawDeg);

        // The yaw is sorted into 90° sectors centred on each facing. For example, 100 → west, 200
        // → north, 300 → east.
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
        // The rotation is shown truncated to whole degrees.
        return "Anchored to " + canon + " (0\u00b0), rotation " + (int) def.rotationOffsetDeg + "\u00b0";
    }
}
