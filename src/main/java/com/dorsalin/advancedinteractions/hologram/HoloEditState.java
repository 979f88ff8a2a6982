package com.dorsalin.advancedinteractions.hologram;

import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-gracz stan EDYCJI hologramu: widok + strona + menu, które gracz edytuje.
 *
 * Klucz graczUUID→holoUUID→cel, jak w {@link HoloMenuState}/{@link HoloPageState}/{@link HoloViewState}.
 * Nieustawione pola biorą cele współdzielone z {@link HologramDef}. Gdy gracz == null,
 * settery zapisują cele współdzielone w defie. Getter sanityzuje cele, które zniknęły
 * (usunięty widok/strona/menu).
 */
public final class HoloEditState {

    private HoloEditState() {
    }

    /** Niemutowalna migawka celu edycji gracza. */
    public record Target(String view, int page, String menu) {
    }

    /** Cel edycji gracza dla jednego hologramu. */
    private static final class Entry {
        volatile String view; // null = nieustawione, użyj celu z defa
        volatile Integer page;
        volatile String menu;
    }

    /** STATE: graczUUID → holoUUID → cel edycji gracza. */
    private static final ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, Entry>>
            STATE = new ConcurrentHashMap<>();

    private static Entry entry(ServerPlayer p, HologramDef def) {
        return STATE.computeIfAbsent(p.m_20148_(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(def.id, k -> new Entry());
    }

    /** Wpis gracza JEŚLI ISTNIEJE, bez tworzenia wpisu. */
    private static Entry peek(ServerPlayer p, HologramDef def) {
        if (p == null || def == null || def.id == null) return null;
        ConcurrentHashMap<UUID, Entry> inner = STATE.get(p.m_20148_());
        return inner == null ? null : inner.get(def.id);
    }

    /** Cel edycji gracza na holo: per-gracz widok/strona/menu, DOMYŚLNIE cele z defa. */
    public static Target get(ServerPlayer p, HologramDef def) {
        Entry e = peek(p, def);
        String view = (e != null && e.view != null) ? e.view : def.getEditViewId();
        int page = (e != null && e.page != null) ? e.page : def.currentPage;
        String menu = (e != null && e.menu != null) ? e.menu : def.currentMenu;
        // sanityzacja - cel mógł zniknąć (usunięta strona/menu/widok)
        if (!"public".equals(view) && !"main".equals(view)
                && (def.views == null || !def.views.containsKey(view))) view = "public";
        if (page < 0 || page >= def.pageCount()) page = 0;
        if (def.widgetsForMenu(menu) == null) menu = "main";
        return new Target(view, page, menu);
    }

    /** Ustaw widok, który gracz edytuje - per-gracz. p==null → cel współdzielony w defie. */
    public static void setView(ServerPlayer p, HologramDef def, String view) {
        String v = view == null ? "public" : view.toLowerCase(Locale.ROOT).trim();
        if (p == null) { def.editView = v; return; }
        entry(p, def).view = v;
    }

    /** Ustaw stronę, którą gracz edytuje - per-gracz. p==null → cel współdzielony. */
    public static void setPage(ServerPlayer p, HologramDef def, int page0) {
        if (p == null) { def.currentPage = page0; return; }
        entry(p, def).page = page0;
    }

    /** Ustaw menu, które gracz edytuje - per-gracz. p==null → cel współdzielony. */
    public static void setMenu(ServerPlayer p, HologramDef def, String menu) {
        String m = menu == null ? "main" : menu.toLowerCase(Locale.ROOT).trim();
        if (p == null) { def.currentMenu = m; return; }
        entry(p, def).menu = m;
    }

    /** Widgety edytowanego celu gracza. */
    public static List<PanelWidget> widgetsForEdit(ServerPlayer p, HologramDef def) {
        Target t = get(p, def);
        return def.widgetsForEdit(t.view(), t.page(), t.menu());
    }

    /** Usuń stan edycji gracza (np. po wyjściu). */
    public static void clearPlayer(UUID playerId) {
        if (playerId == null) return;
        STATE.remove(playerId);
    }

}
