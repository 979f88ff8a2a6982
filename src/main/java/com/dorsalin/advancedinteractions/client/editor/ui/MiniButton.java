/*
 * Draws a small clickable label whose fill and outline depend on its style, hover, enabled and
 * selected state, and runs a callback on left or right click. The label, enabled and selected
 * states are suppliers read on every render and click, so the button tracks changing model state
 * without being rebuilt. Builder methods return the button so they can be chained after
 * construction.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * A small themed button. Left click fires onClick; right click, when wired, fires
 * onRightClick. The selected supplier highlights NORMAL buttons.
 */
public class MiniButton extends Ui {
    public enum Style { NORMAL, ACCENT, DANGER, GHOST }

    /**
     * Read each time it is drawn or measured, so the text can change without rebuilding the
     * button.
     */
    private final java.util.function.Supplier<String> label;
    private final Runnable onClick;
    private Runnable onRightClick;
    private Style style = Style.NORMAL;
    private String tooltip;
    private java.util.function.BooleanSupplier enabled = () -> true;
    private java.util.function.BooleanSupplier selected = () -> false;

    public MiniButton(String label, Runnable onClick) {
        this(() -> label, onClick);
    }

    public MiniButton(java.util.function.Supplier<String> label, Runnable onClick) {
        this.label = label;
        this.onClick = onClick;
    }

    public MiniButton style(Style s) {
        this.style = s;
        return this;
    }

    public MiniButton tooltip(String t) {
        this.tooltip = t;
        return this;
    }

    public MiniButton enabled(java.util.function.BooleanSupplier e) {
        this.enabled = e;
        return this;
    }

    public MiniButton selected(java.util.function.BooleanSupplier s) {
        this.selected = s;
        return this;
    }

    public MiniButton onRightClick(Runnable r) {
        this.onRightClick = r;
        return this;
    }

    public int preferredWidth() {
        // Text width plus 5 pixels of padding per side.
        return font().m_92895_(label.get()) + 10;
    }

    @Override
    public void render(PoseStack p, int mx, int my, float pt) {
        // A disabled button still gets its style's fill but never shows hover and draws its label
        // muted.
        boolean on = enabled.getAsBoolean();
        boolean hover = on && contains(mx, my);
        boolean sel = selected.getAsBoolean();
        // Only NORMAL reacts to selected; GHOST yields 0, meaning no fill unless hovered.
        int bg = switch (style) {
            case ACCENT -> hover ? Theme.ACCENT_HOVER : Theme.ACCENT;
            case DANGER -> hover ? Theme.DANGER_HOVER : Theme.DANGER;
            case GHOST -> hover ? Theme.HOVER : 0;
            default -> sel ? Theme.ACCENT
                    : hover ? Theme.BUTTON_HOVER : Theme.BUTTON;
        };
        if (bg != 0) rect(p, x, y, w, h, bg);
        // An unselected NORMAL button gets a border; the accent fill marks selection instead.
        if (style == Style.NORMAL && !sel) outline(p, x, y, w, h, Theme.BORDER);
        // Leaves 2 pixels on each side for the label.
        String s = fit(label.get(), w - 4);
        textCentered(p, s, x + w / 2, y + (h - 8) / 2,
                on ? Theme.TEXT : Theme.MUTED);
        // The tooltip is handed to the host only while hovered and when a host is active.
        if (hover && tooltip != null && UiHost.current() != null) {
            UiHost.current().tooltip(tooltip);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Disabled buttons return false so the click can reach whatever lies beneath.
        if (!contains(mx, my) || !enabled.getAsBoolean()) return false;
        // Right click needs onRightClick set; any other button, or right click without it, yields
        // null and the event is not consumed.
        Runnable r = (button == 1 && onRightClick != null) ? onRightClick
                : button == 0 ? onClick : null;
        if (r == null) return false;
        // A sound plays before the action runs, and only when an action exists.
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119755_(
                        net.minecraft.sounds.SoundEvents.f_12490_.m_203334_(), 1F, 0.25F));
        r.run();
        return true;
    }
}
