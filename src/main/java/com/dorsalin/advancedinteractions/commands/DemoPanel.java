/*
 * Assembles a complete hologram definition for a twelve-page demo panel, plus one per-player menu
 * and three role overlays, by filling a HologramDef and its widget lists. build is the only entry
 * point. It puts the home page into d.widgets, then calls one private page method per remaining
 * page, each filling a fresh list that build stores in d.pages in the same order as the title
 * array. Every page method first calls chrome for the shared header, page counter, footer and
 * navigation, then uses the text, center, button, shape, input, anim and cond helpers at the
 * bottom to create and configure widgets. Widget ids carry a per-page prefix such as p4_, so the
 * view settings in build can name single widgets by id.
 */
package com.dorsalin.advancedinteractions.commands;

import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ButtonStyle;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.panel.WidgetAnim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Builds the "Showcase" hologram: a 12-page tour of AdvancedInteractions
 * (a home page plus 11 feature pages), with a per-player quick menu and role views.
 */
final class DemoPanel {

    /** Layout: 256x168 units, 16x14 grid at scale 0.8, billboarded. */
    private static final int W = 256, H = 168, PAGES = 12;

    /** Palette: button fills and their hover colours. */
    private static final int BLUE = 0xFF2A6FDB, BLUE_H = 0xFF4E8EF5;
    /**
     * Each base colour has an _H partner; the button helper takes both, using the first as the
     * fill and the second as the hover colour.
     */
    private static final int GREEN = 0xFF2E9E4F, GREEN_H = 0xFF45C568;
    private static final int PURPLE = 0xFF7B3FC4, PURPLE_H = 0xFF9B63E0;
    private static final int RED = 0xFFC0392B, RED_H = 0xFFE0564A;
    private static final int GOLD = 0xFFC08A1E, GOLD_H = 0xFFE0A93A;
    private static final int SLATE = 0xFF3A4556, SLATE_H = 0xFF56647A;

    /** Hover sound used on the demo's buttons. */
    private static final String CLICK_SOUND = "minecraft:block.note_block.hat";

    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated, so build is the only way in.
     */
    private DemoPanel() {}

    /** Creates the showcase definition; the owner, if given, is bound to the "owner" view. */
    static HologramDef build(String alias, UUID owner) {
        // Each call returns a new definition with new widget lists, so two aliases built from this
        // never share widgets.
        HologramDef d = new HologramDef();
        d.alias = alias;
        // The grid is 16 by 14, and the W and H constants divide evenly by it: 256 / 16 = 16 and
        // 168 / 14 = 12 units per cell.
        d.cols = 16;
        d.rows = 14;
        d.scale = 0.8f;
        d.billboard = true;
        d.range = 64;
        d.clickRange = 8;
        d.panelStyle.bg = 0xE0141820;
        d.panelStyle.padding = 6;
        d.panelStyle.cornerRadius = 8;
        d.panelStyle.borderWidth = 1.5f;
        d.panelStyle.borderColor = 0xFF3B5BA0;

        // ---- Page 1: home menu ----
        homePage(d.widgets);

        // ---- Pages 2-12 and their titles ----
        String[] titles = {"Shapes", "Button Styles", "Click Behaviour", "Shop & Inputs",
                "Live Data", "Conditions & Schedules", "Animations", "Block Links",
                "Views & Permissions", "Staff-Only Page", "Locked Page"};
        // The switch index i is also the position in titles, so each page's content and title are
        // appended together and d.pageTitles stays the same length as d.pages. Reordering titles
        // without reordering the cases would put titles on the wrong content. The page number
        // shown by chrome is i + 2, because the home page lives in d.widgets rather than in
        // d.pages.
        for (int i = 0; i < titles.length; i++) {
            List<PanelWidget> page = new ArrayList<>();
            switch (i) {
                case 0 -> shapesPage(page);
                case 1 -> stylesPage(page);
                case 2 -> clickPage(page);
                case 3 -> shopPage(page);
                case 4 -> dataPage(page);
                case 5 -> conditionsPage(page);
                case 6 -> animationsPage(page);
                case 7 -> linksPage(page);
                case 8 -> viewsPage(page);
                case 9 -> staffPage(page);
                case 10 -> lockedPage(page);
            }
            d.pages.add(page);
            d.pageTitles.add(titles[i]);
        }
        // Page 11 is bound to the "staff" view.
        d.setPageViewBinding(10, "staff");
        // Page 12: permission lock.
        HologramDef.PageLock locked = new HologramDef.PageLock();
        // As the comments here state, index 10 is page 11 and index 11 is page 12, so these page
        // indices count the home page as 0. In d.pages the same pages sit at positions 9 and 10,
        // because that list starts with the Shapes page.
        locked.perm = "adv.holo.demo.locked";
        d.setPageLock(11, locked);

        // ---- Per-player menu: replaces the page for just the player ----
        List<PanelWidget> quick = new ArrayList<>();
        // The key "quick" must match the name in the home page's advholo:menu_open?name=quick
        // action.
        quickMenu(quick);
        d.menus.put("quick", quick);

        // ---- Views: role overlays on top of the pages ----
        // Staff badge.
        d.views.put("staff", badge("staff", 152, "STAFF", RED));
        // Staff also gets a per-page overlay.
        List<List<PanelWidget>> staffPages = new ArrayList<>();
        // The overlay list gets 11 entries, one per list in d.pages, and each is a fresh badge
        // list, so the staff note can be added to a single page's overlay. Index 8 lines up with
        // the ninth page list, which viewsPage filled (page 10), the page that describes the staff
        // overlay as page-aware.
        for (int i = 0; i < 11; i++) staffPages.add(badge("staff", 152, "STAFF", RED));
        staffPages.get(8).add(text("v_staff_note", 8, 86,
                "&c[staff view] an overlay shown on this page only", 0.6f));
        d.viewPages.put("staff", staffPages);
        // Staff view needs op level 2.
        HologramDef.PageLock staffLock = new HologramDef.PageLock();
        // The staff view is locked by op level, while the vip view below is locked by a permission
        // node, so the demo shows both kinds of view lock.
        staffLock.opLevel = 2;
        d.setViewLock("staff", staffLock);
        // Badge x positions differ per view (staff 152, vip 108, owner 64), so the badges never
        // overlap. Each is 40 wide, giving 64–104, 108–148 and 152–192, all between PREV, which
        // ends at 58, and NEXT, which starts at 198.
        d.views.put("vip", badge("vip", 108, "VIP", 0xFFD4A017));
        HologramDef.PageLock vipLock = new HologramDef.PageLock();
        vipLock.perm = "adv.holo.demo.vip";
        d.setViewLock("vip", vipLock);
        // Owner view, bound to the owner's UUID.
        d.views.put("owner", badge("owner", 64, "OWNER", 0xFF1E9BB8));
        // The owner view has no lock. It is tied to a player only through this meta key, which is
        // skipped when owner is null, leaving the owner view defined but with no UUID bound.
        if (owner != null) d.meta.put("view.owner.uuid", owner.toString());

        // The public note is hidden in every role view...
        Set<String> hidePublicNote = new HashSet<>(Set.of("p10_public_note"));
        // Each view gets its own HashSet copy, so the three are separate mutable sets rather than
        // one shared instance or the immutable Set.of result. Changing one view's hidden set later
        // leaves the others as they are.
        d.viewHiddenWidgets.put("staff", new HashSet<>(hidePublicNote));
        d.viewHiddenWidgets.put("vip", new HashSet<>(hidePublicNote));
        // Together with the only-view rule below, this decides the two lines that share y 96 on
        // page 10. The public view shows only the note, the owner view only the owner line, and
        // the staff and vip views neither, so the two never overlap.
        d.viewHiddenWidgets.put("owner", new HashSet<>(hidePublicNote));
        // ...while the owner-only line shows only in the owner view.
        d.widgetOnlyView.put("p10_owner_line", "owner");

        d.meta.put("demo_name", "Showcase");
        // The panel click action and the proximity greeting use the same advholo:name?key=value
        // form as the button actions, and {player.name} is left unexpanded in the stored string.
        d.meta.put("click.action",
                "advholo:actionbar?text=&7You clicked the panel itself (the panel click action).");
        // Like every meta value set here, the radius and cooldown are stored as strings, so they
        // must be written as numeric text.
        d.meta.put("proximity.radius", "6");
        d.meta.put("proximity.enter",
                "advholo:actionbar?text=&bWelcome to the showcase, {player.name}! &7Look at a button and right-click.");
        d.meta.put("proximity.cooldown", "60");
        return d;
    }

    // ----------------------------------------------------------------- page 1: home

