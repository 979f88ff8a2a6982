package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.util.ConditionEval;
import com.dorsalin.advancedinteractions.util.PermUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Widget-level interaction rules + per-viewer widget visibility overrides.
 *
 * <h2>Interaction rules</h2>
 * Resolution order for "may this player click this widget right now?":
 * <ol>
 *   <li>If the widget has a non-blank {@code disabledIf} expression and it
 *       evaluates true → disabled (still visible).</li>
 *   <li>If any use-rule field set and the player/condition fails → walk the
 *       {@link ClickSettings.Unusable} policy: {@link ClickSettings.Unusable#DISABLE}
 *       keeps widget visible but greyed; {@link ClickSettings.Unusable#HIDE}
 *       drops it from the rendered list entirely.</li>
 * </ol>
 *
 * <h2>Visibility overrides</h2>
 * A per-viewer map {@code "holoId|widgetId"} → bool lets scripts toggle a single
 * widget's visibility without editing the hologram. Stored in-memory, server-side.
 */
public final class WidgetRules {
    private WidgetRules() {}

    /**
     * Can {@code p} use this widget on this hologram? Wraps perm/op + condition.
     * {@code lvl} is passed through to the condition evaluator.
     */
    public static boolean canUse(ServerPlayer p, HologramDef def, PanelWidget w, Level lvl) {
        ClickSettings c = w.interaction();
        // A widget with no rule is usable even when p is null.
        if (c == null || !c.hasUseRule()) return true;  // no rule set = open to all
        if (p == null) return false;

        // A blank usePerm together with a negative useOp means no permission requirement.
        // Otherwise a blank perm is passed as null so that only useOp is checked.
        boolean perm = (c.usePerm.isBlank() && c.useOp < 0)
            || PermUtil.check(p,
                c.usePerm.isBlank() ? null : c.usePerm,
                c.useOp);
        if (!perm) return false;
        // The condition is evaluated only after the permission check passes.
        return ConditionEval.test(c.useCondition, def, p, lvl);
    }

    /**
     * Disabled when {@code disabledIf} holds, or when {@code unusable=DISABLE}
     * and the use rule fails. {@code unusable=HIDE} is covered by
     * {@link #hiddenAsUnusable}.
     */
    public static boolean isDisabled(ServerPlayer p, HologramDef def, PanelWidget w, Level lvl) {
        ClickSettings c = w.interaction();
        if (c == null) return false;
        // disabledIf is checked first and wins even when the use rule passes. p may be null on
        // this path.
        if (!c.disabledIf.isBlank() && ConditionEval.test(c.disabledIf, def, p, lvl)) return true;
        // HIDE widgets are never reported as disabled here; hiddenAsUnusable handles them.
        return c.unusable == ClickSettings.Unusable.DISABLE && !canUse(p, def, w, lvl);
    }

    /**
     * True when a clickable widget has a use rule with {@code unusable=HIDE}
     * and the viewer can't use it right now.
     */
    public static boolean hiddenAsUnusable(ServerPlayer p, HologramDef def, PanelWidget w, Level lvl) {
        ClickSettings c = w.interaction();
        // Widgets that cannot be clicked are never hidden by this rule.
        return c != null && c.hasUseRule()
            && c.unusable == ClickSettings.Unusable.HIDE
            && ClickSettings.isClickable(w)
            && !canUse(p, def, w, lvl);
    }

    // ---- Per-viewer visibility overrides ----

    private record VisibilityOverride(boolean visible, long untilMs) {}

    /** viewerUuid → "holoId|widgetId" → override (latest wins). */
    private static final Map<UUID, Map<String, VisibilityOverride>> OVERRIDES = new ConcurrentHashMap<>();

    /**
     * Set visibility of {@code widgetId} on their view of {@code def}. {@code
     * seconds > 0} expires the override; {@code <= 0} leaves it sticky.
     */
    public static void setVisible(ServerPlayer p, HologramDef def,
                                  String widgetId, boolean visible, double seconds) {
        // Fractional seconds work, so 2.5 gives 2500 ms. Long.MAX_VALUE marks a sticky override,
        // and hasTimedOverrides depends on that value.
        long until = seconds > 0 ? System.currentTimeMillis() + (long)(seconds * 1000L) : Long.MAX_VALUE;
        OVERRIDES.computeIfAbsent(p.m_20148_(), k -> new ConcurrentHashMap<>())
            .put(def.id + "|" + widgetId, new VisibilityOverride(visible, until));
    }

    /** Visibility after applying overrides + {@code startHidden} default. */
    public static boolean visibleByToggle(ServerPlayer p, HologramDef def, PanelWidget w) {
        Map<String, VisibilityOverride> m = p == null ? null : OVERRIDES.get(p.m_20148_());
        VisibilityOverride o = m == null ? null : m.get(def.id + "|" + w.id());
        if (o != null) {
            // The bound is inclusive. An expired override is removed lazily on read, and the
            // default then applies.
            if (System.currentTimeMillis() <= o.untilMs()) return o.visible();
            m.remove(def.id + "|" + w.id());
        }
        return !w.startHidden();
    }

    /**
     * True if the player holds at least one override that can expire on its own.
     */
    public static boolean hasTimedOverrides(UUID player) {
        Map<String, VisibilityOverride> m = OVERRIDES.get(player);
        if (m == null) return false;
        // Sticky overrides never expire, so they do not count here.
        for (VisibilityOverride o : m.values()) if (o.untilMs() != Long.MAX_VALUE) return true;
        return false;
    }

    /**
     * Drop a player's per-widget visibility overrides.
     */
    public static void clearPlayer(UUID player) {
        OVERRIDES.remove(player);
    }

    /**
     * Resolve the effective click range for a hologram: its own {@code clickRange}
     * if &gt; 0, else the configured default reach, clamped to the configured maximum.
     */
    public static double clickRange(HologramDef def) {
        double r = def.clickRange > 0 ? def.clickRange : AIConfig.clickReach();
        // The maximum caps explicit ranges too, for example a clickRange of 20 with a maximum of
        // 12 gives 12. A clickRange of 0 or less falls back to the default reach.
        return Math.min(r, AIConfig.clickReachMax());
    }
}
