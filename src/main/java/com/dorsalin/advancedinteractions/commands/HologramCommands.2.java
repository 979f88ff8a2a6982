package com.dorsalin.advancedinteractions.commands;
import com.dorsalin.advancedinteractions.api.DataProviders;
import com.dorsalin.advancedinteractions.api.Flags;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.commands.args.RichTextArgument;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.hologram.HoloEditState;
import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloViewState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.images.ImageStore;
import com.dorsalin.advancedinteractions.interaction.BlockLinks;
import com.dorsalin.advancedinteractions.interaction.PerfStats;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.network.editor.ImagePackets;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.panel.WidgetAnim;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.dorsalin.advancedinteractions.util.TextFmt;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/** Admin command /aholo (aliases /holo, /ah) for creating, editing, and viewing holograms in the world. */
public class HologramCommands {

    // Short aliases; skipped when another mod already registered them.
    private static final String[] ALIASES = {"holo", "ah"};

    /** Everything a /holo subcommand needs for its target. */
    private record Holo(CommandSourceStack src, ServerPlayer p, ServerLevel lvl,
                        HologramSavedData data, HologramDef def) {
        void save() {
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

                                    if (data.isAliasTaken(alias, null)) {
                                        src.m_81352_(Component.m_237113_("A hologram named '" + alias + "' already exists here."));
                                        return 0;
                                    }

                                    Vec3 at = src.m_81371_();

                                    HologramDef def = new HologramDef();
                                    def.alias = alias;
                                    def.x = at.f_82479_;
                                    def.y = at.f_82480_ + 2.0;
                                    def.z = at.f_82481_;
                                    def.dim = lvl.m_46472_();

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
                Commands.m_82129_("target", StringArgumentType.word()).suggests(suggestHologramTargets());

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
                            if (vid.isEmpty() || vid.equals("public") || vid.equals("main")) {
                                src.m_81352_(Component.m_237113_("Cannot delete public view."));
                                return 0;
                            }

                            if (def.views == null || !def.views.containsKey(vid)) {
                                src.m_81352_(Component.m_237113_("No such view: " + vid));
                                return 0;
                            }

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
                        .executes(ctx -> setPanelBg(ctx.getSource(), StringArgumentType.getString(ctx, "target"), 0x22000000))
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
                            int argb = 0x22000000 | (rgb & 0xFFFFFF);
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

                                                                    if (!checkActionAllowed(src, StringArgumentType.getString(ctx, "actionId"))) return 0;

                                                                    ButtonWidget bw = new ButtonWidget(
                                                                            id,
                                                                            DoubleArgumentType.getDouble(ctx, "x"),
                                                                            DoubleArgumentType.getDouble(ctx, "y"),
                                                                            StringArgumentType.getString(ctx, "actionId"),
                                                                            colorize(StringArgumentType.getString(ctx, "label"))
                                                                    );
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
                                                                double wPx = DoubleArgumentType.getDouble(ctx, "w") * 16.0;
                                                                double hPx = DoubleArgumentType.getDouble(ctx, "h") * 12.0;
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
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_81375_();
                            return attachTo(ctx, p, true, "front");
                        })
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

                                            ensureAnchorFields(def);
                                            if (def.billboard || def.anchorFacing == null) {
                                                src.m_81352_(Component.m_237113_("Hologram is not anchored. Use /holo anchor <id> <facing> first."));
                                                return 0;
                                            }

                                            def.rotationOffsetDeg = normalizeDeg((float) DoubleArgumentType.getDouble(ctx, "degrees"));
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
                                    if (TemplateManager.hasConsoleAction(tid) && !mayUseConsoleActions(h.src())) {
                                        h.src().m_81352_(Component.m_237113_("Template '" + tid
                                                + "' contains console: actions; applying it needs op level 4 or advancedinteractions.action.console."));
                                        return 0;
                                    }
                                    if (TemplateManager.isSnapshot(tid)) {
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
                    TextWidget title = new TextWidget("title", hd.cols * 8.0, 8.0, "&l" + hd.alias);
                    title.setAlign("center");
                    hd.widgets.add(title);
                    return "Content reset to a blank panel.";
                })))
                .then(Commands.m_82127_("owner")
                        .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                .executes(ctx -> {
                                    Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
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

        for (String alias : ALIASES) {
            if (dispatcher.getRoot().getChild(alias) != null) {
                LoggerFactory.getLogger("AdvancedInteractions")
                        .warn("/{} is already registered by another mod; use /{} instead.", alias, "aholo");
                continue;
            }
            dispatcher.register(Commands.m_82127_(alias)
                    .requires(s -> s.m_6761_(2))
                    .redirect(main));
        }
    }

}