    private static void homePage(List<PanelWidget> w) {
        // The title starts with :grad, so chrome keeps it as it is instead of prefixing &l. Page
        // number 1 also makes chrome skip the round home button.
        chrome(w, "p1_", ":grad[sunset]AdvancedInteractions Showcase:", 1);

        // {var.coins:0} is the same coin readout used on the click page and in the quick menu,
        // with 0 after the colon.
        w.add(center("p1_hi", 19, "Welcome, &e{player.name}&f!  &7Coins: &6{var.coins:0}", 0.9f));
        w.add(center("p1_sub", 31, "&7Every button here does something. Hover for a tip.", 0.65f));

        String[][] sections = {
                {"Shapes", "Clickable shapes with real outlines and borders"},
                {"Button Styles", "Rounded, pill, outline, glass, gradient and icon buttons"},
                {"Click Behaviour", "Cooldowns, costs, click types, confirmations, action chains"},
                {"Shop & Inputs", "A bakery shop and input fields (number, slider, toggle...)"},
                {"Live Data", "Placeholders and live charts"},
                {"Conditions", "Show things by time, server flags, rotation and per player"},
                {"Animations", "Every animation, including play-on-hover"},
                {"Block Links", "Show what's in a linked chest, furnace or sign"},
                {"Views", "Different content per role (staff, VIP, owner)"},
                {"Staff Page", "Only staff can open this page"},
                {"Locked Page", "Needs the adv.holo.demo.locked permission"}};
        // Eleven sections fill a 3-column grid: col = i % 3, row = i / 3, x = 8 + col*82, y = 42 +
        // row*17, and section i opens page i + 2. For example, i = 10 gives col 1, row 3, x = 90,
        // y = 93 and page 12. The empty twelfth slot (col 2, row 3, x = 172, y = 93) is where the
        // Quick Menu button below is placed.
        for (int i = 0; i < sections.length; i++) {
            int col = i % 3, row = i / 3, page = i + 2;
            // Pages 11 and 12 are the restricted pages, so their buttons use RED and GOLD with
            // matching hover colours, and every other section uses BLUE.
            int fill = page == 11 ? RED : page == 12 ? GOLD : BLUE;
            int hover = page == 11 ? RED_H : page == 12 ? GOLD_H : BLUE_H;
            ButtonWidget b = button("p1_go" + page, 8 + col * 82, 42 + row * 17, 78, 14,
                    "advholo:page_set?page=" + page, sections[i][0], fill, hover);
            // rounded overwrites shape, radius and hover scale, so any style change meant to stick
            // has to come after it; here only click settings follow.
            rounded(b);
            ClickSettings c = b.click();
            c.tooltip = "&f" + sections[i][1];
            c.hoverSound = CLICK_SOUND;
            w.add(b);
        }

        // The per-player quick menu.
        ButtonWidget menu = button("p1_menu", 172, 93, 78, 14, "advholo:menu_open?name=quick",
                "Quick Menu", PURPLE, PURPLE_H);
        // PILL replaces the shape, and because rounded is not called, radius and hover scale stay
        // as the button constructor left them.
        menu.style().shape = ButtonStyle.Shape.PILL;
        menu.style().hoverGlow = true;
        menu.click().tooltip = "&fA menu replaces this page for just you";
        w.add(menu);

        // The two tips at y 116 and 124 sit below the last button row, which spans y 93 to 107,
        // and above the footer line at y 149.
        w.add(text("p1_tip", 8, 116,
                "&8Right-click to use. Left-click works only where it's set. The editor key edits this panel.", 0.5f));
        w.add(text("p1_tip2", 8, 124,
                "&8Walk away and back for the greeting; click empty panel space for the panel action.", 0.5f));
    }

    // ---------------------------------------------------------- page 2: shapes

    private static void shapesPage(List<PanelWidget> w) {
        chrome(w, "p2_", "Shapes", 2);

        // 6 columns x 3 rows at 42-unit spacing.
        record Cell(String label, ShapeWidget.Type type, int fill, ShapeWidget.Dir dir) {}
        // There are fifteen cells for eighteen slots. Slots 15 to 17 have no Cell and are built by
        // the else branches below. Because the i < cells.length test comes first, a sixteenth Cell
        // would take slot 15 and replace the border demo.
        Cell[] cells = {
                new Cell("rect", ShapeWidget.Type.RECT, 0xFFE74C3C, null),
                new Cell("rrect", ShapeWidget.Type.RRECT, 0xFFE67E22, null),
                new Cell("square", ShapeWidget.Type.SQUARE, 0xFFF1C40F, null),
                new Cell("line", ShapeWidget.Type.LINE, 0xFFFFFFFF, null),
                new Cell("triangle", ShapeWidget.Type.TRIANGLE, 0xFF2ECC71, ShapeWidget.Dir.UP),
                new Cell("rtriangle", ShapeWidget.Type.RTRIANGLE, 0xFF1ABC9C, ShapeWidget.Dir.RIGHT),
                new Cell("arrow", ShapeWidget.Type.ARROW, 0xFF3498DB, ShapeWidget.Dir.RIGHT),
                new Cell("chevron", ShapeWidget.Type.CHEVRON, 0xFF9B59B6, ShapeWidget.Dir.RIGHT),
                new Cell("oval", ShapeWidget.Type.OVAL, 0xFFFF6FB5, null),
                new Cell("circle", ShapeWidget.Type.CIRCLE, 0xFF00D2D3, null),
                new Cell("pentagon", ShapeWidget.Type.PENTAGON, 0xFFA3E635, null),
                new Cell("hexagon", ShapeWidget.Type.HEXAGON, 0xFFF59E0B, null),
                new Cell("star", ShapeWidget.Type.STAR, 0xFFFDE047, null),
                new Cell("route", ShapeWidget.Type.ROUTE_SHIELD, 0xFFFFFFFF, null),
                new Cell("interstate", ShapeWidget.Type.INTERSTATE_SHIELD, 0xFF1D4FB8, null)
        };
        // Slot i sits at col = i % 6, row = i / 6, with top-left cx = col*42 + 8 and cy = 20 +
        // row*40. For example, slot 17 is col 5, row 2, giving cx = 218 and cy = 100. Most shapes
        // are 26 wide, so cx + 13 is each slot's horizontal centre for labels and shield numbers.
        for (int i = 0; i < 18; i++) {
            int col = i % 6, row = i / 6;
            int cx = col * 42 + 8, cy = 20 + row * 40;
            String id = "p2_s" + i;
            String label;
            if (i < cells.length) {
                Cell c = cells[i];
                // LINE gets height 3 instead of 20, and the next step moves it down 9, so its band
                // (cy+9 to cy+12) sits at the middle of the 20-unit cell.
                ShapeWidget s = shape(id, c.type, cx, cy, 26, c.type == ShapeWidget.Type.LINE ? 3 : 20, c.fill);
                if (c.type == ShapeWidget.Type.LINE) {
                    s.setPos(cx, cy + 9);
                }
                // Only the four directional types carry a dir; null skips setDir, leaving the
                // shape's own direction.
                if (c.dir != null) {
                    s.setDir(c.dir);
                }
                // RRECT is the only cell given a corner radius, 6; the plain RECT and SQUARE keep
                // sharp corners.
                if (c.type == ShapeWidget.Type.RRECT) {
                    s.setCornerRadius(6);
                }
                label = c.label;
                // The switch changes the label only for the three interactive shapes; every other
                // type keeps c.label from its Cell.
                switch (c.type) {
                    // The star is the only shape with particles and an animation: ten
                    // happy_villager particles on click and SPIN at speed 0.15 with amount 0.
                    case STAR -> {
                        clickable(s, "advholo:message?text=&e★ You found the star! &7Shapes can run actions too.",
                                "&fClick me!");
                        s.interaction().particle = "minecraft:happy_villager";
                        s.interaction().particleCount = 10;
                        anim(s, WidgetAnim.Type.SPIN, 0.15f, 0f);
                        label = "star (click)";
                    }
                    case CIRCLE -> {
                        clickable(s, "advholo:actionbar?text=&bYou clicked inside the circle.",
                                "&fThe click area is round:\n&7its empty corners don't count");
                        label = "circle (click)";
                    }
                    // The arrow runs the same advholo:page_next action as chrome's NEXT button, so
                    // a shape can also navigate.
                    case ARROW -> {
                        clickable(s, "advholo:page_next", "&fNext page");
                        label = "arrow = next";
                    }
                    default -> { }
                }
                w.add(s);
                // The two shield types get a number text centred on the shape at cx + 13, 6 or 7
                // units below the top. It is added after the shape, with the id suffix _n.
                if (c.type == ShapeWidget.Type.ROUTE_SHIELD) {
                    w.add(center(id + "_n", cy + 6, "&0&l66", 0.6f, cx + 13));
                }
                if (c.type == ShapeWidget.Type.INTERSTATE_SHIELD) {
                    w.add(center(id + "_n", cy + 7, "&f&l95", 0.6f, cx + 13));
                }
            } else if (i == 15) {
                // Border demo: a chevron with a white stroke.
                ShapeWidget s = shape(id, ShapeWidget.Type.CHEVRON, cx, cy, 26, 20, 0xFF263238);
                s.setDir(ShapeWidget.Dir.RIGHT);
                // setBorder takes a colour and a double width; 1.5 matches the width set on the
                // panel border in build.
                s.setBorder(0xFFFFFFFF, 1.5);
                w.add(s);
                label = "border";
            } else if (i == 16) {
                // Rotated square.
                ShapeWidget s = shape(id, ShapeWidget.Type.RECT, cx + 3, cy, 20, 20, 0xFF8E44AD);
                // This RECT is an equal 20 by 20, rotated by 30. The extra 3 on x centres the
                // 20-wide box on cx + 13, like the 26-wide shapes in the other slots.
                s.setRotation(30);
                w.add(s);
                label = "rotated";
            } else {
                // Layers + transparency: three overlapping rectangles, the top one translucent.
                ShapeWidget a = shape(id + "a", ShapeWidget.Type.RECT, cx, cy, 16, 14, 0xFFE74C3C);
                // Three 16x14 rectangles, each 5 right and 3 down from the last, get layers 0, 1
                // and 2. They are added to w out of that order (c, a, b), so the stacking shown
                // depends on setLayer rather than on list position.
                a.setLayer(0);
                ShapeWidget b2 = shape(id + "b", ShapeWidget.Type.RECT, cx + 5, cy + 3, 16, 14, 0xFF2ECC71);
                b2.setLayer(1);
                ShapeWidget c2 = shape(id + "c", ShapeWidget.Type.RECT, cx + 10, cy + 6, 16, 14, 0x803498DB);
                c2.setLayer(2);
                w.add(c2); w.add(a); w.add(b2);
                label = "layers+alpha";
            }
            // Every slot gets a caption 24 below cy, centred at cx + 13; for slot 17 that is y 124
            // at x 231.
            w.add(center(id + "_l", cy + 24, "&7" + label, 0.5f, cx + 13));
        }
        w.add(text("p2_hint", 8, 139, "&8Try clicking the star, the circle and the arrow.", 0.5f));
    }

