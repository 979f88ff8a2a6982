/*
 * Drives an editor over an EditorSession draft. It lays out a row of top buttons, a row of tab
 * buttons, and either the three Design panels (widget list, canvas, inspector) or one centred tab
 * form. The form contents are rebuilt lazily, whenever the session's structureVersion or the
 * selected tab differs from what was last built. Rendering and every input handler give the
 * topmost popup first claim, and the panels only see the mouse and keys when no popup is open.
 * Saving goes through the session and finishes in onReply, where the afterSave and closing fields
 * decide what runs once the server confirms.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorsalin.advancedinteractions.client.Gfx;
import com.dorsalin.advancedinteractions.client.editor.ui.ConfirmPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Field;
import com.dorsalin.advancedinteractions.client.editor.ui.Focus;
import com.dorsalin.advancedinteractions.client.editor.ui.Form;
import com.dorsalin.advancedinteractions.client.editor.ui.MiniButton;
import com.dorsalin.advancedinteractions.client.editor.ui.PickerPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Popup;
import com.dorsalin.advancedinteractions.client.editor.ui.PromptPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Rows;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.Ui;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The hologram editor screen. One Design tab (widget list, canvas and inspector) and full-page
 * tabs for Pages / Menus / Views / Hologram / Interaction / Data / Templates. Changes are kept in
 * the session's draft until saved.
 */
public class EditorScreen extends Screen implements UiHost {
    /**
     * The draft being edited. It is handed to the canvas, the inspector and every tab builder, and
     * read each frame for its dirty, saving, target and structureVersion state.
     */
    final EditorSession session;
    private final CanvasView canvas;

    /**
     * Declaration order is the order of the tab buttons, because the layout places them by
     * iterating values() from left to right.
     */
    private enum Tab { DESIGN("Design"), PAGES("Pages"), MENUS("Menus"), VIEWS("Views"),
        HOLOGRAM("Hologram"), INTERACTION("Interaction"), DATA("Data"), TEMPLATES("Templates");
        final String label; Tab(String label) { this.label = label; } }

    private final Form widgetList = new Form();
    private final Form inspector = new Form();
    /**
     * One form is shared by all non-Design tabs; rebuild clears and refills it for whichever tab
     * is active.
     */
    private final Form tabForm = new Form();
    private final java.util.List<MiniButton> topButtons = new java.util.ArrayList<>();
    private final java.util.List<MiniButton> tabButtons = new java.util.ArrayList<>();
    /**
     * Stack of open popups. The last element is the top one that receives input, and render draws
     * them in list order so later ones paint over earlier ones.
     */
    private final java.util.List<Popup> popups = new java.util.ArrayList<>();

    private Tab tab = Tab.DESIGN;
    /**
     * Compared each frame with session.structureVersion. The code resets it to -1 wherever the
     * built rows must be redone, such as after a layout, a tab switch or a new context.
     */
    private int builtVersion = -1;
    /**
     * The tab the current rows were built for. It is null until the first rebuild, so the
     * inspector and tab form start scrolled to the top the first time their tab is built.
     */
    private Tab builtTab;
    /**
     * Cleared at the start of every render and set by whatever calls tooltip during that frame, so
     * a tooltip shows only while something keeps asking for it.
     */
    private String tooltip;
    private String toast = "";
    private int toastColor = Theme.TEXT;
    /**
     * Deadline in milliseconds since the epoch, set 5000 ms after the latest toast; render hides
     * the toast once the clock passes it.
     */
    private long toastUntil;
    /**
     * The action waiting for a confirmed save. It is cleared when it runs or when the save fails.
     */
    private java.lang.Runnable afterSave;
    /**
     * Set by the "Save & close" choice, so the successful save reply closes the screen instead of
     * running afterSave.
     */
    private boolean closing;

    // Scratch state for the tabs
    String parseInput = "Hello {player.name}!"; String parseOutput = "";
    /**
     * Scratch input for the tabs, kept on the screen so it survives every rebuild of the tab form;
     * parseOutput is filled from the "parse" reply.
     */
    String templateName = "", templateDesc = ""; boolean templateReplace = false;

