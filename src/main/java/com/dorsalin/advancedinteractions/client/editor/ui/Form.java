/*
 * Stacks rows top to bottom inside a scrolled viewport and routes mouse input to them. layout()
 * alone positions rows and computes contentHeight, and scroll is clamped against that height, so
 * the methods that read row positions or the scroll limit call layout() first. Only rows
 * overlapping the viewport are drawn or clicked, and the scrollbar appears only when content is
 * taller than the form.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * A scrollable column of rows. Rows position themselves in layout(); the form
 * clips them to its viewport, scrolls with the wheel, and draws a thin bar.
 */
public class Form extends Ui {
    private final java.util.List<Row> rows = new java.util.ArrayList<>();
    private int scroll;
    private int contentHeight;
    private boolean draggingBar;
    public static final int GAP = 2;
    private static final int SCROLLBAR = 4;
    public int background = Theme.PANEL;

    public Form clear() {
        rows.clear();
        return this;
    }

    /** Ignores null rows so builders can splice in optional lines inline. */
    public Form add(Row r) {
        if (r != null) rows.add(r);
        return this;
    }

    /**
     * Returns the live list, so callers can change rows without going through add().
     */
    public java.util.List<Row> rows() {
        return rows;
    }

    public int scroll() {
        return scroll;
    }

    public void setScroll(int s) {
        // Clamps against the contentHeight of the last layout; before any layout that height is 0,
        // so scroll becomes 0.
        this.scroll = s;
        clampScroll();
    }

    private int innerWidth() {
        // Leaves 4 pixels of padding on each side plus the scrollbar width, whether or not the bar
        // is shown.
        return w - 8 - SCROLLBAR;
    }

    private void layout() {
        int cy = y + 4 - scroll;
        int total = 4;
        for (Row r : rows) {
            r.layout(x + 4, cy, innerWidth());
            cy += r.h + GAP;
            total += r.h + GAP;
        }
        // Example: three 16-high rows give total 4 + 3 × 18 = 58 and contentHeight 62; with h = 50
        // the largest scroll is 12.
        this.contentHeight = total + 4;
    }

    private void clampScroll() {
        int max = Math.max(0, contentHeight - h);
        if (scroll > max) scroll = max;
        if (scroll < 0) scroll = 0;
    }

    /** Scrolls the minimum needed to bring a row fully into view. */
    public void reveal(Row r) {
        // Laying out first makes r.y reflect the current scroll; the extra 4 pixels keep a margin
        // between the row and the viewport edge.
        layout();
        if (r.y < y) scroll -= (y - r.y) + 4;
        else if (r.y + r.h > y + h) scroll += (r.y + r.h) - (y + h) + 4;
        clampScroll();
    }

    @Override
    public void render(PoseStack p, int mx, int my, float pt) {
        // The first layout computes contentHeight for the clamp, and the second places rows again
        // with the clamped scroll.
        layout();
        clampScroll();
        layout();
        if (background != 0) rect(p, x, y, w, h, background);
        enableScissor(x, y, x + w, y + h);
        boolean inside = contains(mx, my);
        for (Row r : rows) {
            if (r.y + r.h < y || r.y > y + h) continue;
            // With the mouse outside the form, pass a far-off position so no row shows hover.
            r.render(p, inside ? mx : -10000, inside ? my : -10000, pt);
        }
        disableScissor();
        if (contentHeight > h) {
            // Example: h = 100 and contentHeight 400 give a 25-pixel thumb; at scroll 150 of 300
            // it sits 37 pixels down.
            int barH = Math.max(12, (h * h) / contentHeight);
            int barY = y + (int) ((h - barH) * ((double) scroll / Math.max(1, contentHeight - h)));
            rect(p, x + w - SCROLLBAR - 1, y, SCROLLBAR, h, 0x40000000);
            rect(p, x + w - SCROLLBAR - 1, barY, SCROLLBAR, barH,
                    draggingBar ? Theme.ACCENT : Theme.BORDER);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) return false;
        layout();
        // The grab zone is the rightmost 6 pixels across the full height.
        if (contentHeight > h && mx >= x + w - SCROLLBAR - 2) {
            draggingBar = true;
            return true;
        }
        for (Row r : rows) {
            if (r.y + r.h < y || r.y > y + h) continue;
            if (r.contains(mx, my) && r.mouseClicked(mx, my, button)) return true;
        }
        // Clicks that reach no row are still consumed.
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // The drag flag is always cleared, even when a row takes the release.
        draggingBar = false;
        for (Row r : rows) if (r.mouseReleased(mx, my, button)) return true;
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingBar) {
            // Moves content in proportion to its ratio to the viewport: with contentHeight 400 and
            // h 100, a 10-pixel drag scrolls 40.
            scroll += (int) Math.round(dy * contentHeight / Math.max(1, h));
            clampScroll();
            return true;
        }
        for (Row r : rows) if (r.mouseDragged(mx, my, button, dx, dy)) return true;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx, my)) return false;
        for (Row r : rows) {
            if (r.contains(mx, my) && r.mouseScrolled(mx, my, delta)) return true;
        }
        // Rows under the cursor get the wheel first; otherwise each notch moves 18 pixels, with
        // positive delta scrolling up.
        scroll -= (int) (delta * 18);
        clampScroll();
        return true;
    }

    @Override
    public void tick() {
        for (Row r : rows) r.tick();
    }

    public abstract static class Row extends Ui {
        /** Places the row at full inner width with the default height of 16. */
        public void layout(int x, int y, int w) {
            // Layout reads h after this call, so an override sets its own height here.
            setBounds(x, y, w, 16);
        }
    }
}
