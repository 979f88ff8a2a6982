package com.dorsalin.advancedinteractions.commands;
import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.Leaderboards;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class HologramCommands {

    private record Holo(CommandSourceStack src, ServerPlayer p, ServerLevel lvl, HologramSavedData data, HologramDef def) {
        void save() { data.put(def); data.m_77762_(); broadcast(lvl, data); }
    }

    private static int addWidgetCmd(CommandContext<CommandSourceStack> ctx, PanelWidget w) {
        Holo h = holo(ctx); if (h == null) return 0;
        if (find(h.def, h.p, w.id()) != null) { h.src.m_81352_(Component.m_237113_("That id already exists.")); return 0; }
        editList(h.def, h.p).add(w); h.save();
        h.src.m_288197_(Mc.lazy(Component.m_237113_("Added " + w.kind() + ": " + w.id())), false); return 1;
    }

    private static int setAnim(CommandContext<CommandSourceStack> ctx, String type, float speed, float amount, float delay) {
        Holo h = holo(ctx); if (h == null) return 0;
        PanelWidget w = findAnywhere(h.def, h.p, StringArgumentType.getString(ctx, "id"));
        if (w == null || w.anim() == null) { h.src.m_81352_(Component.m_237113_("Widget not found.")); return 0; }
        com.dorsalin.advancedinteractions.panel.WidgetAnim.Type t = com.dorsalin.advancedinteractions.panel.WidgetAnim.parse(type);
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
        java.util.function.Function<String, String> newId = prefix -> {
            int i = 1; while (!used.add(prefix + i)) i++; return prefix + i;
        };
        double width = Math.max(80, h.def.cols * 16 - 24);
        java.util.List<PanelWidget> widgets = Leaderboards.build(objective, rows, 12.0, 8.0, width, title, newId);
        editList(h.def, h.p).addAll(widgets);
        int needRows = (int) Math.ceil((38 + rows * 11.0) / 12.0);
        if (h.def.rows < needRows) h.def.rows = needRows;
        h.save();
        h.src.m_288197_(Mc.lazy(Component.m_237113_("Added a " + rows + "-row leaderboard for '" + objective
                + "'. Tip: /scoreboard objectives add kills playerKillCount")), false);
        return 1;
    }

}