    // ----------------------------------------------------- page 3: button styles

    private static void stylesPage(List<PanelWidget> w) {
        chrome(w, "p3_", "Button Styles", 3);
        // Each row holds label, action and caption. Cell 6 has an empty label because it is
        // icon-only, and it must stay at index 6 to match the switch case that turns it into a
        // circle.
        String[][] cells = {
                {"Where am I?", "advholo:message?text=&7You are at &f{pos.blockx}, {pos.blocky}, {pos.blockz} &7in &f{holo.dim}", "flat (classic)"},
                {"What time?", "advholo:message?text=&7Server time &f{server.time}&7, world time &f{world.time}", "rounded"},
                {"Ding!", "advholo:sound?id=minecraft:block.note_block.pling&volume=1&pitch=1.4", "pill + glow + grow"},
                {"Who's on?", "advholo:message?text=&f{server.players}&7/{server.players.max} players online", "outline"},
                {"My balance", "advholo:message?text=&7Balance: &a{econ.player.balance} &8(needs an economy mod)", "glass"},
                {"Say hello", "demo:hello", "gradient"},
                {"", "advholo:message?text=&bIcons can be any item or a texture.", "icon only (circle)"},
                {"Home", "advholo:page_set?page=1", "item icon + label"},
                {"VIP lounge", "advholo:message?text=&6Welcome to the VIP lounge!", "greyed out: needs VIP"}
        };
        for (int i = 0; i < cells.length; i++) {
            // Cells fill a 3x3 grid with x = 8 + col*82 and y = 22 + row*38; cell 5, for example,
            // lands at col 2, row 1, x = 172, y = 60.
            int col = i % 3, row = i / 3;
            int x = 8 + col * 82, y = 22 + row * 38;
            // Hover colour is passed as 0 and set again only in case 0, so buttons 1 to 8 keep
            // hover colour 0 and show hover through style fields such as hoverScale and hoverGlow.
            ButtonWidget b = button("p3_b" + i, x, y, 78, 16, cells[i][1], cells[i][0], BLUE, 0);
            // st is changed in place in the switch, the same way the other pages assign b.style()
            // fields directly.
            ButtonStyle st = b.style();
            switch (i) {
                case 0 -> b.setColorHover(BLUE_H);
                case 1 -> { st.shape = ButtonStyle.Shape.ROUNDED; st.radius = 5; st.hoverScale = 1.04f; b.setColor(GREEN); }
                case 2 -> { st.shape = ButtonStyle.Shape.PILL; st.hoverGlow = true; st.hoverScale = 1.06f; b.setColor(PURPLE); }
                case 3 -> { st.shape = ButtonStyle.Shape.ROUNDED; st.fill = ButtonStyle.Fill.OUTLINE; st.borderWidth = 1.5f; b.setColor(0xFF4FC3F7); }
                case 4 -> { st.shape = ButtonStyle.Shape.ROUNDED; st.fill = ButtonStyle.Fill.TRANSPARENT;
                            st.borderWidth = 1; st.borderColor = 0x80FFFFFF; st.hoverGlow = true; b.setColor(0xFFB0BEC5); }
                case 5 -> { st.shape = ButtonStyle.Shape.ROUNDED; st.fill = ButtonStyle.Fill.GRADIENT;
                            st.gradientTo = 0xFF7A1F12; st.hoverScale = 1.05f; st.pressedColor = 0xFFFFD54F; b.setColor(0xFFFF7043); }
                // Case 6 shrinks to 20x20 and moves to x + 29, y - 2, which centres it in the
                // 78x16 slot: 29 + 10 = 39, half of 78, and 2 of the extra 4 height goes above.
                case 6 -> { b.setSize(20, 20); b.setPos(x + 29, y - 2);
                            st.shape = ButtonStyle.Shape.CIRCLE; st.icon = "minecraft:diamond";
                            st.iconPos = ButtonStyle.IconPos.ONLY; st.iconSize = 12; st.hoverScale = 1.12f;
                            b.setColor(SLATE); b.click().tooltip = "&fIcon-only round button"; }
                case 7 -> { st.shape = ButtonStyle.Shape.ROUNDED; st.icon = "minecraft:compass"; st.iconSize = 10;
                            b.setColor(SLATE); b.click().tooltip = "&fBack to the first page"; }
                case 8 -> { st.shape = ButtonStyle.Shape.PILL; b.setColor(GOLD);
                            // Case 8 is gated by a permission with Unusable.DISABLE, which the
                            // caption calls greyed out, and it gives a tooltip naming the node.
                            ClickSettings c = b.click(); c.usePerm = "adv.holo.demo.vip";
                            c.unusable = ClickSettings.Unusable.DISABLE;
                            c.tooltip = "&fNeeds &eadv.holo.demo.vip&f (or op 2 without LuckPerms)"; }
                default -> { }
            }
            // This runs after the switch, so every cell gets the hover sound, including those
            // whose case already set a tooltip.
            b.click().hoverSound = CLICK_SOUND;
            w.add(b);
            // Captions sit 19 below the button and centre at x + 39, the middle of the 78-wide
            // slot, even for case 6, whose button was moved.
            w.add(center("p3_c" + i, y + 19, "&7" + cells[i][2], 0.5f, x + 39));
        }
        w.add(text("p3_hint", 8, 136, "&8Save any look as a preset in the editor (Style > Save as preset).", 0.5f));
    }

    // -------------------------------------------------- page 4: click behaviour

