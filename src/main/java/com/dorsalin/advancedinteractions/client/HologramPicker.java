package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_HologramClick;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Picks the hologram and panel element the crosshair is on. Panels are flat quads, so picking is a
 * ray/plane test against each panel's cached world basis. A ray that misses every element but still hits
 * the panel gives a panel-level hit when the panel has a click action. Nearest hit wins; {@link #activate}
 * fires the hit element's action or the panel's action.
 */
public final class HologramPicker {
    /**
     * Not instantiable; all picking state is static.
     */
    private HologramPicker() {}

    /** A panel hit down to an element. {@code button} is null for a plain on-panel (non-element) hit. */
    public record Hit(ClientHologram holo, PanelClickCache.ButtonRect button, double distance, double fx) {
        /** Hit with the default horizontal fraction (0.5). */
        public Hit(ClientHologram holo, PanelClickCache.ButtonRect button, double distance) {
            this(holo, button, distance, 0.5);
        }
    }

    /** Nearest hit under the crosshair, or null. */
    public static Hit pick(Minecraft mc) { return pick(mc, false); }

    /**
     * @param hover true when this is a hover pick — only then do {@code hoverOnly} widgets become
     *              pickable, so clicks never act on them.
     */
    public static Hit pick(Minecraft mc, boolean hover) {
        // No hit without both of these fields set.
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return null;
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 dir = mc.f_91074_.m_20252_(1.0F).m_82541_();
        // Compared with each probe's frame below to tell whether the panel's cached basis is still
        // current.
        long frame = mc.f_91073_.m_46467_();

        Hit best = null;
        for (ClientHologram h : HologramClientManager.visibleNow(HologramClientManager.GLOBAL_RENDER_CAP_SQ)) {
            double reach = clickReach(h);
            boolean hasPanelAction = hasPanelAction(h);
            // A panel with a click action and a click box is picked through that box.
            boolean useBox = hasPanelAction
                    && (h.boxWidth() > 0 || h.boxHeight() > 0);

            Hit candidate = null;
            PanelClickCache.Probe probe = PanelClickCache.get(h.id());
            // A probe more than 3 frames away from the current frame is ignored, so a panel not
            // drawn recently cannot be picked.
            if (probe != null && Math.abs(probe.frame - frame) <= 3) {
                Vec3 n = probe.u.m_82537_(probe.v).m_82541_();   // outward face normal
                double denom = dir.m_82526_(n);
                // Near zero means the ray runs parallel to the panel plane. Skipping avoids
                // dividing by almost nothing.
                if (Math.abs(denom) >= 1.0e-6) {
                    // Double-sided: either face can be hit.
                    double t = probe.origin.m_82546_(eye).m_82526_(n) / denom;
                    double uLen2 = probe.u.m_82556_();
                    double vLen2 = probe.v.m_82556_();
                    // t < 0 is behind the eye. The length checks guard the divisions on the next
                    // two lines against a degenerate basis.
                    if (t >= 0.0 && t <= reach && uLen2 >= 1.0e-8 && vLen2 >= 1.0e-8) {
                        Vec3 w = eye.m_82549_(dir.m_82490_(t)).m_82546_(probe.origin);
                        // Dividing by |u|² gives the coordinate in units of u. For example, a
                        // 0.5-block offset along a u of length 0.02 is 25 units, or 23 with a pad
                        // of 2, so element rects start at 0.
                        double lx = w.m_82526_(probe.u) / uLen2 - probe.pad;   // back to element-local units
                        double ly = w.m_82526_(probe.v) / vLen2 - probe.pad;
                        // Elements: topmost first; hover-only elements count only for hover picks.
                        List<PanelClickCache.ButtonRect> rects = PanelClickCache.buttons(h.id());
                        // Rects later in the list are on top, so scan from the end and stop at the
                        // first match.
                        for (int i = rects.size() - 1; i >= 0; i--) {
                            if ((hover || !rects.get(i).hoverOnly()) && rects.get(i).contains(lx, ly, 1.0)) {
                                candidate = new Hit(h, rects.get(i), t, rects.get(i).fractionX(lx, ly));
                                break;
                            }
                        }
                        // Panel-level: anywhere within the panel bounds plus a one-unit margin.
                        boolean onPanel = !(lx < -1.0 - probe.pad)
                                && !(ly < -1.0 - probe.pad)
                                && !(lx > probe.pxW + probe.pad + 1.0)
                                && !(ly > probe.pxH + probe.pad + 1.0);
                        if (candidate == null && onPanel && hasPanelAction && !useBox) {
                            candidate = new Hit(h, null, t);
                        }
                    }
                }
            }
            // No element hit: fall back to the hologram's click box.
            if (candidate == null && useBox) {
                Vec3 pos = h.resolvePos(mc);
                AABB box = h.clickBoundsAt(pos);
                // f is a fraction of the reach-long segment, so f * reach is a distance in blocks,
                // comparable with t. NaN means the box is missed.
                double f = HologramClientManager.intersectSegmentAABB(eye, eye.m_82549_(dir.m_82490_(reach)), box);
                if (!Double.isNaN(f)) candidate = new Hit(h, null, f * reach);
            }
            // Strict < keeps the earlier hologram on equal distances.
            if (candidate != null && (best == null || candidate.distance() < best.distance())) best = candidate;
        }
        return best;
    }

    /**
     * The visible hologram whose panel the crosshair is on at any point (within 64 blocks), ignoring
     * elements and click boxes.
     */
    public static UUID pickAny(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return null;
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 dir = mc.f_91074_.m_20252_(1.0F).m_82541_();
        long frame = mc.f_91073_.m_46467_();
        UUID best = null;
        double bestT = Double.MAX_VALUE;
        for (ClientHologram h : HologramClientManager.visibleNow(HologramClientManager.GLOBAL_RENDER_CAP_SQ)) {
            PanelClickCache.Probe probe = PanelClickCache.get(h.id());
            if (probe == null || Math.abs(probe.frame - frame) > 3) continue;
            Vec3 n = probe.u.m_82537_(probe.v).m_82541_();
            double denom = dir.m_82526_(n);
            if (Math.abs(denom) < 1.0e-6) continue;
            double t = probe.origin.m_82546_(eye).m_82526_(n) / denom;
            // Skips planes behind the eye, beyond 64 blocks, or no nearer than the current best.
            if (t < 0 || t > 64.0 || t >= bestT) continue;
            Vec3 w = eye.m_82549_(dir.m_82490_(t)).m_82546_(probe.origin);
            // Here the pad is not subtracted, so the accepted area 0..pxW+2·pad is the padded
            // panel without pick's one-unit margin.
            double lx = w.m_82526_(probe.u) / probe.u.m_82556_();
            double ly = w.m_82526_(probe.v) / probe.v.m_82556_();
            if (lx < 0 || ly < 0 || lx > probe.pxW + probe.pad * 2 || ly > probe.pxH + probe.pad * 2) continue;
            best = h.id();
            bestT = t;
        }
        return best;
    }

    /** Max click reach (blocks): the panel's click.range override (at least 1), else 6. */
    public static double clickReach(ClientHologram h) {
        // For example, "0.5" gives 1.0 and "abc" gives 6.0.
        String s = h.meta() == null ? null : h.meta().get("click.range");
        if (s != null) {
            try { return Math.max(1.0, Double.parseDouble(s)); } catch (NumberFormatException e) { return 6.0; }
        }
        return 6.0;
    }

    /** True if the hologram declares a panel-level action ({@code click.action} meta). */
    private static boolean hasPanelAction(ClientHologram h) {
        if (h.meta() == null) return false;
        String a = h.meta().get("click.action");
        return a != null && !a.isBlank();
    }

    /** Keybind activation — SHIFT while sneaking, else PRIMARY. */
    public static boolean activate(Minecraft mc) {
        // With no player, shift is false and PRIMARY is used.
        boolean shift = mc.f_91074_ != null && mc.f_91074_.m_6144_();
        return activate(mc, shift ? ClickSettings.Type.SHIFT : ClickSettings.Type.PRIMARY);
    }

    /** Per-button last-click time for the cooldown gate (client-side anti-spam). */
    private static final Map<String, Long> LAST_CLICK_MS = new HashMap<>();

    /** Fire the hit element's action (else the panel's action). False when the click was not handled. */
    public static boolean activate(Minecraft mc, ClickSettings.Type type) {
        // A non-hover pick, so hover-only elements never receive clicks.
        Hit hit = pick(mc);
        if (hit == null) return false;
        if (hit.button() == null) {
            // Plain panel hit: a left click passes through; other clicks fire the panel's click action.
            if (type == ClickSettings.Type.LEFT) return false;
            // A null button only comes from a panel-level hit, and both such paths require
            // hasPanelAction, so meta and a non-blank action are present here.
            String action = hit.holo().meta().get("click.action");
            // "__panel__" stands in as the widget id for panel-level clicks.
            NetworkHandler.sendToServer(new C2S_HologramClick(hit.holo().id(), action, "", "__panel__", type));
            return true;
        }
        PanelWidget pw = widgetFor(hit.holo(), hit.button().widgetId());
        ClickSettings cs =
                pw != null && pw.interaction() != null ? pw.interaction()
                        : new ClickSettings();

        // A left click only counts when the element declares a left action.
        if (type == ClickSettings.Type.LEFT
                && cs.leftAction.isBlank()) return false;
        // Disabled elements refuse the click with a denial message and the error sound.
        if (hit.button().disabled()) {
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "That's not available right now.").m_130940_(ChatFormatting.RED), true);
            playSound(mc, cs.errorSound, cs.soundVolume, 1.0F);
            return true;
        }
        // Input widgets handle their own (non-left) clicks.
        if (pw instanceof InputWidget in) {
            if (type == ClickSettings.Type.LEFT) return false;
            InputClient.click(mc, hit.holo(), in, hit.fx(), type == ClickSettings.Type.SHIFT);
            if (cs.pressAnimation) PanelClickCache.press(hit.holo().id(), in.id());
            return true;
        }
        // Cooldown gate (client-side anti-spam): clicks inside the window show the remaining time instead.
        String key = hit.holo().id() + "|" + hit.button().widgetId();
        long now = Util.m_137550_();
        // Global cooldowns skip this local gate, but the timestamp below is still recorded.
        if (cs.cooldownTicks > 0 && !cs.cooldownGlobal) {
            Long last = LAST_CLICK_MS.get(key);
            // Ticks are counted as 50 ms. For example, 40 ticks with the last click 500 ms ago
            // leaves 1500 ms, shown as "Wait 1.5s".
            long left = last == null ? 0 : last + cs.cooldownTicks * 50L - now;
            if (left > 0) {
                mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                        Locale.ROOT, "Wait %.1fs before using this again.", left / 1000.0))
                        .m_130940_(ChatFormatting.RED), true);
                return true;
            }
        }
        // Only clicks that pass the gate reach this point, so refused clicks never extend the
        // window.
        LAST_CLICK_MS.put(key, now);
        String action = hit.button().actionId();
        // A null actionId falls back to the widget's primary action, or "" when the widget is not
        // found.
        if (action == null) action = pw == null ? ""
                : ClickSettings.primaryAction(pw);
        // World point where the pick ray hit, at distance t along the eye ray.
        Vec3 at = mc.f_91074_.m_146892_().m_82549_(mc.f_91074_.m_20252_(1.0F).m_82541_().m_82490_(hit.distance()));
        NetworkHandler.sendToServer(new C2S_HologramClick(hit.holo().id(), action, "", hit.button().widgetId(),
                type, at));
        feedback(mc, hit, cs);
        return true;
    }

    /** Press animation and sound for a confirmed click. */
    private static void feedback(Minecraft mc, Hit hit,
            ClickSettings cs) {
        if (cs.pressAnimation) PanelClickCache.press(hit.holo().id(), hit.button().widgetId());
        playSound(mc, cs.soundId(), cs.soundVolume, cs.soundPitch);
    }

    private static void playSound(Minecraft mc, String soundId, float volume, float pitch) {
        // An id that is blank or does not resolve to a registered sound plays nothing.
        if (soundId == null || soundId.isBlank()) return;
        ResourceLocation rl =
                ResourceLocation.m_135820_(soundId);
        SoundEvent sound = rl == null ? null
                : BuiltInRegistries.f_256894_.m_7745_(rl);
        if (sound != null)
            mc.m_91106_().m_120367_(SimpleSoundInstance
                    .m_119755_(sound, pitch, volume));
    }

    /** The hologram's widget with the given id, or null. */
    public static PanelWidget widgetFor(ClientHologram h, String widgetId) {
        if (widgetId == null) return null;
        // With duplicate ids, the first widget wins.
        for (PanelWidget w : h.widgets()) if (widgetId.equals(w.id())) return w;
        return null;
    }

    /** Last hovered element key, for the hover sound. */
    private static String lastHoverKey = null;

    /** The hovered element's tooltip text and its hologram (or null). */
    private static ClientHologram tooltipHolo = null;
    private static String tooltip = null;

    /**
     * Marks the element under the crosshair as hovered, records its declared tooltip (see
     * {@link #hoveredTooltip()}) and plays the hover sound when a new element comes under the crosshair.
     */
    public static void updateHover(Minecraft mc) {
        // Cleared on every call so the tooltip only reflects the current pick.
        tooltip = null;
        tooltipHolo = null;
        if (mc == null || mc.f_91080_ != null) {
            PanelClickCache.setHover(null, null);
            // Resetting the key lets the hover sound play again for the same element once hovering
            // resumes.
            lastHoverKey = null;
            return;
        }
        // A hover pick, so hover-only elements can still show tooltips.
        Hit hit = pick(mc, true);
        if (hit != null && hit.button() != null) {
            PanelClickCache.setHover(hit.holo().id(), hit.button().widgetId());
            PanelWidget w = widgetFor(hit.holo(), hit.button().widgetId());
            ClickSettings cs = w == null ? null : w.interaction();
            if (cs != null && !cs.tooltip.isBlank()) {
                tooltip = cs.tooltip;
                tooltipHolo = hit.holo();
            }
            // Hover announce: once per new element under the crosshair; not for hover-only or disabled
            // elements, at low volume.
            String key = hit.holo().id() + "|" + hit.button().widgetId();
            if (!key.equals(lastHoverKey)) {
                // The key is recorded even when the sound is suppressed, so moving off a disabled
                // element and back stays silent.
                lastHoverKey = key;
                if (cs != null && !hit.button().hoverOnly() && !hit.button().disabled()) {
                    // For example, a click volume of 1.0 gives 0.6 here.
                    playSound(mc, cs.hoverSound, cs.soundVolume * 0.6F, 1.2F);
                }
            }
        } else {
            PanelClickCache.setHover(null, null);
            lastHoverKey = null;
        }
    }

    public static String hoveredTooltip() { return tooltip; }

    /** The holo whose element {@link #hoveredTooltip} belongs to. */
    public static ClientHologram hoveredTooltipHolo() { return tooltipHolo; }
}
