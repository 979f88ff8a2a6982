/*
 * Shows a list of entries under a search field and hands the chosen entry's value to a callback
 * after closing itself. Typing in the field updates the query through its setter, which refilters
 * the shown list and resets scrolling; rendering, clicks and scrolling all index into that
 * filtered list with a fixed row height. Clicking a row or pressing Enter picks it, with Enter
 * choosing the first match.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * A searchable list picker; picking an entry closes the popup and passes its value on.
 */
public class PickerPopup extends Popup {
    /**
     * The short constructor leaves the icon null, so the row is drawn without one.
     */
    public record Entry(String label, String detail, String value, ItemStack icon) {
        public Entry(String label, String detail, String value) {
            this(label, detail, value, null);
        }
    }

    private final java.util.List<Entry> all;
    private final String current;
    private final java.util.function.Consumer<String> onPick;
    private final Field search;
    private String query = "";

    /**
     * Either the caller's full list or a filtered copy, replaced on each refilter.
     */
    private java.util.List<Entry> shown;
    private int scroll;
    private final int rowH;
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    /**
     * Holds the values of entries whose icon threw while drawing; entries sharing a value share
     * the flag.
     */
    private final java.util.Set<String> brokenIcons = new java.util.HashSet<>();

    public PickerPopup(String title, java.util.List<Entry> entries, String current,
                       java.util.function.Consumer<String> onPick) {
        super(title, 300, 260);
        this.all = entries;
        this.current = current;
        this.onPick = onPick;
        this.shown = entries;
        boolean details = entries.stream().anyMatch(e -> e.detail() != null && !e.detail().isEmpty());
        boolean icons = entries.stream().anyMatch(e -> e.icon() != null);
        // Icons win over details: any icon gives 18-pixel rows with a right-aligned detail,
        // otherwise any detail gives 22-pixel two-line rows, else 13.
        rowH = icons ? 18 : details ? 22 : 13;
        // Field only calls this setter while not syncing, and its default validator accepts all
        // text, so each edit refilters.
        this.search = new Field(256, () -> query, s -> {
            query = s;
            refilter();
        }).placeholder("Search...");
        this.closeOnClickOutside = true;
    }

    /** Convenience for plain string option lists. */
    public static PickerPopup simple(String title, java.util.List<String> options, String current,
                                     java.util.function.Consumer<String> onPick) {
        java.util.List<Entry> e = new java.util.ArrayList<>();
        // Null or empty options are shown as (none) but keep their own value, and the empty detail
        // keeps rows 13 high.
        for (String o : options) e.add(new Entry(o != null && !o.isEmpty() ? o : "(none)", "", o));
        return new PickerPopup(title, e, current, onPick);
    }

    private void refilter() {
        // Matching is a case-insensitive substring test on the trimmed query against label, value
        // or detail.
        String q = query.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) {
            shown = all;
        } else {
            java.util.List<Entry> out = new java.util.ArrayList<>();
            for (Entry e : all) {
                if (e.label().toLowerCase(java.util.Locale.ROOT).contains(q)
                        || (e.value() != null && e.value().toLowerCase(java.util.Locale.ROOT).contains(q))
                        || (e.detail() != null && e.detail().toLowerCase(java.util.Locale.ROOT).contains(q))) {
                    out.add(e);
                }
            }
            shown = out;
        }
        // Reset because the list length changed and an old offset may lie past its end.
        scroll = 0;
    }

    @Override
    protected void layoutContent(int cx, int cy, int cw, int ch) {
        search.setBounds(cx, cy, cw, 16);
        this.listX = cx;
        this.listY = cy + 20;
        this.listW = cw;
        // The list starts 4 pixels below the 16-high search field.
        this.listH = ch - 20;
        // Long lists focus the search field on each layout; Focus.set returns early when it is
        // already focused.
        if (all.size() > 8) Focus.set(search);
    }

    @Override
    protected void renderContent(PoseStack p, int mx, int my, float pt) {
        search.render(p, mx, my, pt);
        rect(p, listX, listY, listW, listH, Theme.FIELD);
        enableScissor(listX, listY, listX + listW, listY + listH);
        int first = scroll / rowH;
        for (int i = first; i < shown.size(); i++) {
            // Example: rowH 13 and scroll 30 give first 2, drawn at listY - 4 and clipped by the
            // scissor.
            int ry = listY + i * rowH - scroll;
            if (ry > listY + listH) break;
            Entry e = shown.get(i);
            boolean hover = mx >= listX && mx < listX + listW && my >= ry && my < ry + rowH
                    && my < listY + listH;
            boolean cur = current != null && current.equals(e.value());
            // The current value's highlight takes precedence over hover.
            if (cur) rect(p, listX, ry, listW, rowH, Theme.SELECTED);
            else if (hover) rect(p, listX, ry, listW, rowH, Theme.HOVER);
            int tx = listX + 4;
            if (e.icon() != null && !e.icon().m_41619_() && !brokenIcons.contains(e.value())) {
                try {
                    Gfx.item(e.icon(), listX + 2, ry + 1);
                } catch (Throwable t) {
                    // The text still shifts right this frame; later frames skip the icon and keep
                    // the text at the left.
                    brokenIcons.add(e.value());
                }
                tx = listX + 22;
            }
            if (rowH == 22) {
                text(p, fit(e.label(), listW - (tx - listX) - 6), tx, ry + 2, Theme.TEXT);
                text(p, fit(e.detail() == null ? "" : e.detail(), listW - (tx - listX) - 6), tx, ry + 12,
                        Theme.MUTED);
            } else {
                text(p, fit(e.label(), listW - (tx - listX) - 6), tx, ry + (rowH - 8) / 2, Theme.TEXT);
                if (e.detail() != null && !e.detail().isEmpty() && rowH == 18) {
                    String d = fit(e.detail(), listW / 2);
                    text(p, d, listX + listW - font().m_92895_(d) - 6, ry + 5, Theme.MUTED);
                }
            }
        }
        disableScissor();
        if (shown.isEmpty()) {
            textCentered(p, "No matches", listX + listW / 2, listY + 10, Theme.MUTED);
        }
        // The shown and total counts sit in the title bar, left of the close button.
        text(p, shown.size() + " / " + all.size(), x + w - 60, y + 5, Theme.MUTED);
    }

    @Override
    protected boolean clickContentHasField(double mx, double my) {
        // Popup.mouseClicked uses this to keep the search field focused when it is clicked.
        return search.contains(mx, my);
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        if (search.mouseClicked(mx, my, button)) return true;
        if (mx < listX || mx >= listX + listW || my < listY || my >= listY + listH) return false;
        // Example: rowH 13, scroll 30 and a click 10 pixels below listY give (10 + 30) / 13 = 3.
        int i = (int) ((my - listY + scroll) / rowH);
        if (i >= 0 && i < shown.size()) pick(shown.get(i));
        // Clicks in empty space below the rows are consumed without picking.
        return true;
    }

    private void pick(Entry e) {
        // Closing first clears focus and removes the popup before the callback runs.
        close();
        onPick.accept(e.value());
    }

    @Override
    protected void onEnter() {
        if (!shown.isEmpty()) pick(shown.get(0));
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // With no matches Enter falls to Popup, whose onEnter here also does nothing on an empty
        // list.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !shown.isEmpty()) {
            pick(shown.get(0));
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        // Example: 20 rows of 13 with listH 200 allow up to 60 pixels; each notch moves three
        // rows, and any wheel event is consumed.
        int max = Math.max(0, shown.size() * rowH - listH);
        scroll = (int) Math.max(0, Math.min(max, scroll - delta * rowH * 3));
        return true;
    }
}