    private static void clickPage(List<PanelWidget> w) {
        chrome(w, "p4_", "Click Behaviour", 4);
        // The coin readout sits at x 172 in the top row, to the right of the descriptions, and
        // uses the same 0 default as the home page.
        w.add(text("p4_coins", 172, 19, "&7Coins: &6&l{var.coins:0}", 0.8f));

        // 0: cooldown + action chain
        ButtonWidget coins = row(w, 0, "Daily coins", GREEN, GREEN_H,
                "advholo:var_add?key=coins&amount=10",
                "&7cooldown 10s, adds to {var.coins}, then a sound and a message");
        // cooldownTicks 200 matches the 10s in the description, at the game's 20 ticks per second.
        coins.click().cooldownTicks = 200;
        // Chain steps are tied to When.SUCCESS with delay 0, so they follow a successful var_add.
        // The actionbar reads {var.coins} without the :0 used by the readouts.
        coins.click().chain.add(new ClickSettings.Step(
                "advholo:sound?id=minecraft:entity.player.levelup&volume=0.6&pitch=1.5", ClickSettings.Step.When.SUCCESS, 0));
        coins.click().chain.add(new ClickSettings.Step(
                "advholo:actionbar?text=&a+10 coins! &7You have &6{var.coins}", ClickSettings.Step.When.SUCCESS, 0));

        // 1: click types
        ButtonWidget types = row(w, 1, "Click types", BLUE, BLUE_H,
                "advholo:actionbar?text=&fThat was a normal (right) click.",
                "&7right-click, left-click and shift-click differ");
        // The main action serves plain right-clicks, while leftAction and shiftAction give the
        // other two click types their own actions.
        types.click().leftAction = "advholo:actionbar?text=&eThat was a left click.";
        types.click().shiftAction = "advholo:actionbar?text=&dThat was a shift-click.";

        // 2: confirmation
        ButtonWidget reset = row(w, 2, "Reset coins", RED, RED_H,
                "advholo:var_set?key=coins&value=0", "&7asks \"are you sure?\" first");
        // The confirm prompt includes {var.coins:0}, so the question shows the coin count being
        // reset.
        reset.click().confirm = "Reset your coins (&6{var.coins:0}&f) back to 0?";
        reset.click().chain.add(new ClickSettings.Step(
                "advholo:actionbar?text=&cYour coins were reset.", ClickSettings.Step.When.SUCCESS, 0));

        // 3: cost + delayed chain
        ButtonWidget box = row(w, 3, "Mystery box", PURPLE, PURPLE_H,
                "advholo:sound?id=minecraft:block.chest.open&volume=1&pitch=1",
                "&7costs 1 emerald, then steps play out with delays");
        // The box costs one emerald. The chain then waits 0.5 and 1.5 before its first two steps;
        // the second shows p4_prize for 8 seconds, and two undelayed steps follow with a sound and
        // +25 coins. errorSound is the sound for a failed click.
        ClickSettings bc = box.click();
        bc.costItem = "minecraft:emerald";
        bc.costCount = 1;
        bc.chain.add(new ClickSettings.Step("advholo:actionbar?text=&7Shaking the box...", ClickSettings.Step.When.SUCCESS, 0.5f));
        bc.chain.add(new ClickSettings.Step("advholo:show?id=p4_prize&seconds=8", ClickSettings.Step.When.SUCCESS, 1.5f));
        bc.chain.add(new ClickSettings.Step(
                "advholo:sound?id=minecraft:entity.player.levelup&volume=0.8&pitch=1", ClickSettings.Step.When.SUCCESS, 0));
        // The 25 here must be kept equal to the 25 bonus coins promised in the p4_prize text.
        bc.chain.add(new ClickSettings.Step("advholo:var_add?key=coins&amount=25", ClickSettings.Step.When.SUCCESS, 0));
        bc.errorSound = "minecraft:block.note_block.bass";

        // 4: guard condition - greyed out until you have 50 coins
        ButtonWidget spend = row(w, 4, "Spend 50", GOLD, GOLD_H,
                "advholo:var_add?key=coins&amount=-50", "&7greyed out until you have 50 coins");
        // The coin check uses the 0 default. At 40 coins, lt(40,50) is true and the button is
        // disabled; at 50 it is false, and the -50 add leaves 0, so the balance cannot go negative
        // from this button.
        spend.click().disabledIf = "lt({var.coins:0},50)";
        spend.click().chain.add(new ClickSettings.Step(
                "advholo:actionbar?text=&6You spent 50 coins on nothing. Worth it.", ClickSettings.Step.When.SUCCESS, 0));

        // 5: tooltip
        ButtonWidget tip = row(w, 5, "Hover me", SLATE, SLATE_H,
                "advholo:actionbar?text=&7Tooltips can show live values.",
                "&7tooltip with placeholders, hover sound");
        // Tooltip lines are separated by \n and may contain placeholders, here the coin count and
        // server TPS.
        tip.click().tooltip = "&eTooltips update live\n&7You have &6{var.coins:0}&7 coins\n&7Server TPS: &a{server.tps}";
        tip.click().hoverSound = "minecraft:block.note_block.chime";

        // Delayed-chain prize reveal (hidden start; the mystery box chain shows it).
        TextWidget prize = center("p4_prize", 130, "&6&l★ The box held 25 bonus coins! ★", 0.8f);
        // The prize starts hidden, so it appears only through the mystery box chain's show step,
        // which also triggers its POP_IN at speed 2. At y 130 it sits below the last row, which
        // ends at 110 + 15 = 125.
        prize.setStartHidden(true);
        anim(prize, WidgetAnim.Type.POP_IN, 2, 0);
        w.add(prize);
    }

    /** Shared row layout for the click-behaviour buttons. */
    private static ButtonWidget row(List<PanelWidget> w, int i, String label, int fill, int hover,
            String action, String desc) {
        // Rows step 18 units: y = 20 + i*18, so i = 5 gives y 110. The description starts at x 88,
        // just right of the 74-wide button ending at 82, and 4 lower to line up with the label.
        int y = 20 + i * 18;
        ButtonWidget b = button("p4_b" + i, 8, y, 74, 15, action, label, fill, hover);
        rounded(b);
        // b is added to w before the caller changes its click settings; those later changes still
        // show because the list holds this same object.
        w.add(b);
        w.add(text("p4_d" + i, 88, y + 4, desc, 0.55f));
        return b;
    }

    // --------------------------------------------------------- page 5: shop & inputs

