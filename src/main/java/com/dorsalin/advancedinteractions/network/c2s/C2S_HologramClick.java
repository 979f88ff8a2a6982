package com.dorsalin.advancedinteractions.network.c2s;

import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.interaction.ActionRunner;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.PacketContext;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Client to server. The player clicked a hologram element. Server runs the bound action. */
public class C2S_HologramClick {
    /** widgetId sentinel for a click on the hologram's base panel. */
    public static final String PANEL_CLICK_ID = "__panel__";
    /** holo-meta key holding the panel-click action id. */
    public static final String PANEL_ACTION_META = "click.action";

    private final UUID id;
    private final String actionId;
    /** Optional runtime parameters. Empty unless the client sends them. */
    private final String params;
    /** The clicked widget's id. Empty for the button-only path. */
    private final String widgetId;
    /** Which binding the client triggered. */
    private final ClickSettings.Type clickType;
    /** Client-computed world hit point, or null when the client didn't send one. */
    private final Vec3 hit;

    /** typed-binding click with a world hit */
    public C2S_HologramClick(UUID id, String actionId, String params, String widgetId,
                             ClickSettings.Type clickType, Vec3 hit) {
        this.id = id;
        // Strings are normalised to empty, so handle can call equals and isEmpty on them without
        // null checks. A null click type becomes PRIMARY.
        this.actionId = actionId == null ? "" : actionId;
        this.params = params == null ? "" : params;
        this.widgetId = widgetId == null ? "" : widgetId;
        this.clickType = clickType == null ? ClickSettings.Type.PRIMARY : clickType;
        this.hit = hit;
    }

    /** typed-binding click, no world hit */
    public C2S_HologramClick(UUID id, String actionId, String params, String widgetId,
                             ClickSettings.Type clickType) {
        this(id, actionId, params, widgetId, clickType, null);
    }

    /** Primary-binding click. */
    public C2S_HologramClick(UUID id, String actionId, String params, String widgetId) {
        this(id, actionId, params, widgetId, ClickSettings.Type.PRIMARY);
    }

    /** Action + params, no widget. */
    public C2S_HologramClick(UUID id, String actionId, String params) {
        this(id, actionId, params, "");
    }

    public C2S_HologramClick(UUID id, String actionId) {
        this(id, actionId, "");
    }