    public EditorScreen(EditorSession session) {
        super(Component.m_237113_("Hologram editor"));
        this.session = session;
        // The canvas must exist before EditorPrefs.load runs, because the load writes into it as
        // well as into the session.
        this.canvas = new CanvasView(session);
        // Restore the layout saved for this hologram.
        EditorPrefs.load(session.id, canvas, session);
    }

    /** Persists the editor layout for this hologram. */
    void savePrefs() { EditorPrefs.save(session.id, canvas, session); }

    /**
     * Lays the popup out against f_96543_ and f_96544_ at once; the layout method repeats this for
     * every open popup when it runs again.
     */
    @Override public void openPopup(Popup p) { popups.add(p); p.layoutIn(f_96543_, f_96544_); }
    @Override public void closePopup(Popup p) { popups.remove(p); }
    @Override public void tooltip(String text) { tooltip = text; }
    /**
     * A null message becomes "" so render's isEmpty check holds. Each call replaces the previous
     * toast and restarts its five-second window.
     */
    @Override public void toast(String message, int color) {
        this.toast = message == null ? "" : message; this.toastColor = color; this.toastUntil = System.currentTimeMillis() + 5000;
    }

    @Override
    protected void m_7856_() {
        // Registers this screen as the current UiHost, then rebuilds both button rows from
        // scratch. The lists are cleared first so repeated layouts don't stack duplicate buttons.
        UiHost.setCurrent(this);
        topButtons.clear();
        topButtons.add(new MiniButton("Undo", session::undo).enabled(session::canUndo).tooltip("Ctrl+Z"));
        topButtons.add(new MiniButton("Redo", session::redo).enabled(session::canRedo).tooltip("Ctrl+Y"));
        topButtons.add(new MiniButton(() -> session.livePreview ? "Preview: on" : "Preview: off",
            () -> { session.livePreview = !session.livePreview; session.preview(); savePrefs(); })
            .tooltip("Show your unsaved changes on the hologram in the world (only you see them)"));
        topButtons.add(new MiniButton(() -> session.saving ? "Saving..." : "Save", () -> save(false))
            .style(MiniButton.Style.ACCENT).enabled(() -> !session.saving).tooltip("Ctrl+S"));
        topButtons.add(new MiniButton("Close", this::m_7379_));
        // Top buttons are placed right to left, starting 4 px from f_96543_, with a 3 px gap and a
        // minimum width of 40. For example, a button with preferredWidth 30 gets width max(40, 38)
        // = 40. Index 0 (Undo) therefore ends up leftmost, which render relies on.
        int x = f_96543_ - 4;
        for (int i = topButtons.size() - 1; i >= 0; --i) {
            MiniButton b = topButtons.get(i);
            int w = Math.max(40, b.preferredWidth() + 8);
            x -= w; b.setBounds(x, 3, w, 15); x -= 3;
        }

        tabButtons.clear();
        // Tab buttons run left to right from x = 4, each as wide as its label plus 8, with 2 px
        // between them.
        int tx = 4;
        for (Tab t : Tab.values()) {
            MiniButton b = new MiniButton(t.label, () -> switchTab(t)).selected(() -> tab == t);
            int w = b.preferredWidth() + 8;
            b.setBounds(tx, 22, w, 15); tx += w + 2;
            tabButtons.add(b);
        }

        // With f_96543_ = 800: leftW = max(120, min(170, 160)) = 160 and rightW = max(180,
        // min(260, 240)) = 240, so the canvas starts at 162 and is 800 - 160 - 240 - 4 = 396 wide.
        // The tab form is 460 wide at x = 170; below 460 it takes x = 0 and the full f_96543_.
        int top = 40, bottom = f_96544_ - 14;
        int leftW = Math.max(120, Math.min(170, f_96543_ / 5));
        int rightW = Math.max(180, Math.min(260, f_96543_ * 3 / 10));
        widgetList.setBounds(0, top, leftW, bottom - top);
        inspector.setBounds(f_96543_ - rightW, top, rightW, bottom - top);
        canvas.setBounds(leftW + 2, top, f_96543_ - leftW - rightW - 4, bottom - top);
        tabForm.setBounds(Math.max(0, (f_96543_ - 460) / 2), top, Math.min(460, f_96543_), bottom - top);
        for (Popup p : popups) p.layoutIn(f_96543_, f_96544_);
        // New bounds need fresh rows, so the next render rebuilds.
        this.builtVersion = -1;
    }