    private static void shopPage(List<PanelWidget> w) {
        chrome(w, "p5_", "Shop & Inputs", 5);

        // Economy path selection:
        //   LuminShops wins when the sign link exists. Otherwise ordinary money is
        //   preferred over item barter. Emeralds are used when no money system exists,
        //   or when the player explicitly chose them via the button.
        String linked = "has(link.luminshop.item:shop)";
        String emeraldsChosen = "eq(state.demo_emeralds,true)";
        String money = "!" + linked + " && has(trade.economy) && !" + emeraldsChosen;
        String barter = "!" + linked + " && !has(trade.economy) || !" + linked + " && " + emeraldsChosen;
        // lightman only splits the money header into a fixed-price text and one that takes its
        // prices from {lightman.format:...}; the buttons do not use it.
        String lightman = "has(lightman.format:1)";

        // Shop header - LuminShops-style when a shop is linked, a prefilled bakery otherwise.
        w.add(cond(text("p5_shop", 8, 19,
                "&eBakery &7- bread &a$2&7, sells back for &6$1", 0.6f), money + " && !" + lightman));
        w.add(cond(text("p5_lcshop", 8, 19,
                "&eBakery &7- bread &a{lightman.format:2}&7, sells back for &6{lightman.format:1}", 0.6f),
                money + " && " + lightman));
        w.add(cond(text("p5_bshop", 8, 19,
                "&eBakery &7- trades in &aemeralds&7: bread 2, sells back for 1", 0.55f), barter));
        // The two payment switches share position 204,17, and their conditions differ only in
        // emeraldsChosen, so at most one shows. Neither shows without an economy, because then
        // barter is the only path.
        ButtonWidget useEm = button("p5_use_em", 204, 17, 44, 10,
                "advholo:state_set?key=demo_emeralds&value=true", "Use emeralds", SLATE, SLATE_H);
        rounded(useEm);
        useEm.click().tooltip = "&fPay with emeralds instead of money";
        useEm.setCondition("!" + linked + " && has(trade.economy) && !" + emeraldsChosen);
        w.add(useEm);
        ButtonWidget useMoney = button("p5_use_money", 204, 17, 44, 10,
                "advholo:state_set?key=demo_emeralds&value=false", "Use money", SLATE, SLATE_H);
        rounded(useMoney);
        useMoney.click().tooltip = "&fPay through the server's economy mod again";
        useMoney.setCondition("!" + linked + " && has(trade.economy) && " + emeraldsChosen);
        w.add(useMoney);
        w.add(cond(text("p5_lshop", 8, 19,
                "&eShop: &f{link.luminshop.item:shop} &7by {link.luminshop.owner:shop} &7· "
                        + "buy &a${link.luminshop.buy:shop}&7 · sell &6${link.luminshop.sell:shop}&7 "
                        + "per {link.luminshop.qty:shop}", 0.55f), linked));

        // Number input drives purchase quantity.
        InputWidget qty = input("p5_qty", 8, 29, 92, 15, InputWidget.Type.NUMBER, "qty", "Amount");
        // The amount is kept between 1 and 64 and is read by every trade action, confirm text and
        // disabledIf through {input.qty}.
        qty.setMin("1"); qty.setMax("64");
        w.add(qty);

        // Money path, for servers with an economy mod.
        ButtonWidget buy = button("p5_buy", 106, 29, 68, 15,
                "advholo:trade?side=buy&qty={input.qty}&item=minecraft:bread&price=2",
                "Buy bread", GREEN, GREEN_H);
        // The money, barter and shop-sign buy buttons all sit at 106,29, and the sell buttons at
        // 180,29. Their conditions are the three exclusive paths, so only one pair is visible at a
        // time.
        buy.style().shape = ButtonStyle.Shape.ROUNDED;
        buy.style().fill = ButtonStyle.Fill.GRADIENT;
        buy.style().gradientTo = 0xFF1B5E30;
        buy.click().confirm = "Buy &e{input.qty}&f bread?";
        // The button is disabled when the player can afford fewer than the chosen amount: with
        // trade.max 3 and qty 5, lt(3,5) is true.
        buy.click().disabledIf = "lt({trade.max:buy,minecraft:bread,2},{input.qty})";
        buy.click().tooltip = "&fYou can afford &e{trade.max:buy,minecraft:bread,2}\n"
                + "&8Paid through the server's economy mod";
        buy.setCondition(money);
        w.add(buy);
        ButtonWidget sell = button("p5_sell", 180, 29, 68, 15,
                "advholo:trade?side=sell&qty={input.qty}&item=minecraft:bread&price=1",
                "Sell bread", GOLD, GOLD_H);
        sell.style().shape = ButtonStyle.Shape.ROUNDED;
        sell.click().disabledIf = "lt({trade.max:sell,minecraft:bread,1},{input.qty})";
        sell.click().tooltip = "&fYou have &e{trade.max:sell,minecraft:bread,1}&f bread\n"
                + "&8Paid through the server's economy mod";
        sell.setCondition(money);
        w.add(sell);

        // Emerald path, for servers without an economy mod or when the player picks emeralds.
        String bBuy = "advholo:trade?shop=barter&link=shop&side=buy&qty={input.qty}"
                + "&item=minecraft:bread&cost=2&currency=minecraft:emerald";
        // Both barter actions name shop=barter, link=shop and emerald as currency; costs 2 and 1
        // match the barter header text.
        String bSell = "advholo:trade?shop=barter&link=shop&side=sell&qty={input.qty}"
                + "&item=minecraft:bread&cost=1&currency=minecraft:emerald";
        // How much the player can buy or sell in the barter shop.
        String bMaxBuy = "{trade.max:buy,minecraft:bread,2,barter,shop,minecraft:emerald}";
        // The trade.max arguments here run side, item, price, shop, link, currency; the money
        // buttons pass only the first three.
        String bMaxSell = "{trade.max:sell,minecraft:bread,1,barter,shop,minecraft:emerald}";
        ButtonWidget bbuy = button("p5_bbuy", 106, 29, 68, 15, bBuy,
                "Buy bread", GREEN, GREEN_H);
        bbuy.style().shape = ButtonStyle.Shape.ROUNDED;
        bbuy.style().fill = ButtonStyle.Fill.GRADIENT;
        bbuy.style().gradientTo = 0xFF1B5E30;
        bbuy.click().confirm = "Buy &e{input.qty}&f bread for &a2 emeralds&f each?";
        // The trade.max placeholder string is spliced into the expression, so the condition and
        // the tooltip read the same value.
        bbuy.click().disabledIf = "lt(" + bMaxBuy + ",{input.qty})";
        bbuy.click().tooltip = "&fYou can afford &e" + bMaxBuy + "\n"
                + "&8Your emeralds go into the shop's linked chest";
        bbuy.setCondition(barter);
        w.add(bbuy);
        ButtonWidget bsell = button("p5_bsell", 180, 29, 68, 15, bSell,
                "Sell bread", GOLD, GOLD_H);
        bsell.style().shape = ButtonStyle.Shape.ROUNDED;
        bsell.click().disabledIf = "lt(" + bMaxSell + ",{input.qty})";
        bsell.click().tooltip = "&fYou can sell &e" + bMaxSell + "\n"
                + "&8Paid 1 emerald each from the shop's chest";
        bsell.setCondition(barter);
        w.add(bsell);

        // LuminShops path, when a LuminShops sign is linked as "shop"; no item or price is sent.
        ButtonWidget lbuy = button("p5_lbuy", 106, 29, 68, 15,
                "advholo:trade?shop=luminshops&link=shop&side=buy&qty={input.qty}",
                "Buy", GREEN, GREEN_H);
        lbuy.style().shape = ButtonStyle.Shape.ROUNDED;
        lbuy.style().fill = ButtonStyle.Fill.GRADIENT;
        lbuy.style().gradientTo = 0xFF1B5E30;
        lbuy.click().confirm = "Buy &e{input.qty}&f {link.luminshop.item:shop}?";
        // Item and price are left empty (the ,,, gap) because, as the comment above says, the sign
        // path sends no item or price.
        lbuy.click().disabledIf = "lt({trade.max:buy,,,luminshops,shop},{input.qty})";
        lbuy.click().tooltip = "&fIn stock: &e{link.luminshop.stock:shop}\n"
                + "&8Through LuminShops: same as clicking the sign";
        lbuy.setCondition(linked);
        w.add(lbuy);
        ButtonWidget lsell = button("p5_lsell", 180, 29, 68, 15,
                "advholo:trade?shop=luminshops&link=shop&side=sell&qty={input.qty}",
                "Sell", GOLD, GOLD_H);
        lsell.style().shape = ButtonStyle.Shape.ROUNDED;
        lsell.click().disabledIf = "lt({trade.max:sell,,,luminshops,shop},{input.qty})";
        lsell.click().tooltip = "&fYou can sell &e{trade.max:sell,,,luminshops,shop}";
        lsell.setCondition(linked);
        w.add(lsell);

        // The three info lines share y 48 and use the same three path conditions as the buttons,
        // so only the line for the active path shows.
        w.add(cond(text("p5_info", 8, 48,
                "&7Can buy &f{trade.max:buy,minecraft:bread,2}&7 · have &f{trade.max:sell,minecraft:bread,1}&7 · balance &a{econ.player.balance}", 0.55f), money));
        w.add(cond(text("p5_binfo", 8, 48, "&7Can buy &f" + bMaxBuy + "&7 · can sell &f" + bMaxSell
                + "&7 · emeralds &a{player.item.count:minecraft:emerald}", 0.55f), barter));
        w.add(cond(text("p5_linfo", 8, 48,
                "&7Stock &f{link.luminshop.stock:shop}&7 · you can sell &f{trade.max:sell,,,luminshops,shop}&7 · balance &a{econ.player.balance}", 0.55f), linked));

        // Links a shop sign or a container under the name "shop".
        ButtonWidget link = button("p5_link", 200, 46, 48, 11, "cmd:/aholo {holo.alias} link add shop",
                "Link shop", SLATE, SLATE_H);
        // The link name shop in this command is the name every link=shop parameter and :shop
        // placeholder on this page refers to.
        rounded(link);
        link.click().tooltip = "&fClick, then right-click a LuminShops sign, or a chest/barrel\n"
                + "&fto stock the emerald bakery\n&8Staff only: runs /aholo";
        w.add(link);
        // A 1-unit LINE across 240 units at y 58 separates the shop from the input demos below.
        w.add(shape("p5_div", ShapeWidget.Type.LINE, 8, 58, 240, 1, 0x44FFFFFF));

        // Slider: volume drives the test button's sound volume.
        InputWidget vol = input("p5_vol", 8, 63, 120, 16, InputWidget.Type.SLIDER, "vol", "Volume");
        // The slider runs from 0 to 1 in 0.1 steps, 11 positions, and starts at 0.5. {input.vol}
        // passes the chosen value straight into the test button's sound volume.
        vol.setMin("0"); vol.setMax("1"); vol.setStep(0.1); vol.setDefaultValue("0.5");
        w.add(vol);
        w.add(button("p5_test", 134, 63, 70, 15,
                "advholo:sound?id=minecraft:block.note_block.bell&volume={input.vol}&pitch=1",
                "Test sound", BLUE, BLUE_H));

        // Toggle: shown both ways with opposite conditions.
        InputWidget alerts = input("p5_alerts", 8, 83, 80, 14, InputWidget.Type.TOGGLE, "alerts", "Alerts");
        w.add(alerts);
        // The two alert texts share x 94, y 87 and have opposite conditions, so exactly one shows
        // for each player.
        w.add(cond(text("p5_on", 94, 87, "&aAlerts are on for you", 0.6f), "eq(input.alerts,true)"));
        w.add(cond(text("p5_off", 94, 87, "&7Alerts are off", 0.6f), "!eq(input.alerts,true)"));

        // Dropdown with four options.
        InputWidget colour = input("p5_colour", 8, 101, 100, 14, InputWidget.Type.DROPDOWN, "colour", "Colour");
        // Options are given as one comma-separated string, and the text beside the dropdown echoes
        // the choice through {input.colour}.
        colour.setOptions("red,green,blue,gold");
        w.add(colour);
        w.add(text("p5_pick", 114, 105, "&7Your pick: &f{input.colour} &8(shift-click cycles)", 0.6f));

        // Text input + save: the note is stored with scope=global, so the whole server
        // shares one notice board.
        InputWidget note = input("p5_note", 8, 119, 130, 14, InputWidget.Type.TEXT, "note", "Write a note...");
        // The note is capped at 40 characters, and Post stays disabled while it is empty.
        // scope=global stores one shared value, which p5_board reads as var.global.note, with
        // (nothing yet) given after the colon.
        note.setMaxLength(40);
        w.add(note);
        ButtonWidget post = button("p5_post", 144, 119, 50, 14,
                "advholo:var_set?key=note&value={input.note}&scope=global", "Post", PURPLE, PURPLE_H);
        post.click().disabledIf = "empty(input.note)";
        post.click().chain.add(new ClickSettings.Step(
                "advholo:actionbar?text=&aPosted to the notice board.", ClickSettings.Step.When.SUCCESS, 0));
        w.add(post);
        w.add(text("p5_board", 8, 137, "&7Notice board: &f{var.global.note:(nothing yet)}", 0.6f));
    }

    // ----------------------------------------------------- page 6: live data & charts

    private static void dataPage(List<PanelWidget> w) {
        chrome(w, "p6_", "Live Data", 6);

        String[] left = {
                "Player: &e{player.name}",
                "Health: &c{player.health}/{player.health.max}",
                "Hunger: &6{player.hunger}",
                "Ping: &a{player.ping}ms",
                "Playtime: &b{player.playtime}",
                "Holding: &7{player.equipment:mainhand}",
                "Pos: &7{pos.blockx}, {pos.blocky}, {pos.blockz}",
                "Players: &e{server.players}/{server.players.max}",
                "Uptime: &b{server.uptime}",
                "Weather: &7{world.weather}"};
        // Ten lines at y = 19 + i*10 fill the left column from y 19 to 109, leaving x 132 onward
        // for the charts.
        for (int i = 0; i < left.length; i++) {
            w.add(text("p6_l" + i, 8, 19 + i * 10, left[i], 0.6f));
        }

        // TPS line chart.
        w.add(text("p6_tpsl", 132, 19, "TPS &a{server.tps}&7 (sampled every 5s)", 0.55f));
        ChartWidget tps = new ChartWidget("p6_tps", 132, 27, "{server.tps}");
        tps.setSize(116, 44);
        tps.setInterval(5);
        // Interval 5 matches the label's "sampled every 5s", so 60 points cover 300 seconds, five
        // minutes of history.
        tps.setPoints(60);
        tps.setLineColor(GREEN_H);
        tps.setFillColor(0x4045C568);
        w.add(tps);

        // Player-count bar chart.
        w.add(text("p6_pl", 132, 76, "Players online &e{server.players}", 0.55f));
        ChartWidget players = new ChartWidget("p6_players", 132, 84, "{server.players}");
        players.setSize(116, 40);
        // In the same unit, 40 bars taken every 30 seconds cover 1200 seconds, twenty minutes;
        // Style.BAR draws this chart as bars instead of a line.
        players.setInterval(30);
        players.setPoints(40);
        players.setStyle(ChartWidget.Style.BAR);
        players.setLineColor(BLUE_H);
        players.setFillColor(0xA04E8EF5);
        w.add(players);

        // {demo_name} is the demo_name meta key that build sets to Showcase.
        w.add(text("p6_holo", 8, 124, "This hologram: &e{holo.alias}&f · template var: &d{demo_name}", 0.55f));
        w.add(text("p6_tip", 8, 136, "&8Pick placeholders in the editor with the {} button next to any text.", 0.5f));
    }

