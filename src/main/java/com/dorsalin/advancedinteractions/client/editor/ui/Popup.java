package com.dorsalin.advancedinteractions.client.editor.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import org.lwjgl.glfw.GLFW;

/**
 * A themed, centered modal owned by the host screen. It draws a dimming backdrop
 * that swallows every click behind it, a title bar with a close button, and
 * leaves the body to subclasses.
 */
public abstract class Popup extends Ui {
    protected final String title;
    private final int prefW;
    private final int prefH;
    protected int screenW;
    protected int screenH;
    private final MiniButton closeButton =
            new MiniButton("x", this::close).style(MiniButton.Style.GHOST).tooltip("Close (Esc)");
    /** Whether a click outside the popup closes it. */
    protected boolean closeOnClickOutside = false;

    protected Popup(String title, int prefW, int prefH) {
        this.title = title;
        this.prefW = prefW;
        this.prefH = prefH;
    }

    /** Centers the popup for the given screen and lays out chrome plus body. */
    public final void layoutIn(int sw, int sh) {
        this.screenW = sw;
        this.screenH = sh;
        // Keeps at least 8 pixels of margin on each side, so prefW 300 on a 250-wide screen gives
        // 234.
        int pw = Math.min(prefW, sw - 16);
        int ph = Math.min(prefH, sh - 16);
        setBounds((sw - pw) / 2, (sh - ph) / 2, pw, ph);
        // A 14x14 square inset 2 pixels from the top-right corner.
        closeButton.setBounds(x + w - 16, y + 2, 14, 14);
        // The body is inset 6 pixels at the sides and starts 20 pixels down, below the title bar.
        // The 26 is those 20 above plus 6 below.
        layoutContent(x + 6, y + 20, w - 12,
                h - 26);
    }

    protected abstract void layoutContent(int cx, int cy, int cw, int ch);

    protected abstract void renderContent(PoseStack p, int mx, int my, float pt);

    protected boolean clickContent(double mx, double my, int button) {
        return false;
    }

    public void close() {
        // Focus is cleared before onClosed and before the host drops the popup, so keys no longer
        // reach a field of this popup.
        if (Focus.get() != null) Focus.clear();
        onClosed();
        if (UiHost.current() != null) UiHost.current().closePopup(this);
    }

    protected void onClosed() {
    }

    protected void onEnter() {
    }

    @Override
    public final void render(PoseStack p, int mx, int my, float pt) {
        // The backdrop spans the screen size recorded by layoutIn, so both values stay 0 until
        // layoutIn runs.
        rect(p, 0, 0, screenW, screenH, 1879048192);
        rect(p, x, y, w, h, Theme.PANEL);
        outline(p, x, y, w, h, Theme.BORDER_FOCUS);
        rect(p, x + 1, y + 1, w - 2, 17, Theme.PANEL_ALT);
        text(p, fit(title, w - 24), x + 6, y + 5, Theme.TEXT);
        closeButton.render(p, mx, my, pt);
        renderContent(p, mx, my, pt);
    }

    @Override
    public final boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) {
            if (closeOnClickOutside) close();
            return true; // the backdrop swallows every outside click
        }
        // The close button is checked before the content, so content cannot claim its area.
        if (closeButton.mouseClicked(mx, my, button)) return true;
        // Any click off the popup's own field drops focus first. clickContent's result is ignored
        // because the popup always consumes the click.
        if (!clickContentHasField(mx, my) && Focus.get() != null) Focus.clear();
        clickContent(mx, my, button);
        return true;
    }

    /** True when the click lands on this popup's own text field (keeps focus). */
    protected boolean clickContentHasField(double mx, double my) {
        return false;
    }

    public boolean keyPressed(int key, int scan, int mods) {
        // Escape always closes, and Enter always counts as handled even when onEnter does nothing.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            onEnter();
            return true;
        }
        return false;
    }
}
