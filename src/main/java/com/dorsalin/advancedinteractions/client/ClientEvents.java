/*
 * Routes client ticks, keys, mouse clicks, scrolls and HUD drawing to the hologram picker, the
 * editor and input widgets. Each handler returns early unless a player and a level exist; key,
 * click and scroll handlers also stop while f_91080_ is set. The editor's pick mode takes mouse
 * clicks before any hologram activation. onOverlay renders the hovered hologram's tooltip after
 * placeholder resolution.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.client.editor.EditorClient;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.util.TextFmt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ClientEvents {

    private static final boolean DEBUG_HITS = false;

    public static void onClientTick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        EditorClient.tickPick();

        // Drain queued presses; the keys are handled in onKey.
        while (ClientKeybinds.EDITOR.m_90859_()) { }
        while (ClientKeybinds.INTERACT.m_90859_()) { }
    }

    public static void onKey(int keyCode, int scanCode, int action) {
        // Only presses count; repeats and releases are ignored.
        if (action != GLFW.GLFW_PRESS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91080_ != null) return;

        if (ClientKeybinds.INTERACT.m_90832_(keyCode, scanCode))
            HologramPicker.activate(mc);
        if (ClientKeybinds.EDITOR.m_90832_(keyCode, scanCode))
            EditorClient.onEditorKey();
    }

    public static void onOverlay(GuiGraphics g) {
        String raw = HologramPicker.hoveredTooltip();
        ClientHologram holo = HologramPicker.hoveredTooltipHolo();
        Minecraft mc = Minecraft.m_91087_();
        if (raw == null || holo == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.f_92062_) return;

        // A temporary definition carries the hovered hologram's id and meta, so its placeholders
        // resolve as they would for that hologram.
        HologramDef d = new HologramDef();
        d.id = holo.id();
        if (holo.meta() != null) d.meta.putAll(holo.meta());
        String text = Placeholders.apply(raw, new Placeholders.PHContext(mc.f_91073_, mc.f_91074_, d));

        // A literal backslash-n also splits lines, so "a\\nb" becomes two lines.
        String[] rawLines = text.replace("\\n", "\n").split("\n");
        Component[] lines = new Component[rawLines.length];
        for (int i = 0; i < rawLines.length; i++) lines[i] = TextFmt.component(rawLines[i]);

        Font font = mc.f_91062_;
        int w = 0;
        for (Component l : lines) w = Math.max(w, font.m_92852_(l));
        // Each line takes the font height plus a 1-pixel gap, minus the last gap; with a 9-pixel
        // font and two lines, h = 2 * 10 - 1 = 19.
        int h = lines.length * (font.f_92710_ + 1) - 1;
        int x = (mc.m_91268_().m_85445_() - w) / 2;
        int y = mc.m_91268_().m_85446_() / 2 + 12; // just below the crosshair

        // The box is padded 4 pixels left and right and 3 above and below; the next fill draws a
        // 1-pixel accent strip along its top.
        g.m_280509_(x - 4, y - 3, x + w + 4, y + h + 3, 0xD0100010);
        g.m_280509_(x - 4, y - 3, x + w + 4, y - 2, 0xFF5000A0);
        for (int i = 0; i < lines.length; i++) {
            // Each line is centred within the width of the widest line.
            g.m_280614_(font, lines[i], x + (w - font.m_92852_(lines[i])) / 2, y + i * (font.f_92710_ + 1), 0xFFFFFFFF, true);
        }
    }

    public static boolean onScroll(double delta) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        if (mc.f_91080_ != null) return false;
        HologramPicker.Hit hit = HologramPicker.pick(mc);
        // A hit with no button, or a disabled button, leaves the scroll unhandled.
        if (hit == null || hit.button() == null || hit.button().disabled()) return false;
        PanelWidget w = HologramPicker.widgetFor(hit.holo(), hit.button().widgetId());
        // The scroll counts as handled only when the widget is an InputWidget and
        // InputClient.scroll consumes the delta.
        if (w instanceof InputWidget in && InputClient.scroll(mc, hit.holo(), in, delta)) return true;
        return false;
    }

    public static void onLogout() {
        ClientImages.clear();
    }

    public static boolean onMouse(int button, int action) {
        if (action != GLFW.GLFW_PRESS) return false;
        boolean left = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        if (!left && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return false;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        if (mc.f_91080_ != null) return false;

        // In pick mode, both left and right clicks go to the editor and are reported as handled.
        if (EditorClient.picking()) {
            EditorClient.onPickClick(left);
            return true;
        }

        // Left clicks activate with the LEFT click type; right clicks use the default activate
        // overload.
        return left ? HologramPicker.activate(mc, ClickSettings.Type.LEFT)
                    : HologramPicker.activate(mc);
    }
}
