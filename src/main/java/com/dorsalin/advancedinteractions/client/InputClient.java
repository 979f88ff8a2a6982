/*
 * Turns clicks and wheel scrolls on panel input widgets into new values sent to the server as
 * C2S_InputSet packets. Both entry points rebuild a HologramDef from the hologram's meta and a
 * placeholder context, then read the widget's current value through PanelRenderer. A click flips a
 * toggle, maps the horizontal click fraction onto a slider's range, cycles or lists dropdown
 * options, or opens EntryScreen for typed entry. Scrolling steps slider and number values within
 * their bounds, keeping the last sent value in shared static fields so quick wheel notches build
 * on each other.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_InputSet;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelRenderer;
import com.dorsalin.advancedinteractions.util.TextFmt;

import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of {@link InputWidget}s. {@link #click} dispatches per widget type — toggle flips, slider
 * sets from the click fraction, dropdown opens an option screen, number/text open an entry screen — and
 * {@link #scroll} nudges a slider/number input. New values are sent to the server ({@link C2S_InputSet}).
 */
public final class InputClient {
    private InputClient() {}

    /** A click on an input widget. {@code shift} skips the dropdown popup and cycles options in place. */
    public static void click(Minecraft mc, ClientHologram holo, InputWidget in, double fx, boolean shift) {
        // The def is rebuilt on every call and holds only the id and a copy of the client's meta,
        // which is what placeholder resolution and the value lookup see.
        HologramDef def = hologram(mc, holo);
        Placeholders.PHContext ph = ph(mc, def);
        String cur = PanelRenderer.inputValue(def, in, ph);
        switch (in.type()) {
            // Any value other than a case-insensitive "true", including null, counts as off, so
            // the toggle then sends "true".
            case TOGGLE -> send(holo, in, Boolean.toString(!"true".equalsIgnoreCase(cur)));
            case SLIDER -> {
                // Unparseable bounds fall back to 0 and 100; for example, with min 10, max 20 and
                // fx 0.37 the slider sends 10 + 10 * 0.37 = 13.7, formatted as "13.70".
                double lo = num(Placeholders.apply(in.min(), ph), 0);
                double hi = num(Placeholders.apply(in.max(), ph), 100);
                send(holo, in, fmt(lo + (hi - lo) * fx));
            }
            case DROPDOWN -> {
                List<String> opts = in.optionList();
                if (opts.isEmpty()) break;
                if (shift) {
                    int i = 0;
                    // The last case-insensitive match wins, and with no match i stays 0, so the
                    // option at index 1 is sent (or the only option). With three options and the
                    // current value at index 2, (2 + 1) % 3 wraps to index 0.
                    for (int k = 0; k < opts.size(); k++) if (opts.get(k).equalsIgnoreCase(cur)) i = k;
                    send(holo, in, opts.get((i + 1) % opts.size()));
                } else mc.m_91152_(new EntryScreen(holo, in, cur, opts, ph));
            }
            // A null option list puts the screen into text-field mode.
            case NUMBER, TEXT -> mc.m_91152_(new EntryScreen(holo, in, cur, null, ph));
            default -> {} // other types do nothing on click
        }
    }

    // Scroll accumulates locally so rapid wheel notches build on the last sent value instead of re-reading
    // a stale one: keyed to the widget, valid for 800 ms.
    private static String scrollKey;
    private static double scrollValue;
    private static long scrollAt;

    /** Scroll adjust for slider/number inputs; true = consumed. */
    public static boolean scroll(Minecraft mc, ClientHologram holo, InputWidget in, double delta) {
        // Returning false leaves the scroll unconsumed, so other handlers can use it.
        if (delta == 0 || (in.type() != InputWidget.Type.SLIDER && in.type() != InputWidget.Type.NUMBER)) return false;
        HologramDef def = hologram(mc, holo);
        Placeholders.PHContext ph = ph(mc, def);
        double lo = num(Placeholders.apply(in.min(), ph), 0);
        // A number input with no parseable max has no practical upper bound, while a slider falls
        // back to lo + 64.
        double hi = num(Placeholders.apply(in.max(), ph),
                in.type() == InputWidget.Type.NUMBER ? Double.MAX_VALUE : lo + 64);
        String key = holo.id() + "|" + in.id();
        long now = Util.m_137550_();
        // On the same widget within 800 ms, the last sent value is reused because the hologram's
        // meta may not yet show it; otherwise the current value is read, falling back to lo.
        double cur = key.equals(scrollKey) && now - scrollAt < 800 ? scrollValue
                : num(PanelRenderer.inputValue(def, in, ph), lo);
        double step = in.step() > 0 ? in.step() : 1.0;
        // Only the sign of delta counts, so each notch moves one step before clamping; for
        // example, cur 98, step 5 and max 100 gives 100.
        double next = Math.max(lo, Math.min(hi, cur + Math.signum(delta) * step));
        if (Math.abs(next - cur) < 1.0e-9) return true; // at the bound: eat the scroll, send nothing
        scrollKey = key;
        scrollValue = next;
        scrollAt = now;
        send(holo, in, fmt(next));
        return true;
    }

    static void send(ClientHologram holo, InputWidget in, String value) {
        // A null value is sent as an empty string.
        NetworkHandler.sendToServer(new C2S_InputSet(holo.id(), in.id(), value == null ? "" : value));
    }