    // ----------------------------------------------------- page 7: conditions & schedules

    private static void conditionsPage(List<PanelWidget> w) {
        chrome(w, "p7_", "Conditions & Schedules", 7);

        // Global flag: server-wide, toggled by anyone.
        ButtonWidget sale = button("p7_sale", 8, 20, 72, 15, "advholo:flag?name=demo_sale&on=toggle",
                "Toggle sale", GOLD, GOLD_H);
        rounded(sale);
        sale.click().tooltip = "&fA server-wide flag: everyone sees it change\n&7Also: /aholo flag on|off demo_sale";
        w.add(sale);
        // The two sale texts share a spot with opposite conditions. Because the flag is
        // server-wide, every viewer's text flips when anyone toggles it.
        w.add(cond(text("p7_on", 86, 24, "&a&lSALE ON! &7(flag(demo_sale))", 0.65f), "flag(demo_sale)"));
        w.add(cond(text("p7_off", 86, 24, "&7No sale right now (flag(demo_sale) is off)", 0.6f), "!flag(demo_sale)"));

        // Per-player state.
        ButtonWidget mine = button("p7_mine", 8, 38, 72, 15, "advholo:state_toggle?key=demo_pref",
                "My setting", BLUE, BLUE_H);
        rounded(mine);
        mine.click().tooltip = "&fSaved just for you (state.demo_pref)";
        // state_toggle keeps the value per player, so only the clicking player's
        // eq(state.demo_pref,true) changes.
        w.add(mine);
        w.add(cond(text("p7_mon", 86, 42, "&aYour setting is ON &7- only you see this", 0.6f),
                "eq(state.demo_pref,true)"));
        w.add(cond(text("p7_moff", 86, 42, "&7Your setting is off", 0.6f), "!eq(state.demo_pref,true)"));

        // Time of day on the server clock: between(start,end).
        w.add(cond(text("p7_day", 8, 60,
                "&e\u2600 Daytime menu &7(between(06:00,18:00), server clock)", 0.6f), "between(06:00,18:00)"));
        // The clock pair uses a condition and its negation at y 60; the in-game pair below uses
        // day() and night() instead of a negation.
        w.add(cond(text("p7_eve", 8, 60,
                "&9\u263e Evening menu &7(outside 06:00-18:00, server clock)", 0.6f), "!between(06:00,18:00)"));
        // In-game day/night.
        w.add(cond(text("p7_gday", 8, 70, "&eIt's day in-game &7(day())", 0.6f), "day()"));
        w.add(cond(text("p7_gnight", 8, 70, "&9It's night in-game &7(night())", 0.6f), "night()"));

        // Weekday: weekend-only banner.
        w.add(cond(text("p7_wknd", 8, 80, "&dWeekend bonus active! &7(weekday(sat,sun))", 0.6f),
                "weekday(sat,sun)"));
        w.add(cond(text("p7_wkdy", 8, 80, "&7Weekday - bonus returns on the weekend",
                0.6f), "!weekday(sat,sun)"));

        // Rotating banner: one of three ads at a time via rotate(...).
        ShapeWidget ad = shape("p7_adbg", ShapeWidget.Type.RRECT, 8, 92, 240, 16, 0xFF22303F);
        ad.setCornerRadius(4);
        // Layer -5 keeps the banner background under the ad texts drawn on it at y 96.
        ad.setLayer(-5);
        w.add(ad);
        String[] ads = {
                "&eAd 1/3: &fThe bakery has fresh bread (page 5)!",
                "&bAd 2/3: &fCheck the live charts (page 6)!",
                "&dAd 3/3: &fTry the mystery box (page 4)!"};
        // The three ads share one centred spot and differ only in the middle rotate argument, 0 to
        // 2; each also fades in at speed 3.
        for (int i = 0; i < ads.length; i++) {
            TextWidget t = center("p7_ad" + i, 96, ads[i], 0.65f);
            t.setCondition("rotate(4," + i + ",3)");
            anim(t, WidgetAnim.Type.FADE_IN, 3, 0);
            w.add(t);
        }

        // Operator-level checks.
        w.add(cond(text("p7_op", 8, 114, "&6You are op level 2+ &7(op(2))", 0.6f), "op(2)"));
        w.add(cond(text("p7_noop", 8, 114, "&7You are not an operator &7(!op(2))", 0.6f), "!op(2)"));

        // Conditions combine with &&.
        w.add(cond(text("p7_both", 8, 124, "&dSale on AND your setting on &7(&&)", 0.6f),
                "flag(demo_sale) && eq(state.demo_pref,true)"));

        w.add(text("p7_tip", 8, 136, "&8Conditions go in \"Show only if\" on any element.", 0.5f));
    }

    // ----------------------------------------------------- page 8: animations

    private static void animationsPage(List<PanelWidget> w) {
        chrome(w, "p8_", "Animations", 8);

        // Each animation on its own card, centred in its slot.
        Object[][] anims = {
                {WidgetAnim.Type.PULSE, 1f, 8f, "pulse"},
                {WidgetAnim.Type.BLINK, 1f, 8f, "blink"},
                {WidgetAnim.Type.BOB, 0.5f, 4f, "bob"},
                {WidgetAnim.Type.SPIN, 0.25f, 0f, "spin"},
                {WidgetAnim.Type.SHAKE, 1f, 4f, "shake"},
                {WidgetAnim.Type.SWING, 0.5f, 10f, "swing"},
                {WidgetAnim.Type.WOBBLE, 1f, 6f, "wobble"},
                {WidgetAnim.Type.FLOAT, 0.3f, 6f, "float"},
                {WidgetAnim.Type.BREATHE, 0.4f, 12f, "breathe"},
                {WidgetAnim.Type.HEARTBEAT, 1f, 15f, "heartbeat"},
                {WidgetAnim.Type.FLICKER, 1f, 0f, "flicker"},
                {WidgetAnim.Type.GLOW, 0.5f, 80f, "glow"},
                {WidgetAnim.Type.RAINBOW, 1f, 0f, "rainbow"},
                {WidgetAnim.Type.CYCLE, 0.5f, 0f, "&aOPEN||&cCLOSED"},
                {WidgetAnim.Type.TYPEWRITER, 8f, 0f, "typewriter"},
                {WidgetAnim.Type.SCROLL, 6f, 10f, "scrolling marquee text "},
                {WidgetAnim.Type.FADE_IN, 1f, 0f, "fade in"},
                {WidgetAnim.Type.SLIDE_IN, 2f, 24f, "slide in"},
                {WidgetAnim.Type.POP_IN, 2f, 0f, "pop in"},
                {WidgetAnim.Type.ZOOM_IN, 2f, 0f, "zoom in"}};
        // Twenty entries fill 4 columns and 5 rows. cx = 8 + col*62 + 29 is the card centre, and y
        // = 22 + row*22. The last row, y 110, has cards from 107 to 124, clear of the hover button
        // at 132.
        for (int i = 0; i < anims.length; i++) {
            int col = i % 4, row = i / 4;
            int cx = 8 + col * 62 + 29;   // centered slot for each tile
            int y = 22 + row * 22;
            // Cards are 58 wide starting at cx - 29, so text centred at cx sits in their middle,
            // and layer -5 keeps them behind it.
            ShapeWidget card = shape("p8_bg" + i, ShapeWidget.Type.RRECT, cx - 29, y - 3, 58, 17, 0xFF1E2633);
            card.setCornerRadius(4);
            card.setLayer(-5);
            w.add(card);
            TextWidget t = center("p8_a" + i, y + 2, "&f" + anims[i][3], 0.65f, cx);
            // The speed and amount entries are float literals, which box to Float in the Object
            // array. A double literal such as 1.0 there would make these casts throw
            // ClassCastException.
            anim(t, (WidgetAnim.Type) anims[i][0], (Float) anims[i][1], (Float) anims[i][2]);
            // SLIDE_IN is the only type given a direction; its slide amount, 24, comes from the
            // table.
            if (anims[i][0] == WidgetAnim.Type.SLIDE_IN) {
                // slide in from the left
                t.anim().direction = "left";
            }
            w.add(t);
        }

        // Play-on-hover: only animates while the cursor is over the button.
        ButtonWidget hover = button("p8_hover", 8, 132, 96, 14, "advholo:page_set?page=8",
                "Look at me", PURPLE, PURPLE_H);
        rounded(hover);
        // WOBBLE runs at speed 1.2 and amount 8, and onHover limits it to while the button is
        // looked at. The click reopens page 8, this page, which the tooltip says replays the
        // entrance effects.
        anim(hover, WidgetAnim.Type.WOBBLE, 1.2f, 8f);
        hover.anim().onHover = true;
        hover.click().tooltip = "&fThis wobble only plays while you look at it.\n&7Click to replay the page's entrance effects.";
        w.add(hover);

        w.add(text("p8_tip", 110, 136, "&8Entrance effects replay when the page opens.", 0.5f));
    }