    /** Switches the editor tab, releasing any focused field first. */
    private void switchTab(Tab t) {
        // Clearing focus stops a field on the old tab from still receiving keys after its rows are
        // gone. The -1 forces the new tab to build even if structureVersion is unchanged.
        if (Focus.get() != null) Focus.clear();
        this.tab = t;
        this.builtVersion = -1;
    }

    /** Edits the given target on the Design tab, with the canvas fitted to it. */
    public void openDesign(EditTarget t) {
        // The target is set before the switch, and the fit comes last so the canvas fits the new
        // target rather than the old one.
        session.setTarget(t);
        switchTab(Tab.DESIGN);
        canvas.fit();
    }

    /**
     * Called only from render. It refills either the Design panels or the tab form, then records
     * structureVersion and the tab so render skips rebuilding until one of them changes.
     */
    private void rebuild() {
        // A rebuild clears and recreates every row, so release the focused field first.
        if (Focus.get() != null) Focus.clear();
        if (tab == Tab.DESIGN) {
            // A refresh (e.g. after adding a widget) must not reset where the panels are scrolled:
            // capture each panel's offset first and put it back once the content is rebuilt.
            int ls = widgetList.scroll();
            // The widget list always keeps its offset. The inspector keeps its offset only when
            // the rebuild stays on Design, so coming back from another tab starts it at the top.
            int is = builtTab == tab ? inspector.scroll() : 0;
            buildWidgetList();
            Inspector.build(inspector, session, canvas);
            widgetList.setScroll(ls);
            inspector.setScroll(is);
        } else {
            // Likewise, switching between two non-Design tabs resets the shared form to the top,
            // because builtTab differs.
            int ts = builtTab == tab ? tabForm.scroll() : 0;
            switch (tab) {
                case PAGES -> Tabs.pages(tabForm, session, this);
                case MENUS -> Tabs.menus(tabForm, session, this);
                case VIEWS -> Tabs.views(tabForm, session, this);
                case HOLOGRAM -> Tabs.hologram(tabForm, session, this);
                case INTERACTION -> Tabs.interaction(tabForm, session, this);
                case DATA -> Tabs.data(tabForm, session, this);
                case TEMPLATES -> Tabs.templates(tabForm, session, this);
                // DESIGN is handled in the other branch, so nothing is built here.
                default -> {}
            }
            tabForm.setScroll(ts);
        }
        this.builtVersion = session.structureVersion;
        this.builtTab = tab;
    }

    // ---- the widget list -------------------------------------------------------------------------

