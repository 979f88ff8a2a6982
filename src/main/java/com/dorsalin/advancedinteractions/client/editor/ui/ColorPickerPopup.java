package com.dorsalin.advancedinteractions.client.editor.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.util.function.IntConsumer;

/**
 * RGBA colour picker opened from a colour row's swatch: a saturation/value
 * square, a hue bar, an alpha bar and an AARRGGBB hex field. OK (or Enter)
 * passes the colour on; Cancel keeps the old one.
 */
public class ColorPickerPopup extends Popup {
    /** Which part a mouse drag is moving. */
    private enum Drag { NONE, SV, HUE, ALPHA }

    private static final int BAR = 12;
    private static final int GAP = 4;

    private final int initial;
    private final IntConsumer onPick;
    private final Field hex;
    private final MiniButton ok, cancel;
    /** The colour being edited, ARGB; hue/sat/val mirror it for the controls. */
    private int color;
    private float hue, sat, val;
    private Drag drag = Drag.NONE;

    private int svX, svY, svW, svH, hueX, alphaX, rowY;

    public ColorPickerPopup(String title, int argb, IntConsumer onPick) {
        super(title, 240, 200);
        this.initial = argb;
        this.onPick = onPick;
        setArgb(argb);
        this.hex = new Field(9, () -> String.format("%08X", color), s -> {
            Integer c = Rows.parseColor(s);
            if (c != null) setArgb(c);
        }).validator(s -> Rows.parseColor(s) != null);
        this.ok = new MiniButton("OK", this::pick).style(MiniButton.Style.ACCENT);
        this.cancel = new MiniButton("Cancel", this::close);
    }

    /** Sets the colour exactly (typed or initial) and updates the controls. */
    private void setArgb(int c) {
        color = c;
        float[] hsb = Color.RGBtoHSB((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, null);
        // keep the hue when the colour is grey or black, so it isn't lost while dragging
        if (hsb[1] > 0f && hsb[2] > 0f) hue = hsb[0];
        sat = hsb[1];
        val = hsb[2];
    }

    /** Alpha of the colour, 0..1. */
    private float alpha() {
        return ((color >>> 24) & 0xFF) / 255f;
    }

    private void pick() {
        close();
        onPick.accept(color);
    }

    @Override
    protected void layoutContent(int cx, int cy, int cw, int ch) {
        svX = cx;
        svY = cy;
        svW = cw - 2 * (BAR + GAP);
        svH = ch - 22;
        hueX = svX + svW + GAP;
        alphaX = hueX + BAR + GAP;
        rowY = cy + ch - 16;
        hex.setBounds(cx + 40, rowY, 70, 16);
        cancel.setBounds(cx + cw - 102, rowY, 54, 16);
        ok.setBounds(cx + cw - 44, rowY, 44, 16);
    }

    @Override
    protected void renderContent(PoseStack p, int mx, int my, float pt) {
        // saturation left to right, value top to bottom, one column at a time
        for (int i = 0; i < svW; i++) {
            int top = 0xFF000000 | Color.HSBtoRGB(hue, i / (float) Math.max(1, svW - 1), 1f);
            fillGradient(p, svX + i, svY, svX + i + 1, svY + svH, top, 0xFF000000);
        }
        int px = svX + Math.round(sat * (svW - 1)), py = svY + Math.round((1f - val) * (svH - 1));
        outline(p, px - 2, py - 2, 5, 5, val > 0.5f ? 0xFF000000 : 0xFFFFFFFF);

        for (int k = 0; k < 6; k++) {
            int y0 = svY + svH * k / 6, y1 = svY + svH * (k + 1) / 6;
            fillGradient(p, hueX, y0, hueX + BAR, y1,
                    0xFF000000 | Color.HSBtoRGB(k / 6f, 1f, 1f), 0xFF000000 | Color.HSBtoRGB((k + 1) / 6f, 1f, 1f));
        }
        marker(p, hueX, svY + Math.round(hue * (svH - 1)));

        int rgb = color & 0xFFFFFF;
        checker(p, alphaX, svY, BAR, svH, 4);
        fillGradient(p, alphaX, svY, alphaX + BAR, svY + svH, 0xFF000000 | rgb, rgb);
        marker(p, alphaX, svY + Math.round((1f - alpha()) * (svH - 1)));

        // old colour | new colour
        checker(p, svX, rowY, 36, 16, 4);
        rect(p, svX, rowY, 18, 16, initial);
        rect(p, svX + 18, rowY, 18, 16, color);
        outline(p, svX, rowY, 36, 16, Theme.BORDER);

        hex.render(p, mx, my, pt);
        text(p, Math.round(alpha() * 100f) + "%", hex.x + hex.w + 4, rowY + 4, Theme.MUTED);
        ok.render(p, mx, my, pt);
        cancel.render(p, mx, my, pt);
    }

    /** A horizontal marker across a bar. */
    private static void marker(PoseStack p, int bx, int my) {
        rect(p, bx - 1, my - 1, BAR + 2, 3, 0xFF000000);
        rect(p, bx, my, BAR, 1, 0xFFFFFFFF);
    }

    @Override
    protected boolean clickContentHasField(double mx, double my) {
        return hex.contains(mx, my);
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        if (hex.mouseClicked(mx, my, button)) return true;
        if (ok.mouseClicked(mx, my, button) || cancel.mouseClicked(mx, my, button)) return true;
        if (my >= svY && my < svY + svH) {
            if (mx >= svX && mx < svX + svW) drag = Drag.SV;
            else if (mx >= hueX && mx < hueX + BAR) drag = Drag.HUE;
            else if (mx >= alphaX && mx < alphaX + BAR) drag = Drag.ALPHA;
        }
        if (drag == Drag.NONE) return false;
        dragTo(mx, my);
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (drag == Drag.NONE) return false;
        dragTo(mx, my);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        boolean was = drag != Drag.NONE;
        drag = Drag.NONE;
        return was;
    }

    /** Moves the dragged part to the mouse, clamped to its area. */
    private void dragTo(double mx, double my) {
        float fx = clamp01((float) (mx - svX) / Math.max(1, svW - 1));
        float fy = clamp01((float) (my - svY) / Math.max(1, svH - 1));
        switch (drag) {
            case SV -> { sat = fx; val = 1f - fy; }
            case HUE -> hue = Math.min(fy, 0.999f);
            case ALPHA -> {
                color = (Math.round((1f - fy) * 255f) << 24) | (color & 0xFFFFFF);
                return;
            }
            default -> { return; }
        }
        color = (color & 0xFF000000) | (Color.HSBtoRGB(hue, sat, val) & 0xFFFFFF);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    @Override
    protected void onEnter() {
        pick();
    }
}
