/*
 * Builds the editor's side tabs for a hologram: pages, menus, views, placement and look,
 * interaction, data and templates. Each public method clears the given Form and refills it with
 * rows whose getters reread the live HologramDef in the EditorSession, so displayed values follow
 * the model instead of values copied at build time. Plain value changes go through s.edit with a
 * per-field key, while changes that decide which rows a tab builds (anchor mode, billboard, border
 * width, owner removal, removing variables or links) go through s.structural. Several settings are
 * string entries in def.meta (attach.mode, click.action, proximity.*, view.*, @bind.*), and the
 * data tab keeps those managed keys out of its free-form variable list. Server-side work such as
 * teleporting, parsing placeholders and template handling is passed to screen.request as a named
 * command.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.editor.ui.ConfirmPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Form;
import com.dorsalin.advancedinteractions.client.editor.ui.MiniButton;
import com.dorsalin.advancedinteractions.client.editor.ui.PickerPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.PromptPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Rows;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.interaction.BlockLinks;
import com.dorsalin.advancedinteractions.panel.PanelStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder for the tab builders; the private constructor keeps it from being
 * instantiated.
 */
public final class Tabs {
    private Tabs() {}

    /**
     * Choices for the op-level pickers; "none" stands for a lock with no op level and maps to -1
     * through opInt, and the rest parse to 0 through 4.
     */
    private static final List<String> OP_LEVELS = List.of("none", "0", "1", "2", "3", "4");
    /**
     * Alias pattern: 1 to 48 characters from letters, digits, underscore, dot, hyphen and plus;
     * "shop-1.a+" matches, while "my shop" does not because of the space.
     */
    private static final String ALIAS_RX = "[A-Za-z0-9_.\\-+]{1,48}";

    /**
     * Any negative level displays as "none", so -1 and -5 look the same; opInt turns "none" back
     * into -1 and parses the other values, which only come from OP_LEVELS.
     */
    private static String opStr(int op) { return op < 0 ? "none" : Integer.toString(op); }
    private static int opInt(String s) { return s.equals("none") ? -1 : Integer.parseInt(s); }

    /**
     * Copies the view keys and sorts them with String.compareTo, which is case-sensitive
     * code-point order, so "Zed" sorts before "alpha".
     */
    private static List<String> viewNames(HologramDef d) {
        List<String> v = new ArrayList<>(d.views.keySet());
        v.sort(String::compareTo);
        return v;
    }

    // --- PAGES --------------------------------------------------------------

    public static void pages(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        HologramDef d = s.def;
        f.add(Rows.hint("Pages are what players flip through with page buttons "
                + "(advholo:page_next / page_set). Locked pages are skipped for players "
                + "without access."));
        // Each iteration copies i into a final page so the lambdas capture that index; the lambdas
        // reread s.def, so labels and values stay current, but the set of page rows only changes
        // when this method runs again.
        for (int i = 0; i < d.pageCount(); i++) {
            final int page = i;
            f.add(Rows.space(4));
            // Page 0 is labelled main and can't be moved, titled or deleted. Move up is enabled
            // from page 2, so nothing swaps below page 0. Move down is enabled from page 1 while
            // the index is below s.def.pages.size(), and delete only above 0 after a confirmation.
            // "+" inserts an untitled page right after this one. The row counts as selected when
            // the session target equals this page's target.
            f.add(Rows.item(
                    () -> "Page " + (page + 1) + (page == 0 ? "  (main)" : titleSuffix(s.def, page)),
                    () -> s.target.equals(EditTarget.page(page)),
                    () -> screen.openDesign(EditTarget.page(page)),
                    new MiniButton("Edit", () -> screen.openDesign(EditTarget.page(page)))
                            .style(MiniButton.Style.ACCENT),
                    new MiniButton("↑", () -> s.movePage(page, page - 1)).enabled(() -> page > 1).tooltip("Move up"),
                    new MiniButton("↓", () -> s.movePage(page, page + 1))
                            .enabled(() -> page >= 1 && page < s.def.pages.size()).tooltip("Move down"),
                    new MiniButton("+", () -> s.addPage(page + 1, "")).tooltip("Insert a page after this one"),
                    new MiniButton("✕", () -> UiHost.open(new ConfirmPopup(
                            "Delete page", "Delete page " + (page + 1) + " and everything on it?",
                            "Delete", true, () -> s.deletePage(page))))
                            .style(MiniButton.Style.DANGER).enabled(() -> page > 0).tooltip("Delete page")));
            // Only extra pages get a title field; the edit key includes the page index, so each
            // page's title passes its own key to s.edit.
            if (page > 0) {
                f.add(Rows.text("Title", () -> s.def.pageTitle(page),
                        v -> s.edit("ptitle" + page, () -> s.def.setPageTitle(page, v)))
                        .placeholder("shown by {holo.page.title}"));
            }
            // Permission and op level are two rows over one PageLock. Each setter builds a whole
            // new lock from the edited value plus the other field's current value read through
            // lockOf, so changing one keeps the other; the permission is trimmed before it is
            // stored.
            f.add(Rows.text("Lock: permission",
                    () -> lockOf(s.def, page).perm,
                    v -> s.edit("plp" + page, () -> setPageLock(s.def, page, v.trim(),
                            lockOf(s.def, page).opLevel))).placeholder("none"));
            // Choosing "3" stores opLevel 3 and keeps the current permission; choosing "none"
            // stores -1.
            f.add(Rows.choice("Lock: op level", () -> OP_LEVELS,
                    () -> opStr(lockOf(s.def, page).opLevel),
                    v -> s.edit("plo" + page, () -> setPageLock(s.def, page,
                            lockOf(s.def, page).perm, opInt(v)))));
            // The binding choices are "(none)" followed by the sorted view names as they were when
            // this tab was built; picking "(none)" stores null, which clears the binding.
            List<String> bind = new ArrayList<>();
            bind.add("(none)");
            bind.addAll(viewNames(d));
            f.add(Rows.choice("Only for view", () -> bind, () -> {
                String b = s.def.getPageViewBinding(page);
                return b == null ? "(none)" : b;
            }, v -> s.edit("pvb" + page, () -> s.def.setPageViewBinding(page,
                    v.equals("(none)") ? null : v))));
        }
        f.add(Rows.space(6));
        // Appending at pageCount() places the new page after the last one; with 3 pages it is
        // inserted at index 3.
        f.add(Rows.buttons(new MiniButton("+ Add page at the end", () -> s.addPage(s.def.pageCount(), ""))
                .style(MiniButton.Style.ACCENT)));
    }