    // ----------------------------------------------------- page 9: block links

    private static void linksPage(List<PanelWidget> w) {
        chrome(w, "p9_", "Block Links", 9);

        w.add(text("p9_intro", 8, 19, "&fLink blocks, then show what's in them. Press, then right-click the block:", 0.6f));
        String[][] links = {{"chest", "Link chest"}, {"furnace", "Link furnace"}, {"sign", "Link sign"}};
        // Three link buttons sit at x = 8 + i*82. The link name in each command (chest, furnace,
        // sign) is the NAME used by the available(...) conditions and :NAME placeholders below.
        for (int i = 0; i < links.length; i++) {
            ButtonWidget b = button("p9_l" + i, 8 + i * 82, 29, 78, 14,
                    "cmd:/aholo {holo.alias} link add " + links[i][0], links[i][1], SLATE, SLATE_H);
            rounded(b);
            b.click().tooltip = "&fClick, then right-click the " + links[i][0] + " to link it (30s)"
                    + "\n&8Left-click cancels · runs /aholo (staff)";
            w.add(b);
        }

        // Chest section.
        w.add(cond(text("p9_c1", 8, 50, "&aChest: &f{link.container.count:chest} items, "
                + "{link.container.free:chest} free slots", 0.6f), "available(chest)"));
        w.add(cond(text("p9_c2", 8, 59, "&7Most of: &f{link.container.top:chest}&7 · "
                + "diamonds: &b{link.container.count:chest,minecraft:diamond}", 0.6f), "available(chest)"));
        // With the chest available, two lines show at y 50 and 59; otherwise one line shows at 54,
        // between them, so the section keeps its place either way.
        w.add(cond(text("p9_c0", 8, 54, "&8No chest linked (or it isn't loaded). "
                + "Look at a chest and press Link chest.", 0.55f), "!available(chest)"));

        // Furnace section.
        w.add(cond(text("p9_f1", 8, 74, "&6Furnace: &f{link.furnace.progress:furnace}%&7 done · "
                + "lit: &f{link.furnace.burning:furnace}", 0.6f), "available(furnace)"));
        w.add(cond(text("p9_f2", 8, 83, "&7Smelting &f{link.furnace.input:furnace}&7 → &f"
                + "{link.furnace.output_count:furnace}x {link.furnace.output:furnace}", 0.6f), "available(furnace)"));
        // The furnace section follows the chest pattern: two lines at 74 and 83 or one at 78 in
        // between.
        w.add(cond(text("p9_f0", 8, 78, "&8No furnace linked yet.", 0.55f), "!available(furnace)"));

        // Sign section.
        w.add(cond(text("p9_s1", 8, 98, "&fThe sign says: &e{link.sign.text:sign}", 0.6f), "available(sign)"));
        // The sign section has a single line either way, so both texts use y 98.
        w.add(cond(text("p9_s0", 8, 98, "&8No sign linked yet.", 0.55f), "!available(sign)"));

        w.add(text("p9_tip", 8, 116, "&8Placeholders: {link.container.count:NAME}, {link.furnace.progress:NAME}, "
                + "{link.sign.line:NAME,1}", 0.5f));
        w.add(text("p9_tip2", 8, 124, "&8Or link the closest: /aholo <id> link add chest nearest."
                + " Condition: available(NAME).", 0.5f));
    }

    // ----------------------------------------------------- page 10: views (roles)

    private static void viewsPage(List<PanelWidget> w) {
        chrome(w, "p10_", "Views & Permissions", 10);

        w.add(text("p10_intro", 8, 20, "&fEach role sees a different overlay (badges in the footer):", 0.65f));
        String[] roles = {
                "&7public &8- everyone",
                "&cstaff &8- view lock: op level 2 (page-aware overlay)",
                "&evip &8- view lock: perm adv.holo.demo.vip",
                "&bowner &8- uuid binding: the player who spawned this"};
        for (int i = 0; i < roles.length; i++) {
            // Role lines step 9 units from y 31, ending at 58, above the preview row at 66.
            w.add(text("p10_r" + i, 12, 31 + i * 9, roles[i], 0.6f));
        }

        // Preview buttons switch the view through /aholo.
        String[][] previews = {{"Staff", "staff"}, {"VIP", "vip"}, {"Owner", "owner"}, {"Clear", "clear"}};
        w.add(text("p10_prev", 8, 70, "&7Preview a view (staff):", 0.55f));
        // Buttons sit at x = 80 + i*44 (80, 124, 168, 212) and are 40 wide, so the last ends at
        // 252. Each runs /aholo view switch with the role name, and clear is the fourth.
        for (int i = 0; i < previews.length; i++) {
            ButtonWidget b = button("p10_pv" + i, 80 + i * 44, 66, 40, 15,
                    "cmd:/aholo {holo.alias} view switch " + previews[i][1], previews[i][0], PURPLE, PURPLE_H);
            rounded(b);
            b.click().tooltip = "&fShow this hologram as the '" + previews[i][1] + "' role sees it";
            w.add(b);
        }

        // HIDE-FROM: hidden in the staff, VIP and owner views (set up in build()).
        w.add(text("p10_public_note", 8, 96, "&7(hide-from) You see the PUBLIC layout; hidden from other views.", 0.6f));
        // ONLY: this line exists only in the owner view.
        w.add(text("p10_owner_line", 8, 96, "&b(only-view) Only the owner view shows this line.", 0.6f));

        // Widget locks: shown only to operators or to holders of a permission.
        TextWidget opOnly = text("p10_visop", 8, 108, "&c(visOp 2) Widget lock: operators only.", 0.6f);
        // setVisOp and setVisPerm lock single widgets, unlike the view and page locks set in
        // build.
        opOnly.setVisOp(2);
        w.add(opOnly);
        TextWidget permOnly = text("p10_visperm", 8, 118,
                "&d(visPerm) Widget lock: needs adv.holo.demo.secret", 0.6f);
        permOnly.setVisPerm("adv.holo.demo.secret");
        w.add(permOnly);

        // Page locks visible from here: page 11 (staff view) and page 12 (perm lock).
        w.add(text("p10_pages", 8, 132, "&8Page 11 is bound to the staff view; page 12 has a permission lock.", 0.55f));
        w.add(text("p10_pages2", 8, 140, "&8Buttons to pages you can't open hide themselves.", 0.55f));
    }

    // ----------------------------------------------------- page 11: staff-only page

    private static void staffPage(List<PanelWidget> w) {
        // Bound to the "staff" view in build().
        chrome(w, "p11_", "Staff-Only Page", 11);
        w.add(center("p11_a", 24, "&cYou can see this because the staff view is active.", 0.75f));
        w.add(center("p11_b", 38, "&7Bound with: /aholo <id> view page 11 staff", 0.65f));

        String[][] tools = {
                {"Performance", "cmd:/aholo perf", "&fWhich holograms cost the most server time"},
                {"Action log", "cmd:/aholo log hours 1", "&fWho clicked what in the last hour"},
                {"Flags", "cmd:/aholo flag list", "&fServer event flags that are on"},
                {"Info", "cmd:/aholo {holo.alias} staff info", "&fOwner, lock state, links and click distance"}};
        // A 2x2 grid at x = 34 + col*96 and y = 54 + row*20. The 90-wide buttons span 34 to 220,
        // centred at 127, next to the panel middle of 128.
        for (int i = 0; i < tools.length; i++) {
            int col = i % 2, row = i / 2;
            ButtonWidget b = button("p11_t" + i, 34 + col * 96, 54 + row * 20, 90, 15,
                    tools[i][1], tools[i][0], RED, RED_H);
            rounded(b);
            b.click().tooltip = tools[i][2];
            w.add(b);
        }

        w.add(center("p11_c", 100, "&7Players make their own holograms with &f/myholo create <name>&7.", 0.6f));
        w.add(center("p11_d", 110, "&7Staff control them with &f/aholo <id> staff hide|lock|reset|revoke&7.", 0.6f));
        // The Home button starts at x 98 and is 60 wide, ending at 158, so it is centred on 128.
        w.add(button("p11_home", 98, 124, 60, 15, "advholo:page_set?page=1", "Home", BLUE, BLUE_H));
    }

    // ----------------------------------------------------- page 12: permission-locked page

    private static void lockedPage(List<PanelWidget> w) {
        chrome(w, "p12_", "Locked Page", 12);
        w.add(center("p12_a", 30, "&6You unlocked the permission-locked page!", 0.75f));
        w.add(center("p12_b", 46, "&7Lock: /aholo <id> page lock 12 perm adv.holo.demo.locked", 0.65f));
        w.add(center("p12_c", 58, "&7(Without LuckPerms, perm-only locks fall back to op level 2.)", 0.6f));
        // The Home button uses the same position and size as on the staff page, centred on 128.
        w.add(button("p12_home", 98, 80, 60, 15, "advholo:page_set?page=1", "Home", BLUE, BLUE_H));
    }

