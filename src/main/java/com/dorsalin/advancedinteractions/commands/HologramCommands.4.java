package com.dorsalin.advancedinteractions.commands;

import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.ButtonStylePresets;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ButtonStyle;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.util.TextFmt;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class HologramCommands {

    /** A hologram being edited, together with the command source, player and level editing it. */
    private record Holo(CommandSourceStack src, ServerPlayer p, ServerLevel lvl,
                        HologramSavedData data, HologramDef def) {
        void save() {
            data.put(def);
            data.m_77762_();
            broadcast(lvl, data);
        }
    }

    // Click, cost, feedback, style, chain and animation options for one element id.

    private static RequiredArgumentBuilder<CommandSourceStack, String> clickOptions() {
        return Commands.m_82129_("id", StringArgumentType.word())
                .suggests(suggestAnyWidgetIds())
                .then(Commands.m_82127_("click")
                        .then(clickTypeNode("left"))
                        .then(clickTypeNode("shift")))
                .then(Commands.m_82127_("cooldown")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().cooldownTicks = 0;
                            bw.click().cooldownGlobal = false;
                            return "Cooldown removed: " + bw.id();
                        })))
                        .then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg(0.05, 86400))
                                .executes(ctx -> setCooldown(ctx, false))
                                .then(Commands.m_82127_("global")
                                        .executes(ctx -> setCooldown(ctx, true)))))
                .then(Commands.m_82127_("cost")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().costItem = "";
                            bw.click().costCount = 0;
                            bw.click().costMoney = 0;
                            return "Button is free again: " + bw.id();
                        })))
                        .then(Commands.m_82127_("item")
                                .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                        .suggests(suggestRegistry(BuiltInRegistries.f_257033_))
                                        .executes(ctx -> setItemCost(ctx, 1))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 2304))
                                                .executes(ctx -> setItemCost(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))
                        .then(Commands.m_82127_("money")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01, 1e12))
                                        .executes(ctx -> editClick(ctx, bw -> {
                                            bw.click().costMoney = DoubleArgumentType.getDouble(ctx, "amount");
                                            String warn = Economy.get() == null
                                                    ? " (no economy mod is registered yet, so clicks will be refused until one is)" : "";
                                            return String.format(Locale.ROOT, "Button %s now costs %.2f%s.", bw.id(), bw.click().costMoney, warn);
                                        })))))
                .then(Commands.m_82127_("sound")
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().sound = "off";
                            return "Click sound off: " + bw.id();
                        })))
                        .then(Commands.m_82127_("default").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().sound = "";
                            bw.click().soundVolume = 0.5f;
                            bw.click().soundPitch = 1f;
                            return "Default click sound: " + bw.id();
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
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().particle = "";
                            return "Click particles off: " + bw.id();
                        })))
                        .then(Commands.m_82129_("particle", ResourceLocationArgument.m_106984_())
                                .suggests(suggestRegistry(BuiltInRegistries.f_257034_))
                                .executes(ctx -> setParticles(ctx, 6))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> setParticles(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.m_82127_("press")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, bw -> { bw.click().pressAnimation = true;
                            return "Press animation on: " + bw.id(); })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> { bw.click().pressAnimation = false;
                            return "Press animation off: " + bw.id(); }))))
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
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().clickable = true;
                            return "Clickable: " + bw.id();
                        })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().clickable = false;
                            return "Not clickable: " + bw.id();
                        }))))
                .then(Commands.m_82127_("action")
                        .then(Commands.m_82129_("action", StringArgumentType.greedyString())
                                .suggests(suggestActionIds())
                                .executes(ctx -> editClick(ctx, bw -> {
                                    String action = StringArgumentType.getString(ctx, "action").trim();
                                    if (!checkActionAllowed(ctx.getSource(), action)) return null;
                                    // Buttons keep their own action id; other widgets use the click settings.
                                    PanelWidget target = bw.w();
                                    if (target instanceof ButtonWidget b) {
                                        b.setActionId(action);
                                    } else {
                                        bw.click().action = action;
                                        bw.click().clickable = true;
                                    }
                                    return "Click on " + bw.id() + " runs: " + action;
                                }))))
                .then(Commands.m_82127_("hover")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().hoverEffect = true;
                            return "Hover highlight on: " + bw.id();
                        })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().hoverEffect = false;
                            return "Hover highlight off: " + bw.id();
                        }))))
                .then(Commands.m_82127_("tooltip")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().tooltip = "";
                            return "Tooltip removed: " + bw.id();
                        })))
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(ctx -> editClick(ctx, bw -> {
                                    bw.click().tooltip = TextFmt.mc(StringArgumentType.getString(ctx, "text"));
                                    return "Tooltip set: " + bw.id();
                                }))))
                // Who may click, and how the element shows to players who can't.
                .then(Commands.m_82127_("use")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().usePerm = "";
                            bw.click().useOp = -1;
                            bw.click().useCondition = "";
                            return "Anyone can use " + bw.id();
                        })))
                        .then(Commands.m_82127_("perm")
                                .then(Commands.m_82129_("perm", StringArgumentType.word())
                                        .executes(ctx -> editClick(ctx, bw -> {
                                            bw.click().usePerm = StringArgumentType.getString(ctx, "perm");
                                            return "Use permission set: " + bw.id();
                                        }))))
                        .then(Commands.m_82127_("op")
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 4))
                                        .executes(ctx -> editClick(ctx, bw -> {
                                            bw.click().useOp = IntegerArgumentType.getInteger(ctx, "level");
                                            return "Use op level set: " + bw.id();
                                        }))))
                        .then(Commands.m_82127_("if")
                                .then(Commands.m_82129_("condition", StringArgumentType.greedyString())
                                        .executes(ctx -> editClick(ctx, bw -> {
                                            bw.click().useCondition = StringArgumentType.getString(ctx, "condition").trim();
                                            return "Use condition set: " + bw.id();
                                        }))))
                        .then(Commands.m_82127_("hide").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().unusable = ClickSettings.Unusable.HIDE;
                            return "Hidden from players who can't use it: " + bw.id();
                        })))
                        .then(Commands.m_82127_("disable").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().unusable = ClickSettings.Unusable.DISABLE;
                            return "Greyed out for players who can't use it: " + bw.id();
                        }))))
                .then(Commands.m_82127_("disabledif")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().disabledIf = "";
                            return "Never disabled: " + bw.id();
                        })))
                        .then(Commands.m_82129_("condition", StringArgumentType.greedyString())
                                .executes(ctx -> editClick(ctx, bw -> {
                                    bw.click().disabledIf = StringArgumentType.getString(ctx, "condition").trim();
                                    return "Disabled condition set: " + bw.id();
                                }))))
                // Per-feedback sounds.
                .then(soundSlot("hoversound", (c, v) -> c.hoverSound = v))
                .then(soundSlot("successsound", (c, v) -> c.successSound = v))
                .then(soundSlot("errorsound", (c, v) -> c.errorSound = v))
                // Starts hidden; advholo:show?id=... reveals it.
                .then(Commands.m_82127_("hidden")
                        .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, bw -> {
                            bw.w().setStartHidden(true);
                            return "Starts hidden (show it with advholo:show?id=" + bw.id() + "): " + bw.id();
                        })))
                        .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> {
                            bw.w().setStartHidden(false);
                            return "Visible from the start: " + bw.id();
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
                                    if (saved.m_128441_(n)) {
                                        CompoundTag t = saved.m_128469_(n);
                                        b.setStyle(ButtonStyle.load(t.m_128469_("style")));
                                        if (t.m_128441_("color")) b.setColor(t.m_128451_("color"));
                                        if (t.m_128441_("hover")) b.setColorHover(t.m_128451_("hover"));
                                        return "Applied preset " + n;
                                    }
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
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().confirm = "";
                            return "No confirmation: " + bw.id();
                        })))
                        .then(Commands.m_82129_("question", StringArgumentType.greedyString())
                                .executes(ctx -> editClick(ctx, bw -> {
                                    bw.click().confirm = TextFmt.mc(StringArgumentType.getString(ctx, "question"));
                                    return "Asks before running: " + bw.id();
                                }))))
                .then(Commands.m_82127_("chain")
                        .then(Commands.m_82127_("clear").executes(ctx -> editClick(ctx, bw -> {
                            bw.click().chain.clear();
                            return "Action chain cleared: " + bw.id();
                        })))
                        .then(Commands.m_82127_("list").executes(ctx -> editClick(ctx, bw -> {
                            if (bw.click().chain.isEmpty()) return "No chain steps on " + bw.id();
                            StringBuilder sb = new StringBuilder("Chain of " + bw.id() + ":");
                            int i = 1;
                            for (var st : bw.click().chain)
                                sb.append("\n ").append(i++).append(". ")
                                        .append(st.when.name().toLowerCase(Locale.ROOT))
                                        .append(st.delay > 0 ? String.format(Locale.ROOT, " after %.1fs", st.delay) : "")
                                        .append(": ").append(st.action);
                            return sb.toString();
                        })))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("step", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> editClick(ctx, bw -> {
                                            int i = IntegerArgumentType.getInteger(ctx, "step") - 1;
                                            if (i >= bw.click().chain.size()) return null;
                                            bw.click().chain.remove(i);
                                            return "Removed step " + (i + 1) + " from " + bw.id();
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
                                                        .executes(ctx -> editClick(ctx, bw -> {
                                                            String action = StringArgumentType.getString(ctx, "action").trim();
                                                            if (!checkActionAllowed(ctx.getSource(), action)) return null;
                                                            var when = switch (StringArgumentType.getString(ctx, "when").toLowerCase(Locale.ROOT)) {
                                                                case "failure", "fail", "failed" -> ClickSettings.Step.When.FAILURE;
                                                                case "always", "any" -> ClickSettings.Step.When.ALWAYS;
                                                                default -> ClickSettings.Step.When.SUCCESS;
                                                            };
                                                            if (bw.click().chain.size() >= 16) return null;
                                                            bw.click().chain.add(new ClickSettings.Step(
                                                                    action, when, FloatArgumentType.getFloat(ctx, "delay")));
                                                            return "Chain step " + bw.click().chain.size() + " added to " + bw.id();
                                                        })))))))
                // Per-widget slide-in animation settings.
                .then(Commands.m_82127_("anim")
                        .then(Commands.m_82127_("dir")
                                .then(Commands.m_82129_("dir", StringArgumentType.word()).suggests((c, b) -> {
                                    for (String d : List.of("left", "right", "up", "down")) b.suggest(d);
                                    return b.buildFuture();
                                }).executes(ctx -> editClick(ctx, bw -> {
                                    String d = StringArgumentType.getString(ctx, "dir").toLowerCase(Locale.ROOT);
                                    if (bw.w().anim() == null || !List.of("left", "right", "up", "down").contains(d))
                                        return null;
                                    bw.w().anim().direction = d;
                                    return "Slide-in comes from the " + d + ": " + bw.id();
                                }))))
                        .then(Commands.m_82127_("hover")
                                .then(Commands.m_82127_("on").executes(ctx -> editClick(ctx, bw -> {
                                    if (bw.w().anim() == null) return null;
                                    bw.w().anim().onHover = true;
                                    return "Animation plays only while hovered: " + bw.id();
                                })))
                                .then(Commands.m_82127_("off").executes(ctx -> editClick(ctx, bw -> {
                                    if (bw.w().anim() == null) return null;
                                    bw.w().anim().onHover = false;
                                    return "Animation always plays: " + bw.id();
                                })))));
    }

}