    /**
     * Null or blank titles add nothing; a title "Shop" gives "  - Shop" after the page label.
     */
    private static String titleSuffix(HologramDef d, int page) {
        String t = d.pageTitle(page);
        return t == null || t.isBlank() ? "" : "  - " + t;
    }

    /**
     * Falls back to a fresh PageLock when the page has none, so the lock rows can read perm and
     * opLevel without null checks; this fallback is not stored on the definition.
     */
    private static HologramDef.PageLock lockOf(HologramDef d, int page) {
        HologramDef.PageLock l = d.getPageLock(page);
        return l == null ? new HologramDef.PageLock() : l;
    }

    /**
     * Replaces the page's lock with a new object instead of changing the one returned by
     * getPageLock; a null permission is stored as an empty string.
     */
    private static void setPageLock(HologramDef d, int page, String perm, int op) {
        HologramDef.PageLock l = new HologramDef.PageLock();
        l.perm = perm == null ? "" : perm;
        l.opLevel = op;
        d.setPageLock(page, l);
    }

    // --- MENUS --------------------------------------------------------------

    public static void menus(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        f.add(Rows.hint("A menu is a separate set of widgets that replaces the panel for one "
                + "player when they click a button with advholo:menu_open?name=<menu>. "
                + "Close it with advholo:menu_close."));
        // Menu names are sorted once here; each row's label reads the widget count live, using an
        // empty list if the menu no longer exists.
        List<String> names = new ArrayList<>(s.def.menus.keySet());
        names.sort(String::compareTo);
        if (names.isEmpty()) {
            f.add(Rows.hint(() -> "No menus yet.", Theme.MUTED));
        }
        for (String m : names) {
            // Selection compares the session target with this menu's target; both the row click
            // and Edit open the designer on this menu.
            f.add(Rows.item(
                    () -> m + "  (" + s.def.menus.getOrDefault(m, List.of()).size() + " widgets)",
                    () -> s.target.equals(EditTarget.menu(m)),
                    () -> screen.openDesign(EditTarget.menu(m)),
                    new MiniButton("Edit", () -> screen.openDesign(EditTarget.menu(m)))
                            .style(MiniButton.Style.ACCENT),
                    new MiniButton("Copy action", () -> {
                        // Hands the action text to the client and confirms with a toast; for menu
                        // "shop" both use advholo:menu_open?name=shop.
                        Minecraft.m_91087_().f_91068_.m_90911_("advholo:menu_open?name=" + m);
                        UiHost.current().toast("Copied advholo:menu_open?name=" + m, Theme.OK);
                    }).tooltip("Copy the action that opens this menu"),
                    new MiniButton("Rename", () -> UiHost.open(PromptPopup.single(
                            "Rename menu", "New name", m, n -> {
                                // The new name is lowercased with Locale.ROOT before checking, so
                                // "Shop" becomes "shop". Any name already in the map is refused by
                                // the containsKey test, including the menu's own current name.
                                String nn = n.toLowerCase(Locale.ROOT);
                                if (!EditorSession.validName(nn) || s.def.menus.containsKey(nn)) {
                                    UiHost.current().toast("Names: a-z 0-9 _ - (not 'main'), "
                                            + "and not already used.", 0xFFF85149);
                                    return;
                                }
                                // After renaming, the toast asks the user to update buttons that
                                // open the old name.
                                s.renameMenu(m, nn);
                                UiHost.current().toast("Renamed. Update any buttons that open '"
                                        + m + "'.", Theme.WARN);
                            }))),
                    new MiniButton("✕", () -> UiHost.open(new ConfirmPopup(
                            "Delete menu", "Delete menu '" + m + "'?", "Delete", true,
                            () -> s.deleteMenu(m)))).style(MiniButton.Style.DANGER)));
        }
        f.add(Rows.space(6));
        f.add(Rows.buttons(new MiniButton("+ Add menu", () -> UiHost.open(PromptPopup.single(
                        "New menu", "Menu name", "", n -> {
                            // Same lowercase, validity and uniqueness rule as rename; on success
                            // the menu is added and the designer opens it straight away.
                            String nn = n.toLowerCase(Locale.ROOT);
                            if (!EditorSession.validName(nn) || s.def.menus.containsKey(nn)) {
                                UiHost.current().toast("Names: a-z 0-9 _ - (not 'main'), "
                                        + "and not already used.", 0xFFF85149);
                                return;
                            }
                            s.addMenu(nn);
                            screen.openDesign(EditTarget.menu(nn));
                        })))
                .style(MiniButton.Style.ACCENT)));
    }

    // --- VIEWS --------------------------------------------------------------