    private void buildWidgetList() {
        // Fills the left panel in this order: target picker row, add buttons, one row per widget,
        // then the hints.
        Form f = widgetList; f.clear();
        f.add(Rows.header("Editing"));
        // targets and labels are parallel lists fixed at rebuild time. The picker maps the chosen
        // label back by indexOf, so if two targets share a label the first one wins, and a label
        // not in the list does nothing.
        List<EditTarget> targets = EditTarget.all(session.def);
        List<String> labels = new ArrayList<>();
        for (EditTarget t : targets) labels.add(t.label(session.def));
        f.add(new Form.Row() {
            @Override public void render(PoseStack p, int mx, int my, float pt) {
                boolean hover = contains(mx, my);
                rect(p, x, y, w, h, hover ? Theme.BUTTON_HOVER : Theme.BUTTON);
                outline(p, x, y, w, h, Theme.BORDER);
                // The label is read on every frame, so it follows target changes made elsewhere
                // without a rebuild.
                text(p, fit(session.target.label(session.def), w - 14), x + 4, y + 4, Theme.TEXT);
                text(p, "v", x + w - 9, y + 4, Theme.MUTED);
            }
            @Override public boolean mouseClicked(double mx, double my, int b) {
                UiHost.open(PickerPopup.simple("Edit which part?", labels, session.target.label(session.def), v -> {
                    int i = labels.indexOf(v);
                    if (i >= 0) { session.setTarget(targets.get(i)); canvas.fit(); } }));
                return true;
            }
        });
        f.add(Rows.buttons(
            new MiniButton("+ Text", () -> addWidget("text")).tooltip("Add a text line"),
            new MiniButton("+ Btn", () -> addWidget("button")).tooltip("Add a button"),
            new MiniButton("+ Shape", () -> addWidget("shape")).tooltip("Add a shape")));
        f.add(Rows.buttons(
            new MiniButton("+ Image", () -> addWidget("image")).tooltip("A picture: server image or texture"),
            new MiniButton("+ Chart", () -> addWidget("chart")).tooltip("A graph of a value over time"),
            new MiniButton("+ Board", this::addLeaderboard).tooltip("A ready-made leaderboard")));
        f.add(Rows.buttons(
            new MiniButton("+ Input", () -> addWidget("input")).tooltip("A field players fill in: number, slider, text, toggle or list"),
            new MiniButton("Paste", canvas::pasteClipboard).enabled(canvas::hasClipboard).tooltip("Ctrl+V")));
        f.add(Rows.space(2));
        f.add(Rows.header("Widgets (" + session.list().size() + ")"));
        List<PanelWidget> list = session.list();
        // Rows are listed in reverse order of session.list(). Each row's arrows pass +1 or -1 to
        // session.reorder, matching the tooltips "Draw on top" and "Draw below".
        for (int i = list.size() - 1; i >= 0; --i) {
            final PanelWidget w = list.get(i);
            // The row text is computed through describe on each render, so edits show without
            // rebuilding the list.
            f.add(Rows.item(() -> describe(w), () -> session.selection.contains(w.id()),
                () -> session.select(w.id(), Screen.m_96638_()),
                new MiniButton("↑", () -> session.reorder(w, 1)).tooltip("Draw on top"),
                new MiniButton("↓", () -> session.reorder(w, -1)).tooltip("Draw below")));
        }
        if (list.isEmpty()) f.add(Rows.hint("Nothing here yet. Add a widget above."));
        // This hint is shown only when the target kind is VIEW.
        if (session.target.kind() == EditTarget.Kind.VIEW) {
            f.add(Rows.space(4));
            f.add(Rows.hint("Dimmed: the page this view sits on top of. Players in this view see both."));
        }
    }

    /**
     * Builds a one-letter type tag, then the id, then a short content preview. For example, a
     * TextWidget "title" whose text is "§aHi" becomes "T title  Hi". An input "speed" of type
     * SLIDER with id "s1" becomes "F s1  slider {input.speed}".
     */
    private static String describe(PanelWidget w) {
        String tag = w instanceof TextWidget ? "T " : w instanceof ButtonWidget ? "B "
            : w instanceof ShapeWidget ? "S " : w instanceof ImageWidget ? "I "
            : w instanceof ChartWidget ? "C " : w instanceof InputWidget ? "F " : "? ";
        String content = w instanceof TextWidget tw ? tw.text()
            : w instanceof ButtonWidget bw ? bw.label()
            : w instanceof ShapeWidget sw ? sw.type().name().toLowerCase()
            : w instanceof ImageWidget iw ? iw.source()
            : w instanceof ChartWidget cw ? cw.source()
            // An input has no static content; show its type and its binding marker instead.
            : w instanceof InputWidget in ? in.type().name().toLowerCase()
                + " {input." + in.name() + "}"
            : "";
        // Animated widgets are marked with a leading "~".
        if (w.anim() != null && w.anim().active()) content = "~ " + content;
        // The pattern removes each "§" together with the one character after it; a null preview
        // becomes "".
        content = content == null ? "" : content.replaceAll("§.", "");
        // Blank content drops the two-space separator, leaving just the tag and the id.
        return tag + w.id() + (content.isBlank() ? "" : "  " + content);
    }