    private static HologramDef hologram(Minecraft mc, ClientHologram holo) {
        HologramDef def = new HologramDef();
        def.id = holo.id();
        if (holo.meta() != null) def.meta.putAll(holo.meta());
        return def;
    }

    private static Placeholders.PHContext ph(Minecraft mc, HologramDef def) {
        return new Placeholders.PHContext(mc.f_91073_, mc.f_91074_, def);
    }

    private static double num(String s, double def) {
        // Commas are stripped so "1,000" parses as 1000, and any exception, including one from a
        // null input, yields the default.
        try { return Double.parseDouble(s.replace(",", "").trim()); } catch (Exception e) { return def; }
    }

    private static String fmt(double d) {
        // Whole numbers print without a decimal point and others print with two decimals: 2.0
        // gives "2" and 2.456 gives "2.46".
        return d == Math.rint(d) ? Long.toString((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }

    /** One ESC-dismissible prompt: number/text (with +/- steps), and the dropdown's option list. */
    private static final class EntryScreen extends Screen {
        private final ClientHologram holo;
        private final InputWidget in;
        private final String initial;
        private final List<String> options; // non-null = option list (no text field)
        private final Placeholders.PHContext ph;
        private EditBox box;

        EntryScreen(ClientHologram holo, InputWidget in, String initial,
                    List<String> options, Placeholders.PHContext ph) {
            super(Component.m_237113_(in.label().isBlank() ? in.name() : TextFmt.mc(in.label())));
            this.holo = holo;
            this.in = in;
            // Normalizing to "" keeps null out of the text box and out of the "> " marker
            // comparison.
            this.initial = initial == null ? "" : initial;
            this.options = options;
            this.ph = ph;
        }

        @Override
        protected void m_7856_() {
            int cx = f_96543_ / 2, y = f_96544_ / 2 - 20;
            if (options != null) {
                int rows = options.size();
                // Rows are 22 pixels apart, and starting rows * 11 above the middle centres the
                // whole list vertically.
                int top = f_96544_ / 2 - rows * 11;
                for (int i = 0; i < rows; i++) {
                    String o = options.get(i);
                    // Each option button sends its own option and closes the screen, and the
                    // current value is prefixed with "> ".
                    m_142416_(Button.m_253074_(
                            Component.m_237113_((o.equalsIgnoreCase(initial) ? "> " : "") + o),
                            b -> { send(holo, in, o); m_7379_(); })
                            .m_252987_(cx - 80, top + i * 22, 160, 20).m_253136_());
                }
                // Returning here leaves box null, which the key handler and render method use to
                // tell list mode from field mode.
                return;
            }
            boolean number = in.type() == InputWidget.Type.NUMBER;
            box = new EditBox(f_96547_, cx - 60, y, 120, 20, Component.m_237113_("value"));
            box.m_94199_(number ? 24 : in.maxLength());
            box.m_94144_(initial);
            // The filter also admits partial entries such as "-" or "3.", so submit can send text
            // that is not a complete number.
            if (number) box.m_94153_(s -> s.matches("-?[0-9]*[.,]?[0-9]*"));
            m_142416_(box);
            m_264313_(box);
            if (number) {
                m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> step(-1))
                        .m_252987_(cx - 84, y, 20, 20).m_253136_());
                m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> step(1))
                        .m_252987_(cx + 64, y, 20, 20).m_253136_());
            }
            m_142416_(Button.m_253074_(Component.m_237113_("OK"), b -> submit())
                    .m_252987_(cx - 62, y + 26, 60, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> m_7379_())
                    .m_252987_(cx + 2, y + 26, 60, 20).m_253136_());
        }

        private void step(int dir) {
            double st = in.step() > 0 ? in.step() : 1.0;
            // The typed text, or 0 if it fails to parse, moves one step and is clamped to min and
            // max, which default to the full double range, before it is written back formatted.
            double v = num(box.m_94155_(), 0) + dir * st;
            double lo = num(Placeholders.apply(in.min(), ph), -Double.MAX_VALUE);
            double hi = num(Placeholders.apply(in.max(), ph), Double.MAX_VALUE);
            box.m_94144_(fmt(Math.max(lo, Math.min(hi, v))));
        }

        private void submit() {
            // The text is sent exactly as typed, with no clamping or formatting.
            send(holo, in, box.m_94155_());
            m_7379_();
        }

        @Override
        public boolean m_7933_(int key, int scan, int mods) {
            // Enter submits only in text-field mode; in list mode keys fall through to the default
            // handling.
            if (box != null && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) { submit(); return true; }
            return super.m_7933_(key, scan, mods);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            Gfx.begin(g);
            m_280273_(g);
            // The title sits above the option list or above the entry field, depending on the
            // mode.
            int top = options != null ? f_96544_ / 2 - options.size() * 11 - 16 : f_96544_ / 2 - 36;
            Gfx.centered(f_96547_, f_96539_, f_96543_ / 2, top, 0xFFFFFF);
            // Only number entry shows the resolved min and max as a range line.
            if (box != null && in.type() == InputWidget.Type.NUMBER) {
                String range = "Range: " + Placeholders.apply(in.min(), ph) + " - "
                        + Placeholders.apply(in.max(), ph);
                Gfx.centered(f_96547_, range, f_96543_ / 2, f_96544_ / 2 + 32, 0xA0A0A0);
            }
            super.m_88315_(g, mx, my, pt);
        }

        @Override
        public boolean m_7043_() { return false; }
    }
}