    public static void views(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        f.add(Rows.hint("Views show extra or different content to certain players: staff, the "
                + "owner, VIPs... Everyone sees 'public'; a player who passes a view's lock "
                + "also sees that view's widgets on top."));
        // Views are listed in sorted order; each gets an item row, lock rows, owner rows and a
        // per-page toggle.
        List<String> names = viewNames(s.def);
        if (names.isEmpty()) {
            f.add(Rows.hint(() -> "No views yet.", Theme.MUTED));
        }
        for (String v : names) {
            f.add(Rows.space(4));
            // A view counts as selected when the target is any VIEW target with this name,
            // whatever its page; the row click and Edit both open page 0 of the view.
            f.add(Rows.item(
                    () -> v + "  (" + s.def.views.getOrDefault(v, List.of()).size()
                            + " widgets)",
                    () -> s.target.kind() == EditTarget.Kind.VIEW && s.target.name().equals(v),
                    () -> screen.openDesign(EditTarget.view(v, 0)),
                    new MiniButton("Edit", () -> screen.openDesign(EditTarget.view(v, 0)))
                            .style(MiniButton.Style.ACCENT),
                    new MiniButton("Copy", () -> UiHost.open(PromptPopup.single(
                            "Copy view", "New view name", v + "_copy", n -> {
                                // Copy proposes "<name>_copy" and, after the same lowercase,
                                // validity and uniqueness check, creates the new view with this
                                // view as its source.
                                String nn = n.toLowerCase(Locale.ROOT);
                                if (!EditorSession.validName(nn) || s.def.views.containsKey(nn)) {
                                    UiHost.current().toast("Names: a-z 0-9 _ - "
                                            + "(not 'public'), and not already used.",
                                            0xFFF85149);
                                    return;
                                }
                                s.addView(nn, v);
                            }))),
                    new MiniButton("✕", () -> UiHost.open(new ConfirmPopup(
                            "Delete view",
                            "Delete view '" + v + "' with its widgets, locks and page bindings?",
                            "Delete", true, () -> s.deleteView(v))))
                            .style(MiniButton.Style.DANGER)));
            // Reads getViewLock(v) directly; as with pages, each setter rebuilds a full lock from
            // the edited value plus the other field's current value.
            f.add(Rows.text("Lock: permission", () -> s.def.getViewLock(v).perm,
                    val -> s.edit("vlp" + v, () -> setViewLock(s.def, v, val.trim(),
                            s.def.getViewLock(v).opLevel))).placeholder("none"));
            f.add(Rows.choice("Lock: op level", () -> OP_LEVELS,
                    () -> opStr(s.def.getViewLock(v).opLevel),
                    val -> s.edit("vlo" + v, () -> setViewLock(s.def, v,
                            s.def.getViewLock(v).perm, opInt(val)))));
            // Owner data sits in meta under per-view keys: view "staff" uses view.staff.uuid and
            // view.staff.token. The view. prefix makes managedKey keep them out of the variables
            // list.
            String uuidKey = "view." + v + ".uuid";
            String tokenKey = "view." + v + ".token";
            // Shows the resolved owner, or "(none)" when ownerLabel returns an empty string for a
            // missing or blank value.
            f.add(Rows.info("Owner player", () -> {
                String o = ownerLabel(s.def.meta.get(uuidKey));
                return o.isEmpty() ? "(none)" : o;
            }));
            // Pick stores the chosen id string. Me stores the local player's UUID string only when
            // the player field is non-null; otherwise the edit changes nothing. Clear removes the
            // key.
            f.add(Rows.buttons(
                    new MiniButton("Pick player...", () -> Pickers.players(id ->
                            s.edit("vu" + v, () -> s.def.meta.put(uuidKey, id)))),
                    new MiniButton("Me", () -> s.edit("vu" + v, () -> {
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            s.def.meta.put(uuidKey, Minecraft.m_91087_().f_91074_.m_20148_().toString());
                        }
                    })),
                    new MiniButton("Clear", () -> s.edit("vu" + v,
                            () -> s.def.meta.remove(uuidKey)))));
            // The placeholder field removes its key when blank and stores trimmed text otherwise,
            // so "" and "  " both mean no token.
            f.add(Rows.text("Owner from placeholder",
                    () -> s.def.meta.getOrDefault(tokenKey, ""),
                    val -> s.edit("vt" + v, () -> {
                        if (val.isBlank()) s.def.meta.remove(tokenKey);
                        else s.def.meta.put(tokenKey, val.trim());
                    })).placeholder("e.g. {estate.owner.uuid}"));
            // The per-page toggle goes through s.setViewPerPage instead of s.edit.
            f.add(Rows.toggle("Different content per page", () -> s.def.viewHasPages(v),
                    b -> s.setViewPerPage(v, b)));
        }
        f.add(Rows.space(6));
        f.add(Rows.hint("The lock admits players with the permission OR the op level. The "
                + "owner (or the player the placeholder resolves to) always sees the view."));
        f.add(Rows.buttons(new MiniButton("+ Add view", () -> UiHost.open(PromptPopup.single(
                        "New view", "View name (e.g. staff, owner)", "", n -> {
                            // The name is checked before the source picker opens, so an invalid or
                            // taken name never reaches it.
                            String nn = n.toLowerCase(Locale.ROOT);
                            if (!EditorSession.validName(nn) || s.def.views.containsKey(nn)) {
                                UiHost.current().toast("Names: a-z 0-9 _ - "
                                        + "(not 'public'), and not already used.", 0xFFF85149);
                                return;
                            }
                            // Source options are "(start empty)", "public", then the existing
                            // views in sorted order. "(start empty)" becomes a null source for
                            // addView, after which the designer opens page 0 of the new view.
                            List<String> from = new ArrayList<>();
                            from.add("(start empty)");
                            from.add("public");
                            from.addAll(viewNames(s.def));
                            UiHost.open(PickerPopup.simple("Start '" + nn + "' from", from,
                                    "(start empty)", src -> {
                                        s.addView(nn, src.equals("(start empty)") ? null : src);
                                        screen.openDesign(EditTarget.view(nn, 0));
                                    }));
                        })))
                .style(MiniButton.Style.ACCENT)));
    }

    /** Label for a stored owner UUID; the stored text itself if it isn't a valid UUID. */
    private static String ownerLabel(String uuid) {
        // Null and blank give "", which the caller shows as "(none)". A value that parses as a
        // UUID after trimming is looked up through Pickers.playerName; any other text is returned
        // as stored, untrimmed.
        if (uuid == null || uuid.isBlank()) return "";
        try {
            return Pickers.playerName(UUID.fromString(uuid.trim()));
        } catch (IllegalArgumentException e) {
            return uuid;
        }
    }

    /**
     * Same whole-lock replacement as setPageLock, but written through setViewLock.
     */
    private static void setViewLock(HologramDef d, String v, String perm, int op) {
        HologramDef.PageLock l = new HologramDef.PageLock();
        l.perm = perm == null ? "" : perm;
        l.opLevel = op;
        d.setViewLock(v, l);
    }

    // --- HOLOGRAM (placement, panel, visibility, ownership) -----------------

    public static void hologram(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        // d is only read while building, to choose which rows to add; the row getters and setters
        // read s.def at the moment they run.
        HologramDef d = s.def;

        f.add(Rows.header("Name"));
        // The alias is checked on its trimmed form and stored trimmed; the hint below shows the
        // command it is used in.
        f.add(Rows.text("Name", () -> s.def.alias,
                v -> s.edit("alias", () -> s.def.alias = v.trim()))
                .validator(v -> v.trim().matches(ALIAS_RX)));
        f.add(Rows.hint("Used in commands: /" + s.ctx.command + " <name> ... "
                + "Letters, numbers, _ - . +"));

        f.add(Rows.space(4));
        f.add(Rows.header("Placement"));
        // The shown mode comes from d.anchor: ENTITY shows "Follows a player", anything else
        // "Fixed in the world". Switching goes through s.structural because the rows below depend
        // on the anchor.
        f.add(Rows.choice("Mode", () -> List.of("Fixed in the world", "Follows a player"),
                () -> d.anchor == HologramDef.AnchorType.ENTITY ? "Follows a player"
                        : "Fixed in the world",
                v -> s.structural(() -> {
                    // Switching to follow: if no entity is set yet and a local player exists, the
                    // hologram anchors to that player and becomes private to them. It also forces
                    // billboard on, sets attach.mode to front only when the key is absent, and
                    // zeroes the offsets.
                    if (v.startsWith("Follows")) {
                        s.def.anchor = HologramDef.AnchorType.ENTITY;
                        if (s.def.anchorEntity == null && Minecraft.m_91087_().f_91074_ != null) {
                            s.def.anchorEntity = Minecraft.m_91087_().f_91074_.m_20148_();
                            s.def.privateToEntity = true;
                        }
                        s.def.billboard = true;
                        s.def.meta.putIfAbsent("attach.mode", "front");
                        s.def.offX = 0.0;
                        s.def.offY = 0.0;
                        s.def.offZ = 0.0;
                    } else {
                        // Switching to fixed clears the entity and the private flag, then
                        // repositions through moveToPlayer; with no local player the old
                        // coordinates stay.
                        s.def.anchor = HologramDef.AnchorType.POS;
                        s.def.anchorEntity = null;
                        s.def.privateToEntity = false;
                        moveToPlayer(s); // give it a sane position to stand at
                    }
                })));
        if (d.anchor == HologramDef.AnchorType.ENTITY) {
            f.add(Rows.info("Player", () -> Pickers.playerName(s.def.anchorEntity)));
            // Me only changes the anchor when the local player is present; Pick player parses the
            // chosen id string into a UUID.
            f.add(Rows.buttons(
                    new MiniButton("Me", () -> s.edit("anchorEntity", () -> {
                        if (Minecraft.m_91087_().f_91074_ != null)
                            s.def.anchorEntity = Minecraft.m_91087_().f_91074_.m_20148_();
                    })),
                    new MiniButton("Pick player...", () -> Pickers.players(id ->
                            s.edit("anchorEntity", () -> s.def.anchorEntity = UUID.fromString(id))))));
            f.add(Rows.choice("Who sees it", () -> List.of("Only that player", "Everyone"),
                    () -> s.def.privateToEntity ? "Only that player" : "Everyone",
                    v -> s.edit("private", () -> s.def.privateToEntity = v.startsWith("Only"))));
            // A missing attach.mode key means "offset only", so choosing that removes the key,
            // while front and above store their own name.
            f.add(Rows.choice("Position", () -> List.of("front", "above", "offset only"),
                    () -> s.def.meta.getOrDefault("attach.mode", "offset only"),
                    v -> s.edit("attachmode", () -> {
                        if (v.equals("offset only")) s.def.meta.remove("attach.mode");
                        else s.def.meta.put("attach.mode", v);
                    })));
            // Offsets step by 0.1 within -32 to 32 blocks.
            f.add(Rows.number("Shift right", () -> s.def.offX, v -> s.edit("offX", () -> s.def.offX = v), 0.1, -32, 32));
            f.add(Rows.number("Shift up", () -> s.def.offY, v -> s.edit("offY", () -> s.def.offY = v), 0.1, -32, 32));
            f.add(Rows.number("Shift forward", () -> s.def.offZ, v -> s.edit("offZ", () -> s.def.offZ = v), 0.1, -32, 32));
            f.add(Rows.hint("Shifts are blocks relative to the way the player's body faces."));
        } else {
            // Fixed mode: X and Z step by 0.1 within ±30,000,000, and Y within ±4096.
            f.add(Rows.number("X", () -> s.def.x, v -> s.edit("x", () -> s.def.x = v), 0.1, -30000000, 30000000));
            f.add(Rows.number("Y", () -> s.def.y, v -> s.edit("y", () -> s.def.y = v), 0.1, -4096, 4096));
            f.add(Rows.number("Z", () -> s.def.z, v -> s.edit("z", () -> s.def.z = v), 0.1, -30000000, 30000000));
            // When the definition has no dimension, the context's storedDim text is shown instead.
            f.add(Rows.info("Dimension", () -> s.def.dim == null
                    ? s.ctx.storedDim : s.def.dim.m_135782_().toString()));
            // Move in front of me runs moveToPlayer as a single edit; teleport is sent to the
            // screen as a "teleport" request with empty arguments.
            f.add(Rows.buttons(
                    new MiniButton("Move in front of me", () -> s.edit("moveme", () -> moveToPlayer(s)))
                            .tooltip("Also moves it to your dimension"),
                    new MiniButton("Teleport me there", () -> screen.request("teleport", "", "", false))));
            // Billboard goes through s.structural because the Facing rows below are only added
            // when billboard is off.
            f.add(Rows.toggle("Always face the viewer", () -> s.def.billboard,
                    b -> s.structural(() -> s.def.billboard = b)));
            if (!d.billboard) {
                // A null facing is shown and used as "south". Changing either facing or extra
                // rotation calls setFacing with the other's current value, which recomputes
                // fixedYawDeg.
                f.add(Rows.choice("Facing", () -> List.of("north", "east", "south", "west"),
                        () -> s.def.anchorFacing == null ? "south" : s.def.anchorFacing,
                        v -> s.edit("facing", () -> setFacing(s.def, v, s.def.rotationOffsetDeg))));
                // Extra rotation steps by 5 degrees within ±360; the double from the row is cast
                // to float.
                f.add(Rows.number("Extra rotation", () -> s.def.rotationOffsetDeg,
                        v -> s.edit("rotoff", () -> setFacing(s.def,
                                s.def.anchorFacing == null ? "south" : s.def.anchorFacing, (float) v)),
                        5.0, -360, 360));
                f.add(Rows.hint("Facing is the direction players look from when reading it head-on... "
                        + "try each and watch the world."));
            }
        }

        f.add(Rows.space(4));
        f.add(Rows.header("Size & look"));
        // Columns run 4 to 2048 and rows 2 to 2048 in whole steps, cast to int. By the hint's
        // sizes, 20 columns by 10 rows is 320 by 120 px.
        f.add(Rows.number("Columns", () -> s.def.cols, v -> s.edit("cols", () -> s.def.cols = (int) v), 1, 4, 2048));
        f.add(Rows.number("Rows", () -> s.def.rows, v -> s.edit("rows", () -> s.def.rows = (int) v), 1, 2, 2048));
        f.add(Rows.hint("1 column = 16 px, 1 row = 12 px. You can also drag the panel's corner on the canvas."));
        // World scale steps by 0.05 from 0.05 to 32; render distance steps by 4 from 1 to 512.
        f.add(Rows.number("World scale", () -> s.def.scale, v -> s.edit("scale", () -> s.def.scale = (float) v), 0.05, 0.05, 32));
        f.add(Rows.number("Render distance", () -> s.def.range, v -> s.edit("range", () -> s.def.range = v), 4, 1, 512));
        f.add(Rows.hint("How far away it is visible. The server config can cap this."));

        // Every look field goes through style(s), which creates the PanelStyle on first use, so
        // building this tab alone can attach an empty style to the definition.
        f.add(Rows.color("Background", () -> style(s).bg, c -> s.edit("bg", () -> style(s).bg = c)));
        f.add(Rows.number("Brightness", () -> style(s).brightness, v -> s.edit("bright", () -> style(s).brightness = (float) v), 0.05, 0, 2));
        f.add(Rows.number("Padding", () -> style(s).padding, v -> s.edit("pad", () -> style(s).padding = (int) v), 1, 0, 64));
        f.add(Rows.number("Corner radius", () -> style(s).cornerRadius, v -> s.edit("corner", () -> style(s).cornerRadius = (float) v), 1, 0, 256));
        // Border width is structural because the colour row is only added when the width is above
        // 0.
        f.add(Rows.number("Border width", () -> style(s).borderWidth, v -> s.structural(() -> style(s).borderWidth = (float) v), 0.5, 0, 32));
        if (style(s).borderWidth > 0) {
            f.add(Rows.color("Border colour", () -> style(s).borderColor, c -> s.edit("borderc", () -> style(s).borderColor = c)));
        }
        f.add(Rows.hint("The panel look applies to every page, menu and view of this hologram."));
        f.add(Rows.number("Content scale", () -> style(s).uiScale, v -> s.edit("ui", () -> style(s).uiScale = (float) v), 0.05, 0.1, 8));

        // Restricted sessions return here, so ownership, hidden, duplicate and delete controls are
        // never built for them; they see only the limits text.
        if (s.ctx.restricted) {
            // Players editing their own hologram: no owner/hide/delete controls, just their limit.
            f.add(Rows.space(6));
            f.add(Rows.header("Your hologram"));
            f.add(Rows.hint(s.ctx.limits));
            return;
        }

        f.add(Rows.space(6));
        f.add(Rows.header("Player ownership"));
        // Owner shows "none (staff only)" when null, otherwise a name from ownerName.
        f.add(Rows.info("Owner", () -> s.def.owner == null ? "none (staff only)"
                : ownerName(s.def.owner)));
        // The lock toggle and remove button only exist while there is an owner; removal is
        // structural because it decides whether these rows are added.
        if (s.def.owner != null) {
            f.add(Rows.toggle("Locked (owner can't edit)", () -> s.def.locked,
                    b -> s.edit("locked", () -> s.def.locked = b)));
            f.add(Rows.buttons(new MiniButton("Remove owner", () -> s.structural(() -> s.def.owner = null))
                    .style(MiniButton.Style.DANGER)));
        }
        f.add(Rows.toggle("Hidden (only staff see it)", () -> s.def.hidden,
                b -> s.edit("hidden", () -> s.def.hidden = b)));
        f.add(Rows.hint("Players make their own with /myholo create. Staff commands: "
                + "/aholo <id> staff hide|lock|reset|revoke|owner."));

        f.add(Rows.space(6));
        f.add(Rows.header("Hologram"));
        // Duplicate and delete are delegated to the screen's own methods.
        f.add(Rows.buttons(
                new MiniButton("Duplicate...", screen::duplicate)
                        .tooltip("Saved copy, placed in front of you"),
                new MiniButton("Delete hologram...", screen::deleteHologram)
                        .style(MiniButton.Style.DANGER)));
    }

    /**
     * With no connection, or no player info for the UUID, this falls back to the first 8
     * characters: 123e4567-e89b-... gives "123e4567... (offline)". Otherwise it returns the name
     * taken from the player info.
     */
    private static String ownerName(UUID id) {
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        PlayerInfo info = conn == null ? null : conn.m_104949_(id);
        return info == null ? id.toString().substring(0, 8) + "... (offline)"
                : info.m_105312_().getName();
    }

    /**
     * Creates the panel style lazily so every caller gets a non-null object; the new style is
     * stored on the definition.
     */
    private static PanelStyle style(EditorSession s) {
        if (s.def.panelStyle == null) s.def.panelStyle = new PanelStyle();
        return s.def.panelStyle;
    }

    /**
     * Does nothing without a local player. The new position is derived from the player's vectors
     * using the constants 2.0 and 0.4, then each coordinate is rounded to one decimal: 12.345
     * becomes 123.45, rounds to 123 and gives 12.3. The dimension is taken from the player too.
     */
    private static void moveToPlayer(EditorSession s) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        Vec3 look = p.m_20154_();
        Vec3 pos = p.m_146892_().m_82549_(look.m_82541_().m_82490_(2.0)).m_82492_(0, 0.4, 0);
        s.def.x = Math.round(pos.f_82479_ * 10) / 10.0;
        s.def.y = Math.round(pos.f_82480_ * 10) / 10.0;
        s.def.z = Math.round(pos.f_82481_ * 10) / 10.0;
        s.def.dim = p.m_9236_().m_46472_();
    }

    /**
     * Forces billboard off and records the facing and offset, then stores a yaw in (-180, 180].
     * Base yaws are south 0 (also any unknown text), west 90, east -90 and north 180. North with
     * offset 90 gives 270, which is above 180, so -90. South with -200 keeps -200 under Java's
     * sign-keeping %, which is at or below -180, so 160.
     */
    private static void setFacing(HologramDef d, String facing, float offset) {
        d.billboard = false;
        d.anchorFacing = facing;
        d.rotationOffsetDeg = offset;
        float base = switch (facing) {
            case "north" -> 180f;
            case "east" -> -90f;
            case "west" -> 90f;
            default -> 0f;
        };
        float yaw = (base + offset) % 360f;
        if (yaw > 180f) yaw -= 360f;
        if (yaw <= -180f) yaw += 360f;
        d.fixedYawDeg = yaw;
    }

    // --- INTERACTION (panel click, linked blocks, proximity) -----------------

    public static void interaction(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        f.add(Rows.header("Clicking the panel"));
        // A blank panel click action removes click.action; other text is stored as typed, without
        // trimming.
        f.add(Inspector.actionRow("Panel click",
                () -> s.def.meta.getOrDefault("click.action", ""),
                v -> s.edit("clickaction", () -> {
                    if (v.isBlank()) s.def.meta.remove("click.action");
                    else s.def.meta.put("click.action", v);
                }), s));
        f.add(Rows.hint("Runs when someone right-clicks the panel anywhere a button isn't. "
                + "Buttons win."));
        // Click box sizes step by 0.1 within 0 to 64 blocks; by the hint, 0 means the panel
        // itself.
        f.add(Rows.number("Click box width", () -> s.def.boxWidth,
                v -> s.edit("boxw", () -> s.def.boxWidth = v), 0.1, 0, 64));
        f.add(Rows.number("Click box height", () -> s.def.boxHeight,
                v -> s.edit("boxh", () -> s.def.boxHeight = v), 0.1, 0, 64));
        f.add(Rows.hint("Click box (blocks): optional area around the hologram that counts "
                + "as a panel click. 0 = the panel itself."));
        f.add(Rows.number("Click distance", () -> s.def.clickRange,
                v -> s.edit("clickrange", () -> s.def.clickRange = v), 0.5, 0, 64));
        f.add(Rows.hint("How far away players can click it (blocks). 0 = the server default; "
                + "the server config caps it."));

        f.add(Rows.space(6));
        f.add(Rows.header("Linked blocks"));
        // Iterates a copy of the link list. Each row keeps its own link object, and its remove
        // button later deletes that exact object through s.structural.
        for (HologramDef.BlockLink link : new ArrayList<>(s.def.links)) {
            f.add(Rows.item(
                    () -> BlockLinks.describe(link),
                    null, null,
                    new MiniButton("Copy", () -> {
                        // The example placeholder uses the link's name: link "chest" gives
                        // {link.container.count:chest}.
                        Minecraft.m_91087_().f_91068_.m_90911_("{link.container.count:" + link.name() + "}");
                        UiHost.current().toast("Copied {link.container.count:" + link.name() + "}",
                                Theme.OK);
                    }).tooltip("Copy an example placeholder"),
                    new MiniButton("✕", () -> s.structural(() -> s.def.links.remove(link)))
                            .style(MiniButton.Style.DANGER)));
        }
        if (s.def.links.isEmpty()) {
            f.add(Rows.hint(() -> "None yet.", Theme.MUTED));
        }
        f.add(Rows.buttons(new MiniButton("+ Link a block...", () -> {
            // Suggests "chest" for the first link, otherwise "link" plus the next count: with 2
            // links it suggests link3.
            String suggested = s.def.links.isEmpty() ? "chest" : "link" + (s.def.links.size() + 1);
            UiHost.open(PromptPopup.single("Link a block", "Name (e.g. chest, shop, oven)",
                    suggested, name -> {
                        String n = name.trim();
                        // The trimmed name must be 1 to 32 letters, digits, _ or -; otherwise a
                        // warning toast is shown and nothing else happens. A valid name starts
                        // block picking through EditorClient.pickBlock.
                        if (!n.matches("[A-Za-z0-9_\\-]{1,32}")) {
                            UiHost.current().toast("Use letters, numbers, _ and -", Theme.WARN);
                            return;
                        }
                        EditorClient.pickBlock(s, n);
                    }));
        }).tooltip("The editor steps aside: right-click the block to link, and it comes back")));
        f.add(Rows.hint("Read linked blocks with placeholders: {link.container.count:NAME}, "
                + "{link.furnace.progress:NAME}, {link.sign.line:NAME,1}, "
                + "{link.available:NAME}. Conditions: available(NAME). Shop mods add their own."));

        f.add(Rows.space(6));
        f.add(Rows.header("Walking up to it (proximity)"));
        // Radius and cooldown are stored as meta strings; metaNum reads them back, and setMetaNum
        // removes the key at 0 or below, so 0 is both what an unset value shows and the off
        // setting.
        f.add(Rows.number("Radius (blocks)", () -> metaNum(s, "proximity.radius"),
                v -> s.edit("prad", () -> setMetaNum(s, "proximity.radius", v)), 0.5, 0, 128));
        // Enter and leave actions are stored trimmed and removed when blank, through setMeta.
        f.add(Inspector.actionRow("On enter",
                () -> s.def.meta.getOrDefault("proximity.enter", ""),
                v -> s.edit("penter", () -> setMeta(s, "proximity.enter", v)), s));
        f.add(Inspector.actionRow("On leave",
                () -> s.def.meta.getOrDefault("proximity.leave", ""),
                v -> s.edit("pleave", () -> setMeta(s, "proximity.leave", v)), s));
        // Cooldown steps by one second up to 86400, one day.
        f.add(Rows.number("Re-trigger after (s)", () -> metaNum(s, "proximity.cooldown"),
                v -> s.edit("pcd", () -> setMetaNum(s, "proximity.cooldown", v)), 1, 0, 86400));
        f.add(Rows.hint("Radius 0 turns it off. Only players who can see the hologram trigger it. "
                + "Try advholo:menu_open?name=welcome, advholo:sound?id=... or advholo:actionbar?text=Hi!"));
    }

    /**
     * A missing key defaults to "0", and text that doesn't parse also gives 0, so "abc" shows as
     * 0.
     */
    private static double metaNum(EditorSession s, String k) {
        try { return Double.parseDouble(s.def.meta.getOrDefault(k, "0")); }
        catch (NumberFormatException e) { return 0; }
    }

    /**
     * Values of 0 or below remove the key; positive ones are stored as formatted by Rows.num.
     */
    private static void setMetaNum(EditorSession s, String k, double v) {
        if (v <= 0) s.def.meta.remove(k);
        else s.def.meta.put(k, Rows.num(v));
    }

    /**
     * Null or blank removes the key; other text is stored trimmed.
     */
    private static void setMeta(EditorSession s, String k, String v) {
        if (v == null || v.isBlank()) s.def.meta.remove(k);
        else s.def.meta.put(k, v.trim());
    }

    // --- DATA (raw meta, bindings) ------------------------------------------

    /** Keys the structured tabs manage for you; they stay off the free-form editor. */
    private static boolean managedKey(String k) {
        // Covers the @bind., view. and proximity. prefixes plus the two exact keys click.action
        // and attach.mode.
        return k.startsWith("@bind.") || k.startsWith("view.") || k.startsWith("proximity.")
                || k.equals("click.action") || k.equals("attach.mode");
    }

    public static void data(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        f.add(Rows.header("Variables"));
        f.add(Rows.hint("Values for {meta.KEY} and template variables "
                + "({KEY} is {data.KEY}, which checks these too)."));
        // Meta is split into three TreeMaps so each section lists its keys in sorted order. @bind.
        // keys go to binds with the 6-character prefix stripped, so @bind.estate becomes estate;
        // other managed keys are listed read-only at the end; everything else is a variable.
        Map<String, String> vars = new TreeMap<>();
        Map<String, String> binds = new TreeMap<>();
        Map<String, String> other = new TreeMap<>();
        s.def.meta.forEach((k, v) -> {
            if (k.startsWith("@bind.")) binds.put(k.substring(6), v);
            else if (managedKey(k)) other.put(k, v);
            else vars.put(k, v);
        });
        for (String k : vars.keySet()) {
            // Rows read live from meta by key; editing stores the text as typed, and the remove
            // button is structural because it drops a row.
            f.add(Rows.text(k, () -> s.def.meta.getOrDefault(k, ""),
                    v -> s.edit("meta:" + k, () -> s.def.meta.put(k, v)))
                    .button("✕", "Remove", fl -> s.structural(() -> s.def.meta.remove(k))));
        }
        f.add(Rows.buttons(new MiniButton("+ Add variable", () -> UiHost.open(new PromptPopup(
                "New variable", "",
                List.of(new PromptPopup.Input("Name", ""),
                        new PromptPopup.Input("Value", "", v -> true, "")),
                v -> {
                    // The name is trimmed, and empty or managed names are refused with a toast.
                    // The value is stored untrimmed, and an existing key is overwritten, as
                    // Map.put does.
                    String k = v[0].trim();
                    if (k.isEmpty() || managedKey(k)) {
                        UiHost.current().toast("That name is reserved.", 0xFFF85149);
                        return;
                    }
                    s.structural(() -> s.def.meta.put(k, v[1]));
                })))));

        f.add(Rows.space(6));
        f.add(Rows.header("Placeholder bindings"));
        f.add(Rows.hint("Give a placeholder namespace a default argument: binding 'estate' "
                + "= 'shop1' makes {estate.price} mean {estate.price:shop1}. Use 'ns.key' "
                + "to bind one key only."));
        // Binding rows display the stripped key and add the @bind. prefix back when reading,
        // writing and removing.
        for (String k : binds.keySet()) {
            f.add(Rows.text(k, () -> s.def.meta.getOrDefault("@bind." + k, ""),
                    v -> s.edit("bind:" + k, () -> s.def.meta.put("@bind." + k, v)))
                    .button("✕", "Remove", fl -> s.structural(
                            () -> s.def.meta.remove("@bind." + k))));
        }
        // New bindings are stored under @bind. plus the trimmed, lowercased namespace, with a
        // trimmed value; this path has no reserved-name check like the variable one.
        f.add(Rows.buttons(new MiniButton("+ Add binding", () -> UiHost.open(new PromptPopup(
                "New binding", "",
                List.of(new PromptPopup.Input("Namespace or ns.key", ""),
                        new PromptPopup.Input("Value", "")),
                v -> s.structural(() -> s.def.meta.put(
                        "@bind." + v[0].trim().toLowerCase(Locale.ROOT), v[1].trim())))))));

        f.add(Rows.space(6));
        f.add(Rows.header("Data source"));
        // A blank data binding is stored as null, and null shows as an empty field; other text is
        // trimmed.
        f.add(Rows.text("Data binding", () -> s.def.binding == null ? "" : s.def.binding,
                v -> s.edit("binding", () -> s.def.binding = v.isBlank() ? null : v.trim()))
                .placeholder("e.g. estate:shop1"));
        f.add(Rows.hint("Templates read {KEY} from this source first (a mod's data provider, "
                + "or 'namespace:args')."));
        // The template id is only displayed here, not editable.
        f.add(Rows.info("Template", () -> s.def.templateId == null ? "(none)" : s.def.templateId));

        f.add(Rows.space(6));
        f.add(Rows.header("Try placeholders"));
        // The test text is kept on the screen, not in the definition, so it is not saved with the
        // hologram; the button below sends it in a "parse" request.
        f.add(TokenPopups.richText(
                Rows.text("Text", () -> screen.parseInput, v -> screen.parseInput = v), s.ctx));
        f.add(Rows.buttons(new MiniButton("Show result for me",
                () -> screen.request("parse", screen.parseInput, "", false))
                .style(MiniButton.Style.ACCENT)));
        // While parseOutput is empty the hint says where the result will appear; afterwards it
        // shows the output after a » mark.
        f.add(Rows.hint(() -> screen.parseOutput.isEmpty()
                ? "Result appears here (uses the saved hologram's data)."
                : "» " + screen.parseOutput, Theme.TEXT));

        // Managed keys gathered above are listed read-only, and only when there is at least one.
        if (!other.isEmpty()) {
            f.add(Rows.space(6));
            f.add(Rows.header("Set by other tabs"));
            other.forEach((k, v) -> f.add(Rows.info(k, () -> s.def.meta.getOrDefault(k, ""))));
        }
    }

    // --- TEMPLATES ----------------------------------------------------------

    public static void templates(Form f, EditorSession s, EditorScreen screen) {
        f.clear();
        f.add(Rows.header("Apply a template"));
        f.add(Rows.hint("Layout templates replace the widgets of the page you're editing. "
                + "Snapshot templates replace the whole hologram's design (pages, menus, "
                + "views...) but keep its name and position. You can undo either."));
        // Templates come from the context's list; an empty list shows a muted note.
        if (s.ctx.templates.isEmpty()) {
            f.add(Rows.hint(() -> "No templates on this server yet.", Theme.MUTED));
        }
        for (EditorContext.TemplateInfo t : s.ctx.templates) {
            // Apply's confirmation text depends on t.snapshot(): a snapshot replaces the whole
            // design, anything else replaces only the widgets of the current target. Confirming
            // sends a template_get request for the id; the ✕ button sends template_delete after
            // its own confirmation.
            f.add(Rows.item(() -> t.info(), null, null,
                    new MiniButton("Apply", () -> UiHost.open(new ConfirmPopup(
                            "Apply template",
                            t.snapshot()
                                    ? "Replace this hologram's whole design with '" + t.id() + "'?"
                                    : "Replace the widgets on " + s.target.label(s.def)
                                            + " with '" + t.id() + "'?",
                            "Apply", false,
                            () -> screen.request("template_get", t.id(), "", false))))
                            .style(MiniButton.Style.ACCENT),
                    new MiniButton("✕", () -> UiHost.open(new ConfirmPopup(
                            "Delete template",
                            "Delete the template file '" + t.id() + "' from the server?",
                            "Delete", true,
                            () -> screen.request("template_delete", t.id(), "", false))))
                            .style(MiniButton.Style.DANGER)));
        }

        f.add(Rows.space(6));
        f.add(Rows.header("Save this hologram as a template"));
        // The validator accepts an empty field, so an untouched name isn't flagged, but the save
        // button still needs 1 to 48 characters of a-z, 0-9, _ or - after trimming and
        // lowercasing: " My_Tpl " becomes "my_tpl" and passes.
        f.add(Rows.text("Name", () -> screen.templateName, v -> screen.templateName = v)
                .validator(v -> v.isEmpty() || v.toLowerCase(Locale.ROOT).matches("[a-z0-9_\\-]{1,48}"))
                .placeholder("a-z 0-9 _ -"));
        f.add(Rows.text("Description", () -> screen.templateDesc, v -> screen.templateDesc = v)
                .placeholder("optional"));
        f.add(Rows.toggle("Replace if it exists", () -> screen.templateReplace,
                b -> screen.templateReplace = b));
        f.add(Rows.buttons(new MiniButton("Save as template", () -> {
            String n = screen.templateName.trim().toLowerCase(Locale.ROOT);
            if (!n.matches("[a-z0-9_\\-]{1,48}")) {
                UiHost.current().toast("Enter a template name first.", 0xFFF85149);
                return;
            }
            // saveThen runs the template_save request with the name, description and replace flag;
            // by the hint below, pending changes are saved first.
            screen.saveThen(() -> screen.request("template_save", n, screen.templateDesc,
                    screen.templateReplace));
        }).style(MiniButton.Style.ACCENT)));
        f.add(Rows.hint("Saves first if you have unsaved changes. The file lands in "
                + "config/advancedinteractions/templates/ - copy it to another server to share it."));

        f.add(Rows.space(6));
        // Reload sends a templates_reload request with empty arguments.
        f.add(Rows.buttons(new MiniButton("Reload templates & images",
                () -> screen.request("templates_reload", "", "", false))
                .tooltip("Pick up template and image files added to the server's config folder")));
    }
}