    private void addWidget(String kind) {
        // dropPoint returns a two-element array, whose values are passed on as the new widget's
        // position.
        double[] at = canvas.dropPoint();
        session.addWidget(kind, at[0], at[1]);
    }

    private void addLeaderboard() {
        // The objective must be 1 to 64 characters from letters, digits and _ . - +. The rows
        // pattern accepts exactly 1 to 25 with no leading zeros, so "25" passes while "07" and
        // "26" fail. All three values are trimmed before use.
        UiHost.open(new PromptPopup("Add leaderboard", "Ranks a scoreboard objective (e.g. one made "
            + "with /scoreboard objectives add kills playerKillCount), or a player variable written as "
            + "state.KEY.",
            java.util.List.of(
                new PromptPopup.Input("Objective or state.KEY", "",
                    s -> s.trim().matches("[A-Za-z0-9_.\\-+]{1,64}"), "kills"),
                new PromptPopup.Input("Rows (1-25)", "5", s -> s.trim().matches("([1-9]|1[0-9]|2[0-5])"), ""),
                new PromptPopup.Input("Title", "", s -> true, "optional")),
            v -> session.addLeaderboard(v[0].trim(), Integer.parseInt(v[1].trim()), v[2].trim(), 12, 8)));
    }

    // ---- render ----------------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        PoseStack p = Gfx.begin(g);
        // Reset here so a tooltip drawn last frame does not linger.
        tooltip = null;
        // Fall back to the main target if the edited one no longer exists.
        if (!session.target.valid(session.def)) session.setTarget(EditTarget.main());
        // Runs after the target check, so a target that was just reset to main is reflected in the
        // rebuilt rows.
        if (builtVersion != session.structureVersion || builtTab != tab) rebuild();
        // While a popup is open the panels behind it get an off-screen mouse position, so they
        // neither light up nor react.
        boolean popupOpen = !popups.isEmpty();
        int imx = popupOpen ? -10000 : mx, imy = popupOpen ? -10000 : my;

        Ui.rect(p, 0, 0, f_96543_, f_96544_, Theme.BACKDROP);
        Ui.rect(p, 0, 0, f_96543_, 20, Theme.PANEL_ALT);
        String title = "Editing " + session.def.alias + (session.dirty ? "  *" : "");
        // The title is cut to the space left of the leftmost top button, minus 10 px; the isEmpty
        // guard covers rendering before any layout.
        Ui.text(p, Ui.fit(title, topButtons.isEmpty() ? f_96543_ : topButtons.get(0).x - 10), 6, 6,
            session.dirty ? Theme.WARN : Theme.TEXT);
        for (MiniButton b : topButtons) b.render(p, imx, imy, pt);
        for (MiniButton b : tabButtons) b.render(p, imx, imy, pt);

        if (tab == Tab.DESIGN) {
            widgetList.render(p, imx, imy, pt);
            canvas.render(p, imx, imy, pt);
            inspector.render(p, imx, imy, pt);
        } else {
            tabForm.render(p, imx, imy, pt);
        }

        Ui.rect(p, 0, f_96544_ - 13, f_96543_, 13, Theme.PANEL_ALT);
        String left = statusHint();
        Ui.text(p, Ui.fit(left, f_96543_ / 2), 4, f_96544_ - 10, Theme.MUTED);
        // The toast is right-aligned 6 px from the edge and limited to half the width minus 10 px,
        // and it is drawn only until toastUntil.
        if (System.currentTimeMillis() < toastUntil && !toast.isEmpty()) {
            String t = Ui.fit(toast, f_96543_ / 2 - 10);
            Ui.text(p, t, f_96543_ - f_96547_.m_92895_(t) - 6, f_96544_ - 10, toastColor);
        }

