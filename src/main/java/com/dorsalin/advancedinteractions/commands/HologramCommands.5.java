package com.dorsalin.advancedinteractions.commands;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.interaction.ActionLog;
import com.dorsalin.advancedinteractions.interaction.LinkPicker;
import com.dorsalin.advancedinteractions.panel.ButtonStyle;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class HologramCommands {

    /** The hologram a command is working on, with where it came from. */
    private record Holo(CommandSourceStack src, ServerPlayer p, ServerLevel lvl, HologramSavedData data,
            HologramDef def) {
        /** Store the hologram, mark the data dirty and push it to clients. */
        void save() {
            data.put(def);
            data.m_77762_();
            HologramCommands.broadcast(lvl, data);
        }
    }

    /** "<name> clear" or "<name> <sound>" for one of the click sound slots. */
    private static LiteralArgumentBuilder<CommandSourceStack> soundSlot(String name,
            BiConsumer<ClickSettings, String> set) {
        return Commands.m_82127_(name)
                .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
            set.accept(bw.click(), "");
            return name + " cleared: " + bw.id();
        }))).then(Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
                .suggests(suggestRegistry(BuiltInRegistries.f_256894_)).executes(ctx -> editClick(ctx, bw -> {
            set.accept(bw.click(), ResourceLocationArgument.m_107011_(ctx, "sound").toString());
            return name + " set: " + bw.id();
        })));
    }

    private static int editStyle(CommandContext<CommandSourceStack> ctx, StyleEdit change) {
        Holo h = holo(ctx);
        if (h == null) {
            return 0;
        }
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
            set.accept(st, c.intValue() == 0 ? 16777216 : c.intValue());
            return name + " set";
        })));
    }

    /** RRGGBB (opaque) or AARRGGBB, optionally prefixed with # or 0x; null if invalid. */
    private static Integer parseArgb(String s) {
        String t = s.trim().toLowerCase(Locale.ROOT);
        if (t.startsWith("#")) {
            t = t.substring(1);
        } else if (t.startsWith("0x")) {
            t = t.substring(2);
        }
        try {
            if (t.length() == 6) {
                return 0xff000000 | Integer.parseInt(t, 16);
            }
            if (t.length() != 8) {
                return null;
            }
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
        String msg = change.apply(h.def());
        if (msg == null) {
            h.src().m_81352_(Component.m_237113_("Nothing changed."));
            return 0;
        }
        h.save();
        if (h.p() != null) {
            ActionLog.log(h.p(), h.def(), "", "staff: " + msg, "ok");
        }
        h.src().m_288197_(Mc.lazy(Component.m_237113_(msg)), false);
        return 1;
    }

    /** Guess which kind of block a link name refers to from words in it. */
    private static String kindFor(String linkName) {
        String n = linkName.toLowerCase(Locale.ROOT);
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
        if (!name.matches("[A-Za-z0-9_\\-]{1,32}")) {
            h.src().m_81352_(Component.m_237113_("Link names use letters, numbers, _ and -."));
            return 0;
        }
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
        if (h.p() != null) {
            String err = LinkPicker.link(h.p(), h.def().id, name, lvl, pos);
            if (err != null) {
                h.src().m_81352_(Component.m_237113_(err));
                return 0;
            }
            return 1;
        }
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
        if (pos == null) {
            if (h.p() == null) {
                h.src().m_81352_(Component.m_237113_("Give a position, or 'nearest'."));
                return 0;
            }
            LinkPicker.start(h.p(), h.def(), name);
            return 1;
        }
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
                .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
            if (left) {
                bw.click().leftAction = "";
            } else {
                bw.click().shiftAction = "";
            }
            return (left ? "Left-click passes through again: " : "Shift-click uses the normal action: ") + bw.id();
        }))).then(Commands.m_82129_("action", StringArgumentType.greedyString())
                .suggests(suggestActionIds()).executes(ctx -> editClick(ctx, bw -> {
            String action = StringArgumentType.getString(ctx, "action").trim();
            if (!checkActionAllowed(ctx.getSource(), action)) {
                return null;
            }
            if (left) {
                bw.click().leftAction = action;
            } else {
                bw.click().shiftAction = action;
            }
            return (left ? "Left-click" : "Shift-click") + " on " + bw.id() + " runs: " + action;
        })));
    }

    /** Cooldown in seconds, stored as ticks (at least one). */
    private static int setCooldown(CommandContext<CommandSourceStack> ctx, boolean global) {
        return editClick(ctx, bw -> {
            double s = DoubleArgumentType.getDouble(ctx, "seconds");
            bw.click().cooldownTicks = Math.max(1, (int) Math.round(s * 20.0));
            bw.click().cooldownGlobal = global;
            return "Cooldown on " + bw.id() + ": " + trimNumber(s) + "s "
                    + (global ? "(shared by everyone)" : "(per player)");
        });
    }

    private static int setItemCost(CommandContext<CommandSourceStack> ctx, int count) {
        ResourceLocation item = ResourceLocationArgument.m_107011_(ctx, "item");
        if (!BuiltInRegistries.f_257033_.m_7804_(item)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown item: " + item));
            return 0;
        }
        return editClick(ctx, bw -> {
            bw.click().costItem = item.toString();
            bw.click().costCount = count;
            return "Button " + bw.id() + " now costs " + count + "x " + item + " (refunded if the action can't run).";
        });
    }

    private static int setSound(CommandContext<CommandSourceStack> ctx, float volume, float pitch) {
        ResourceLocation sound = ResourceLocationArgument.m_107011_(ctx, "sound");
        if (!BuiltInRegistries.f_256894_.m_7804_(sound)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown sound: " + sound));
            return 0;
        }
        return editClick(ctx, bw -> {
            bw.click().sound = sound.toString();
            bw.click().soundVolume = volume;
            bw.click().soundPitch = pitch;
            return "Click sound on " + bw.id() + ": " + sound;
        });
    }

    /** Only simple particle types are accepted, as they need no extra data. */
    private static int setParticles(CommandContext<CommandSourceStack> ctx, int count) {
        ResourceLocation particle = ResourceLocationArgument.m_107011_(ctx, "particle");
        if (!(BuiltInRegistries.f_257034_.m_7745_(particle) instanceof SimpleParticleType)) {
            ctx.getSource()
                    .m_81352_(Component.m_237113_("'" + particle
                    + "' isn't a simple particle (try minecraft:happy_villager, minecraft:end_rod, minecraft:crit)."));
            return 0;
        }
        return editClick(ctx, bw -> {
            bw.click().particle = particle.toString();
            bw.click().particleCount = count;
            return "Click particles on " + bw.id() + ": " + count + "x " + particle;
        });
    }

    /** Suggest registry ids matching the typed text with or without namespace, at most 200. */
    private static <T> SuggestionProvider<CommandSourceStack> suggestRegistry(Registry<T> registry) {
        return (c, b) -> {
            String rem = b.getRemainingLowerCase();
            registry.m_6566_().stream().map(Object::toString)
                    .filter(id -> id.startsWith(rem) || id.substring(id.indexOf(':') + 1).startsWith(rem)).sorted()
                    .limit(200L).forEach(b::suggest);
            return b.buildFuture();
        };
    }
}