    // ----------------------------------------------------- per-player quick menu

    private static void quickMenu(List<PanelWidget> w) {
        // The menu builds its own header with the m_ prefix and does not call chrome, so it has no
        // page counter, PREV/NEXT or round home button; its own items are the way out.
        ShapeWidget hdr = shape("m_hdr", ShapeWidget.Type.RRECT, 0, 0, W, 15, 0xFF5B2C8F);
        hdr.setCornerRadius(4);
        hdr.setLayer(-10);
        w.add(hdr);
        w.add(center("m_title", 3, "&l:grad[purple]Quick Menu:", 1f));
        w.add(center("m_a", 22, "&fMenus replace the page for just you - other players still see the page.", 0.6f));

        // The card spans x 48 to 208 and y 36 to 128, centred on 128. The 136-wide buttons at x 60
        // (to 196) stack at y = 44 + i*20, and the last ends at 119, inside the card.
        ShapeWidget card = shape("m_card", ShapeWidget.Type.RRECT, 48, 36, 160, 92, 0xFF22303F);
        card.setCornerRadius(6);
        card.setBorder(PURPLE, 1.5);
        card.setLayer(-5);
        w.add(card);

        String[][] items = {
                {"Daily coins", "advholo:var_add?key=coins&amount=1", "&fA small +1 coin (no cooldown here)"},
                {"Where am I?", "advholo:message?text=&7You are at &f{pos.blockx}, {pos.blocky}, {pos.blockz}", "&fYour position in chat"},
                {"Go to the shop", "advholo:page_set?page=5", "&fPage buttons close the menu"},
                {"Close menu", "advholo:menu_close", "&fBack to the page you were on"}};
        // fills and hovers match items by index, so a new item needs an entry in both arrays, or
        // the loop throws ArrayIndexOutOfBoundsException.
        int[] fills = {GREEN, BLUE, GOLD, RED};
        int[] hovers = {GREEN_H, BLUE_H, GOLD_H, RED_H};
        for (int i = 0; i < items.length; i++) {
            ButtonWidget b = button("m_b" + i, 60, 44 + i * 20, 136, 15, items[i][1], items[i][0],
                    fills[i], hovers[i]);
            b.style().shape = ButtonStyle.Shape.PILL;
            b.click().tooltip = items[i][2];
            w.add(b);
        }
        w.add(center("m_coins", 134, "&7Coins: &6{var.coins:0}", 0.6f));
    }

    // ------------------------------------------------------------- shared page chrome

    /** Standard page frame: header with page number, footer with prev/next, and a home
     *  button on every page but the first. */
    private static void chrome(List<PanelWidget> w, String p, String title, int pageNo) {
        // The header sits on layer -10 so the title and counter added next draw over it.
        ShapeWidget hdr = shape(p + "hdr", ShapeWidget.Type.RRECT, 0, 0, W, 15, 0xFF243B6B);
        hdr.setCornerRadius(4);
        hdr.setLayer(-10);
        w.add(hdr);
        // Titles starting with :grad are kept unchanged so the gradient marker stays first; all
        // others get the &l bold code.
        w.add(center(p + "title", 3, title.startsWith(":grad") ? title : "&l" + title, 1f));
        // Page number, right-aligned in the header.
        TextWidget pg = text(p + "pg", 252, 4, "&7" + pageNo + "/" + PAGES, 0.6f);
        // The counter is anchored by its right edge at x 252, so "7/12" and "12/12" both end 4
        // units from the panel's right side.
        pg.setAlign("right");
        w.add(pg);
        w.add(shape(p + "ftr", ShapeWidget.Type.LINE, 0, 149, W, 1, 0x66FFFFFF));

        // PREV and NEXT are added on every page, including pages 1 and 12, at x 4 and x 198. Each
        // is 54 wide and 13 tall, ending at y 165, within the 168 height.
        ButtonWidget prev = button(p + "prev", 4, 152, 54, 13, "advholo:page_prev",
                "<< PREV", BLUE, BLUE_H);
        ButtonWidget next = button(p + "next", 198, 152, 54, 13, "advholo:page_next",
                "NEXT >>", BLUE, BLUE_H);
        prev.style().shape = ButtonStyle.Shape.PILL;
        next.style().shape = ButtonStyle.Shape.PILL;
        w.add(prev);
        w.add(next);

        // Only pages after the first get the home button. It is built with width 0, so button
        // picks the constructor without a size, then setSize makes it 11x11 in the header's left
        // corner.
        if (pageNo > 1) {
            ButtonWidget home = button(p + "home", 4, 2, 0, 11, "advholo:page_set?page=1", "",
                    SLATE, SLATE_H);
            home.setSize(11, 11);
            home.style().shape = ButtonStyle.Shape.CIRCLE;
            home.style().icon = "minecraft:compass";
            home.style().iconPos = ButtonStyle.IconPos.ONLY;
            home.style().iconSize = 8;
            home.click().tooltip = "&fHome";
            w.add(home);
        }
    }

    /** A role badge in the footer, used as a view overlay. */
    private static List<PanelWidget> badge(String view, int x, String label, int fill) {
        // Each call returns a new list, so build can add a page-specific widget to one staff
        // overlay without touching the others; the ids (such as v_staff_badge) repeat across those
        // separate lists.
        List<PanelWidget> l = new ArrayList<>();
        ShapeWidget s = shape("v_" + view + "_badge", ShapeWidget.Type.RRECT, x, 153, 40, 12, fill);
        s.setCornerRadius(4);
        l.add(s);
        // The label is centred at x + 20, the middle of the 40-wide badge, at y 155 inside the
        // badge that runs from 153 to 165.
        l.add(center("v_" + view + "_label", 155, "&f&l" + label, 0.6f, x + 20));
        return l;
    }

    // ------------------------------------------------------------- builder helpers

    private static TextWidget text(String id, double x, double y, String s, float scale) {
        TextWidget t = new TextWidget(id, x, y, s);
        // Every text widget, including the centred ones, gets its scale here.
        t.setScale(scale);
        return t;
    }

    private static TextWidget center(String id, double y, String s, float scale) {
        // The default centre is W / 2.0 = 128.0, the panel's horizontal middle.
        return center(id, y, s, scale, W / 2.0);
    }

    private static TextWidget center(String id, double y, String s, float scale, double cx) {
        TextWidget t = text(id, cx, y, s, scale);
        // Because the anchor x is passed as cx, centre alignment places the text's middle on that
        // x rather than its left edge.
        t.setAlign("center");
        return t;
    }

    private static ButtonWidget button(String id, double x, double y, double w, double h,
            String action, String label, int fill, int hover) {
        // A positive width picks the sized constructor, while zero or less uses the one without
        // size, which chrome's home button relies on before calling setSize. hover is set even
        // when it is 0, as the style page passes.
        ButtonWidget b = w > 0 ? new ButtonWidget(id, x, y, w, h, action, label)
                : new ButtonWidget(id, x, y, action, label);
        b.setColor(fill);
        b.setColorHover(hover);
        return b;
    }

    private static void rounded(ButtonWidget b) {
        b.style().shape = ButtonStyle.Shape.ROUNDED;
        // Every call sets the same radius 4 and hover scale 1.03, overwriting any earlier values
        // for those fields.
        b.style().radius = 4;
        b.style().hoverScale = 1.03f;
    }

    private static InputWidget input(String id, double x, double y, double w, double h,
            InputWidget.Type type, String name, String label) {
        // Type goes to the constructor, while size, name and label are set afterwards. The name,
        // such as qty, is what {input.qty} in actions and conditions refers to.
        InputWidget in = new InputWidget(id, x, y, type);
        in.setSize(w, h);
        in.setName(name);
        in.setLabel(label);
        return in;
    }

    private static ShapeWidget shape(String id, ShapeWidget.Type type, double x, double y,
            double w, double h, int fill) {
        // Id and type go to the constructor, while position, size and fill are set afterwards, so
        // callers can still move a shape, as the LINE cell does.
        ShapeWidget s = new ShapeWidget(id, type);
        s.setPos(x, y);
        s.setSize(w, h);
        s.setFill(fill);
        return s;
    }

    private static void clickable(PanelWidget w, String action, String tooltip) {
        // This makes a non-button widget act on clicks through its interaction settings; on this
        // page set only the shapes on page 2 use it.
        ClickSettings c = w.interaction();
        c.clickable = true;
        c.action = action;
        c.tooltip = tooltip;
    }

    private static void anim(PanelWidget w, WidgetAnim.Type type, float speed, float amount) {
        // Type, speed and amount are written into the widget's own animation settings; callers
        // then set extra fields such as direction or onHover on w.anim().
        WidgetAnim a = w.anim();
        a.type = type;
        a.speed = speed;
        a.amount = amount;
    }

    /** Attaches a show condition and returns the widget for chaining. */
    private static <T extends PanelWidget> T cond(T w, String expr) {
        // Because T is the argument's own type, cond(text(...), expr) still returns a TextWidget,
        // so it can be passed straight to w.add.
        w.setCondition(expr);
        return w;
    }
}