        // Popups draw on top of everything, with the real mouse position.
        p.m_85836_(); p.m_252880_(0, 0, 400);
        for (Popup pop : popups) pop.render(p, mx, my, pt);
        p.m_85849_();

        // The tooltip is lifted to depth 500, above the popups at 400, so it stays visible over
        // them.
        if (tooltip != null) { p.m_85836_(); p.m_252880_(0, 0, 500); Gfx.tooltip(f_96547_, Component.m_237113_(tooltip), mx, my); p.m_85849_(); }
    }

    private String statusHint() {
        return switch (tab) {
            case DESIGN -> session.target.label(session.def)
                + " - drag to move, corner to resize, wheel to zoom, right-drag to pan";
            case PAGES -> "Pages: titles, order, locks and which view may open them";
            case MENUS -> "Menus: per-player screens opened by buttons";
            case VIEWS -> "Views: extra content for staff, owners, VIPs...";
            case HOLOGRAM -> "Name, placement, facing, size and look";
            case INTERACTION -> "Panel clicks and proximity triggers";
            case DATA -> "Variables, placeholder bindings and data source";
            case TEMPLATES -> "Apply, save and delete templates";
        };
    }

    /**
     * The last popup in the list is the top one; with none open this gives null, and the handlers
     * below fall through to the panels.
     */
    private Popup topPopup() { return popups.isEmpty() ? null : popups.get(popups.size() - 1); }

    // ---- input -----------------------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // An open popup takes every click, even ones outside it, so nothing behind it reacts.
        Popup top = topPopup();
        if (top != null) return top.mouseClicked(mx, my, button);
        // Remember which field is focused before this click lands; if the click went elsewhere
        // and left it focused, release it.
        Field before = Focus.get();
        boolean handled = false;
        for (MiniButton b : topButtons) if (b.mouseClicked(mx, my, button)) { handled = true; break; }
        if (!handled) for (MiniButton b : tabButtons) if (b.mouseClicked(mx, my, button)) { handled = true; break; }
        if (!handled) {
            if (tab == Tab.DESIGN) {
                // The first part that handles the click wins: the widget list, then the inspector,
                // then the canvas. The canvas sees the click only if both panels decline it.
                handled = widgetList.mouseClicked(mx, my, button) || inspector.mouseClicked(mx, my, button)
                    || canvas.mouseClicked(mx, my, button);
            } else handled = tabForm.mouseClicked(mx, my, button);
        }
        if (before != null && Focus.get() == before && !before.contains(mx, my)) Focus.clear();
        return handled;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        Popup top = topPopup();
        if (top != null) return top.mouseReleased(mx, my, button);
        // Every part gets the release, so none is left mid-drag.
        boolean canvasHandled = canvas.mouseReleased(mx, my, button);
        boolean panelHandled = widgetList.mouseReleased(mx, my, button) | inspector.mouseReleased(mx, my, button)
            | tabForm.mouseReleased(mx, my, button);
        return canvasHandled || panelHandled;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        Popup top = topPopup();
        if (top != null) return top.mouseDragged(mx, my, button, dx, dy);
        // Drags try the canvas first, unlike clicks and scrolls, where the panels come first. Only
        // the parts of the active tab are offered the drag.
        if (tab == Tab.DESIGN)
            return canvas.mouseDragged(mx, my, button, dx, dy) || widgetList.mouseDragged(mx, my, button, dx, dy)
                || inspector.mouseDragged(mx, my, button, dx, dy);
        return tabForm.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        Popup top = topPopup();
        if (top != null) return top.mouseScrolled(mx, my, delta);
        // The panels get the wheel before the canvas, so scrolling over a panel does not also
        // zoom.
        if (tab == Tab.DESIGN)
            return widgetList.mouseScrolled(mx, my, delta) || inspector.mouseScrolled(mx, my, delta)
                || canvas.mouseScrolled(mx, my, delta);
        return tabForm.mouseScrolled(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        Popup top = topPopup();
        if (top != null) {
            // Escape always closes the popup. Otherwise the focused field keeps the keys,
            // except Enter and Tab, which go to the popup.
            if (key == GLFW.GLFW_KEY_ESCAPE) { top.close(); return true; }
            if (Focus.get() != null && key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER
                    && key != GLFW.GLFW_KEY_TAB)
                return Focus.keyPressed(key, scan, mods);
            return top.keyPressed(key, scan, mods);
        }
        boolean ctrl = m_96637_();
        // Ctrl+S is checked before the focused field, so it saves even while typing.
        if (ctrl && key == GLFW.GLFW_KEY_S) { save(false); return true; }
        // A focused field gets every other key first; Ctrl+Z, Ctrl+Y, Escape and canvas keys apply
        // only if it declines.
        if (Focus.keyPressed(key, scan, mods)) return true;
        // Ctrl+Z redoes instead of undoing when m_96638_() is true.
        if (ctrl && key == GLFW.GLFW_KEY_Z) { if (m_96638_()) session.redo(); else session.undo(); return true; }
        if (ctrl && key == GLFW.GLFW_KEY_Y) { session.redo(); return true; }
        // The first Escape on Design clears the selection; the next one goes to m_7379_, which may
        // ask about unsaved changes.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (tab == Tab.DESIGN && !session.selection.isEmpty()) { session.select(null, false); return true; }
            m_7379_(); return true;
        }
        if (tab == Tab.DESIGN && canvas.keyPressed(key, mods)) return true;
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Typed characters go to the focused field.
        return Focus.charTyped(c, mods);
    }

    @Override public void m_86600_() { Focus.tick(); }
    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6913_() { return false; }

    // ---- server traffic --------------------------------------------------------------------------

    /** Sends an editor request for this session's hologram to the server. */
    public void request(String op, String a, String b, boolean flag) {
        // The request carries session.id along with the operation, its two arguments and the flag;
        // the server's answer arrives through onReply.
        NetworkHandler.sendToServer(new C2S_EditorRequest(op, session.id, a, b, flag));
    }

    private void save(boolean force) {
        // A second save while one is in flight is ignored. The "Saving..." toast is replaced by
        // the reply's message.
        if (session.saving) return;
        if (Focus.get() != null) Focus.clear();
        session.save(force);
        toast("Saving...", Theme.MUTED);
    }

    /** Runs the action right away if nothing is unsaved, otherwise once the server confirms the save. */
    public void saveThen(java.lang.Runnable next) {
        // A later call before the reply replaces the stored action, and save returns at once if a
        // save is already in flight, so only the newest action runs.
        if (!session.dirty) { next.run(); return; }
        this.afterSave = next; save(false);
    }

    public void duplicate() {
        // Goes through saveThen, so the name prompt appears only once the draft has no unsaved
        // changes; the entered name is sent as the first request argument.
        saveThen(() -> UiHost.open(PromptPopup.single("Duplicate hologram", "Name of the copy",
            session.def.alias + "_copy", n -> request("duplicate", n, "", false))));
    }

    public void deleteHologram() {
        // Only sends the request. The screen closes when the "deleted" reply arrives.
        UiHost.open(new ConfirmPopup("Delete hologram",
            "Delete '" + session.def.alias + "' for everyone? This can't be undone.",
            "Delete", true, () -> request("delete", "", "", false)));
    }

    /** Entry point for the network layer: the server's reply to one of our requests. */
    public void onReply(String kind, boolean ok, String message, String payload) {
        // Dispatches on the reply kind. Unknown kinds just toast the message, green when ok and
        // red otherwise.
        switch (kind) {
            case "save" -> {
                if (ok) {
                    session.onSaved(payload);
                    toast(message, Theme.OK);
                    // When closing, the screen closes here and afterSave is not run.
                    if (closing) { finishClose(); return; }
                    java.lang.Runnable next = afterSave; afterSave = null;
                    if (next != null) next.run();
                } else {
                    // A failed save clears all pending follow-ups, so a failed "Save & close"
                    // leaves the editor open with the draft intact.
                    session.saving = false; afterSave = null; closing = false;
                    toast(message, 0xFFF85149);
                    UiHost.open(new ConfirmPopup("Not saved", message, "OK", false, () -> { }));
                }
            }
            case "conflict" -> {
                // afterSave and closing stay set here, so if Overwrite (save with force true)
                // succeeds, the pending action or close still happens. "Reload theirs" re-sends an
                // "open" request instead.
                session.saving = false;
                UiHost.open(new ConfirmPopup("Changed elsewhere",
                    message + " Overwrite their changes with yours, or reload theirs (losing yours)?",
                    "Overwrite", true, () -> save(true),
                    "Reload theirs", () -> request("open", "", "", false)));
            }
            case "template" -> applyTemplate(message, payload);
            case "context" -> {
                try {
                    // If the payload fails to parse, the exception is swallowed and the previous
                    // context is kept.
                    session.ctx = EditorContext.from(TagParser.m_129359_(payload));
                    builtVersion = -1; // rebuild so the new context shows
                } catch (Exception ignored) { }
            }
            // Rebuilds so the tab form shows the new output.
            case "parse" -> { parseOutput = payload; builtVersion = -1; }
            case "deleted" -> { toast(message, Theme.OK); finishClose(); }
            default -> toast(message, ok ? Theme.OK : 0xFFF85149);
        }
    }

    /**
     * Applies a template received from the server to the draft. A snapshot replaces the whole
     * hologram; any other template is applied to the current widget list. Nothing is kept until
     * Save.
     */
    private void applyTemplate(String templateId, String json) {
        try {
            JsonObject t = JsonParser.parseString(json).getAsJsonObject();
            // A snapshot template replaces the whole definition; the target is reset to main
            // because the old target may not exist in the new one.
            if (TemplateManager.isSnapshotJson(t)) {
                TemplateManager.Built built =
                    TemplateManager.buildFromSnapshotJson(t, session.def, templateId);
                if (built.error() != null) { toast(built.error(), 0xFFF85149); return; }
                session.replaceDef(built.def());
                session.setTarget(EditTarget.main());
            } else {
                // A one-element array carries applyJson's result out of the lambda, since a lambda
                // cannot assign a local variable. A non-null result is an error message and stops
                // before the success toast.
                String[] err = new String[1];
                session.structural(() ->
                    err[0] = TemplateManager.applyJson(t, session.def, session.list(), templateId));
                if (err[0] != null) { toast(err[0], 0xFFF85149); return; }
            }
            toast("Applied '" + templateId + "'. Save to keep it (Ctrl+Z undoes).", Theme.OK);
            switchTab(Tab.DESIGN); canvas.fit();
        } catch (Exception e) {
            toast("Could not apply template: " + e.getMessage(), 0xFFF85149);
        }
    }

    // ---- closing ---------------------------------------------------------------------------------

    @Override
    public void m_7379_() {
        // A clean draft closes at once. A dirty one offers "Save & close", which sets closing
        // before saving so the save reply finishes the close, or "Discard", which closes without
        // saving.
        if (!session.dirty) { finishClose(); return; }
        UiHost.open(new ConfirmPopup("Unsaved changes",
            "Save your changes to '" + session.def.alias + "' before closing?",
            "Save & close", false, () -> { closing = true; save(false); },
            "Discard", this::finishClose));
    }

    private void finishClose() {
        // Ends the preview and notifies EditorClient, releases focus and requests a sync. Last, it
        // passes null to f_96541_.m_91152_ when f_96541_ is set.
        session.endPreview();
        EditorClient.ended(session);
        if (Focus.get() != null) Focus.clear();
        NetworkHandler.sendToServer(new C2S_RequestSync());
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    @Override
    public void m_7861_() {
        session.endPreview();
        // Unregisters only if this screen is still the current host, so a host registered later is
        // not cleared.
        if (UiHost.current() == this) UiHost.setCurrent(null);
    }
}
