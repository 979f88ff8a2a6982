package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Which widget list the free-placement canvas is editing. PAGE(n) = page contents
 * (page 0 = the main widgets); MENU(name) = a menu's widgets; VIEW(name, page) =
 * a view's contents.
 */
public record EditTarget(Kind kind, String name, int page) {

    public enum Kind { PAGE, MENU, VIEW }

    public static EditTarget main() { return new EditTarget(Kind.PAGE, "", 0); }

    public static EditTarget page(int p) { return new EditTarget(Kind.PAGE, "", p); }

    public static EditTarget menu(String menu) { return new EditTarget(Kind.MENU, menu.toLowerCase(Locale.ROOT), 0); }

    /** View contents: the view's list on a per-page view, or its whole-hologram list
     *  (page 0) on an all-pages view. */
    public static EditTarget view(String view, int page) {
        return new EditTarget(Kind.VIEW, view.toLowerCase(Locale.ROOT), page);
    }

    public boolean valid(HologramDef d) {
        return switch (kind) {
            case PAGE -> page >= 0 && page < d.pageCount();
            case MENU -> d.menus.containsKey(name);
            case VIEW -> d.views.containsKey(name) && page >= 0 && page < d.pageCount();
        };
    }

    /** The LIVE list to mutate. Creates the menu list on demand (empty catalog). */
    public List<PanelWidget> list(HologramDef d) {
        return switch (kind) {
            case PAGE -> page <= 0 ? d.widgets : d.pages.get(Math.min(page - 1, d.pages.size() - 1));
            case MENU -> d.menus.computeIfAbsent(name, k -> new ArrayList<>());
            case VIEW -> page > 0 && d.viewHasPages(name)
                    ? d.mutableViewPage(name, page) : d.mutableWidgetsForView(name);
        };
    }

    /**
     * Read-only underlay drawn BELOW {@link #list}. Only views have one: the page
     * contents underneath, so editing a view shows what it sits on.
     */
    public List<PanelWidget> underlay(HologramDef d) {
        if (kind != Kind.VIEW) return List.of();
        return page > 0 && !d.pages.isEmpty()
                ? d.pages.get(Math.min(page - 1, d.pages.size() - 1)) : d.widgets;
    }

    public String label(HologramDef d) {
        return switch (kind) {
            case PAGE -> page == 0 ? "Page 1 (main)" : "Page " + (page + 1) + titleOf(d, page);
            case MENU -> "Menu: " + name;
            case VIEW -> "View: " + name + (d.viewHasPages(name) ? " - page " + (page + 1) : " (all pages)");
        };
    }

    private static String titleOf(HologramDef d, int page) {
        String t = d.pageTitle(page);
        return t == null || t.isBlank() ? "" : " - " + t;
    }

    /** Every editable list, in a deterministic order. */
    public static List<EditTarget> all(HologramDef d) {
        List<EditTarget> out = new ArrayList<>();
        for (int p = 0; p < d.pageCount(); p++) out.add(page(p));
        d.menus.keySet().stream().sorted().forEach(m -> out.add(menu(m)));
        // views: one entry per page for paged views, otherwise a single entry
        for (String v : d.views.keySet().stream().sorted().toList()) {
            if (d.viewHasPages(v))
                for (int p = 0; p < d.pageCount(); p++) out.add(view(v, p));
            else out.add(view(v, 0));
        }
        return out;
    }
}
