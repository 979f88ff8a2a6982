package com.dorsalin.advancedinteractions.network.c2s;

import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.interaction.ActionLog;
import com.dorsalin.advancedinteractions.interaction.ActionRunner;
import com.dorsalin.advancedinteractions.interaction.InputValues;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.PacketContext;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Client to server: a player entered a value into an {@code InputWidget}. Validates access, type-checks the
 *  value (via {@link com.dorsalin.advancedinteractions.interaction.InputValues}) and stores it into the
 *  input's variable, then runs the input's on-change action. */
public record C2S_InputSet(UUID holo, String widgetId, String value) {

    public static void encode(C2S_InputSet p, FriendlyByteBuf b) {
        b.m_130077_(p.holo);
        b.m_130072_(p.widgetId, 64);
        b.m_130072_(p.value, 256);
    }

    public static C2S_InputSet decode(FriendlyByteBuf b) {
        return new C2S_InputSet(b.m_130259_(), b.m_130136_(64), b.m_130136_(256));
    }

    public static void handle(C2S_InputSet p, PacketContext ctx) {
        final ServerPlayer sp = ctx.sender();
        ctx.enqueue(() -> {
            if (sp == null) return;
            ServerLevel lvl = sp.m_284548_();
            HologramSavedData.Located loc = HologramSavedData.findAnywhere(lvl.m_7654_(), p.holo);
            if (loc == null) return;
            HologramDef def = loc.def();
            HologramDef snap = C2S_RequestSync.prepareForViewer(def, sp, lvl);
            if (snap == null || (snap.dim != null && !snap.dim.equals(lvl.m_46472_()))) return;
            // reach: the player must be near the hologram
            double reach = WidgetRules.clickRange(def) + C2S_HologramClick.panelHalfExtent(snap) + 1.5;
            if (sp.m_146892_().m_82554_(new Vec3(snap.x, snap.y, snap.z)) > reach) return;
            // locate the input by id on the server copy, then re-check access server-side.
            InputWidget field = null;
            for (PanelWidget w : snap.widgets) if (w instanceof InputWidget iw && iw.id().equals(p.widgetId)) field = iw;
            if (field == null) return;
            if (!WidgetRules.canUse(sp, def, field, lvl) || WidgetRules.isDisabled(sp, def, field, lvl)) {
                sp.m_5661_(Component.m_237113_("That's not available right now.").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // type-check and store the typed value into the input's variable
            String err = InputValues.set(sp, def, field, p.value);
            if (err != null) {
                sp.m_5661_(Component.m_237113_(err).m_130940_(ChatFormatting.RED), true);
                return;
            }
            // then run the input's on-change action
            String onChange = field.interaction().action;
            if (onChange != null && !onChange.isBlank()) {
                boolean ok = ActionRunner.run(sp, lvl, def, snap, onChange);
                ActionLog.log(sp, def, field.id(), onChange, ok ? "ok" : "failed");
            }
            // re-sync so the new value shows
            C2S_RequestSync.syncOne(sp, def);
        });
    }
}