    public static void encode(C2S_HologramClick pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.id);
        buf.m_130070_(pkt.actionId == null ? "" : pkt.actionId);
        buf.m_130070_(pkt.params == null ? "" : pkt.params);
        buf.m_130070_(pkt.widgetId == null ? "" : pkt.widgetId);
        // The click type travels as one byte and is restored with byId.
        buf.writeByte(pkt.clickType.id());
        // The flag tells decode whether three doubles follow.
        buf.writeBoolean(pkt.hit != null);
        if (pkt.hit != null) {
            buf.writeDouble(pkt.hit.f_82479_);
            buf.writeDouble(pkt.hit.f_82480_);
            buf.writeDouble(pkt.hit.f_82481_);
        }
    }

    public static C2S_HologramClick decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        String actionId = buf.m_130277_();
        String params = buf.m_130277_();
        // Reads must follow the exact order of encode. Only the widget id is capped, at 256
        // characters; the other strings use the buffer's default limit.
        String widgetId = buf.m_130136_(256);
        ClickSettings.Type type = ClickSettings.Type.byId(buf.readByte());
        Vec3 hit = buf.readBoolean()
            ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
        return new C2S_HologramClick(id, actionId, params, widgetId, type, hit);
    }

    /**
     * Half-diagonal of the panel's rendered size (canvas pixels plus padding, times the scale and the
     * style uiScale), ie the largest distance from the anchor to a point on the panel.
     */
    public static double panelHalfExtent(HologramDef d) {
        // Worked example at the minimum sizes with default padding 6, scale 1 and uiScale 1: 76 by
        // 28 pixels, diagonal about 81, so the half-extent is about 40.5 × 0.025 ≈ 1.01 blocks.
        int pad = d.panelStyle != null ? d.panelStyle.padding : 6;
        double pxW = Math.max(d.cols * PanelUnits.COL_PX, 64) + pad * 2;
        double pxH = Math.max(d.rows * PanelUnits.ROW_PX, 16) + pad * 2;
        // A uiScale of 0.001 or less is treated as 1.0, so a zero or unset style value cannot
        // shrink the panel to nothing.
        double ui = (d.panelStyle != null && d.panelStyle.uiScale > 0.001f) ? d.panelStyle.uiScale : 1.0;
        // Scale is clamped to at least 0.001, so a zero or negative scale still gives a positive
        // extent.
        double k = 0.025 * Math.max(0.001, d.scale) * ui;  // scale × ui
        return 0.5 * Math.sqrt(pxW * pxW + pxH * pxH) * k;
    }

    public static void handle(C2S_HologramClick pkt, PacketContext ctx) {
        ctx.enqueue(() -> {
            ServerPlayer player = ctx.sender();
            if (player == null) return;
            ServerLevel lvl = player.m_284548_();

            // validate that the hologram actually exists
            HologramSavedData.Located loc = HologramSavedData.findAnywhere(lvl.m_7654_(), pkt.id);
            if (loc == null) return;
            HologramDef def = loc.def();

            // work on the copy prepared for this viewer; widgets are looked up server-side
            HologramDef snap = C2S_RequestSync.prepareForViewer(def, player, lvl);
            if (snap == null) return;
            // A null dimension skips this check.
            if (snap.dim != null && !snap.dim.equals(lvl.m_46472_())) return;
            // private: only its owner may interact
            if (def.privateToEntity && def.anchorEntity != null && !def.anchorEntity.equals(player.m_20148_())) {
                return;
            }

            // reach check: the client's hit point if it lies near the panel, otherwise the nearest-point
            // distance to the panel's bounding sphere
            double reach = WidgetRules.clickRange(def) + 1.5;
            double half = panelHalfExtent(snap);
            Vec3 anchor = new Vec3(snap.x, snap.y, snap.z);
            Vec3 eye = player.m_146892_();
            // The client's hit point is only trusted when it lies within the panel's half-extent
            // plus one block of the anchor.
            boolean hitOk = pkt.hit != null && pkt.hit.m_82554_(anchor) <= half + 1.0;
            // Without a trusted hit, distance is measured to the panel's bounding sphere and
            // clamped at zero when the eye is inside it.
            double dist = hitOk ? pkt.hit.m_82554_(eye) : Math.max(0.0, anchor.m_82554_(eye) - half);
            if (dist > reach) {
                return;
            }

            if (C2S_HologramClick.PANEL_CLICK_ID.equals(pkt.widgetId)) {
                // the base panel itself: LEFT clicks are ignored
                if (pkt.clickType == ClickSettings.Type.LEFT) return;
                // the action is read from the saved def, never from the client
                String panelAction = def.meta == null ? null : def.meta.get(C2S_HologramClick.PANEL_ACTION_META);
                // A missing meta map gives a null action here.
                ActionRunner.clickPanel(player, lvl, def, snap, panelAction);
                return;
            }

            // widget path: the first clickable widget with that id; with no id, the first button
            // whose action id matches
            PanelWidget hit = null;
            for (PanelWidget w : snap.widgets) {
                if (!ClickSettings.isClickable(w)) continue;
                // With a widget id, the action id is ignored. Without one, only buttons can match,
                // and only by action id.
                if (!pkt.widgetId.isEmpty()) {
                    if (!pkt.widgetId.equals(w.id())) continue;
                    hit = w;
                    break;
                } else if (w instanceof ButtonWidget bw && pkt.actionId.equals(bw.actionId())) {
                    hit = w;
                    break;
                }
            }
            // An unmatched or non-clickable target is dropped silently.
            if (hit == null) return;
            // an input widget is never executed as a click
            if (hit instanceof InputWidget) return;

            // run exactly the binding the client triggered, with the validated world hit
            ActionRunner.clickWidget(player, lvl, def, snap, hit, pkt.clickType,
                hitOk ? pkt.hit : null);
        });
    }
}
