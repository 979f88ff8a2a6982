/*
 * Shows a searchable list of holograms built from a server-sent CompoundTag, and turns clicks into
 * C2S_EditorRequest messages with the ops list, spawndemo, open, teleport and create. load fills
 * and sorts the entries, and rebuild regenerates the Form rows from them, filtered by the search
 * query; each search edit also calls rebuild. Popups form a stack: while any is open, the topmost
 * gets clicks, scrolls and keys. Keyboard focus and the current UiHost are shared static state,
 * set in m_7856_ and cleared in m_7861_.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.dorsalin.advancedinteractions.client.editor.ui.Field;
import com.dorsalin.advancedinteractions.client.editor.ui.Focus;
import com.dorsalin.advancedinteractions.client.editor.ui.Form;
import com.dorsalin.advancedinteractions.client.editor.ui.MiniButton;
import com.dorsalin.advancedinteractions.client.editor.ui.Popup;
import com.dorsalin.advancedinteractions.client.editor.ui.PromptPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Rows;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.Ui;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Lists the editable holograms with create / open / teleport actions. */
public class BrowserScreen extends Screen implements UiHost {

    /**
     * One hologram from the server's list; a dist below zero is treated as unknown, and the
     * dimension id is shown instead.
     */
    private record Entry(UUID id, String alias, String dim, double x, double y, double z,
                         double dist, boolean attached, int widgets, int pages) {}

    /**
     * Every entry from the last load, kept sorted; rebuild filters from it without changing it.
     */
    private final List<Entry> all = new ArrayList<>();
    private final Form list = new Form();
    /**
     * Open popups in opening order; the last one is topmost and receives input.
     */
    private final List<Popup> popups = new ArrayList<>();
    private String query = "";
    /**
     * Each edit stores the text into query and rebuilds at once, so filtering is live.
     */
    private final Field search = new Field(64, () -> query, s -> { query = s; rebuild(); })
            .placeholder("Search by name...");
    private final MiniButton create = new MiniButton("+ New hologram", this::create).style(MiniButton.Style.ACCENT);
    private final MiniButton refresh = new MiniButton("Refresh", () -> send("list", null, ""));
    private final MiniButton demo = new MiniButton("Demo", () -> send("spawndemo", null, ""))
            .tooltip("Spawn the feature showcase hologram in front of you");
    private final MiniButton close = new MiniButton("Close", this::m_7379_);
    /**
     * Reset to null at the start of each render; widgets set it through tooltip() while rendering,
     * and it is drawn last.
     */
    private String tooltip;
    private String toast = "";
    private int toastColor;
    /**
     * Milliseconds since the epoch after which the toast stops drawing; it starts at 0, so no
     * toast shows until one is set.
     */
    private long toastUntil;

    public BrowserScreen(CompoundTag data) {
        super(Component.m_237113_("Holograms"));
        load(data);
    }

    public void load(CompoundTag data) {
        // Replaces rather than appends, so a repeated list reply never duplicates rows.
        all.clear();
        // 10 = compound tag type
        ListTag l = data.m_128437_("holos", 10);
        for (int i = 0; i < l.size(); i++) {
            CompoundTag t = l.m_128728_(i);
            all.add(new Entry(t.m_128342_("id"), t.m_128461_("alias"), t.m_128461_("dim"),
                    t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"), t.m_128459_("dist"),
                    t.m_128471_("attached"), t.m_128451_("widgets"), t.m_128451_("pages")));
        }
        // Nearest first (unknown distance last), then by name
        all.sort(Comparator.comparingDouble((Entry e) -> e.dist() < 0 ? Double.MAX_VALUE : e.dist())
                .thenComparing(e -> e.alias().toLowerCase(Locale.ROOT)));
        // Sorting example: distances 12, -1 and 3 order as 3, 12, then the -1 entry. Rows are only
        // built here once f_96543_ is above zero; otherwise m_7856_ builds them when it runs.
        if (f_96543_ > 0) rebuild();
    }

    @Override public void openPopup(Popup p) {
        popups.add(p);
        // Lays the popup out at once so it has bounds before the next render; m_7856_ repeats this
        // for every open popup.
        p.layoutIn(this.f_96543_, this.f_96544_);
    }
    @Override public void closePopup(Popup p) { popups.remove(p); }
    @Override public void tooltip(String text) { tooltip = text; }
    /**
     * A newer toast replaces text, colour and deadline, and stays for 5000 ms.
     */
    @Override public void toast(String m, int c) { toast = m; toastColor = c; toastUntil = System.currentTimeMillis() + 5000L; }

    @Override
    protected void m_7856_() {
        UiHost.setCurrent(this);
        // Panel width is capped at 520 with 10 spare on each side; e.g. f_96543_ 400 gives w 380
        // and x 10. The buttons are laid out right to left with 4-pixel gaps, and the search field
        // gets the remaining w - 244.
        int w = Math.min(520, this.f_96543_ - 20), x = (this.f_96543_ - w) / 2;
        search.setBounds(x, 26, w - 244, 16);
        demo.setBounds(x + w - 240, 26, 40, 16);
        create.setBounds(x + w - 196, 26, 100, 16);
        refresh.setBounds(x + w - 92, 26, 52, 16);
        close.setBounds(x + w - 36, 26, 36, 16);
        list.setBounds(x, 46, w, this.f_96544_ - 62);
        for (Popup p : popups) p.layoutIn(this.f_96543_, this.f_96544_);
        rebuild();
    }

    private void rebuild() {
        list.clear();
        // A blank query matches everything; matching is a case-insensitive substring test on the
        // alias only.
        String q = query.trim().toLowerCase(Locale.ROOT);
        int shown = 0;
        for (Entry e : all) {
            if (!q.isEmpty() && !e.alias().toLowerCase(Locale.ROOT).contains(q)) continue;
            shown++;
            // Known distances are rounded to whole metres, e.g. 12.6 gives "13m away"; otherwise
            // the dimension id is shown without its minecraft: prefix.
            String where = e.dist() >= 0 ? Math.round(e.dist()) + "m away" : e.dim().replace("minecraft:", "");
            String label = e.alias() + "   §7" + where + " - " + e.widgets() + " widgets, "
                    + e.pages() + " page(s)" + (e.attached() ? " - follows a player" : "");
            // Clicking the row and clicking Edit send the same open request, and Go to sends
            // teleport; each lambda captures this row's id.
            list.add(Rows.item(() -> label, null, () -> send("open", e.id(), ""),
                    new MiniButton("Edit", () -> send("open", e.id(), "")).style(MiniButton.Style.ACCENT),
                    new MiniButton("Go to", () -> send("teleport", e.id(), ""))
                            .tooltip("Teleport to it")));
        }
        // The single hint row tells an empty list apart from a query with no matches.
        if (shown == 0) list.add(Rows.hint(all.isEmpty() ? "No holograms yet. Create one!" : "No holograms match."));
    }

    private void create() {
        // The typed name is sent as the create op's argument, with no id.
        UiHost.open(PromptPopup.single("New hologram", "Name (letters, numbers, _ - . +)", "",
                n -> send("create", null, n)));
    }

    private void send(String op, UUID id, String a) {
        // Every request uses the same message; only op, id and the first argument vary here.
        NetworkHandler.sendToServer(new C2S_EditorRequest(op, id, a, "", false));
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mx, int my, float pt) {
        PoseStack p = Gfx.begin(gui);
        tooltip = null;
        // While a popup is open, base widgets get mouse coordinates of -10000, so nothing under
        // the popup shows hover or sets a tooltip; popups still get the real position.
        boolean popup = !popups.isEmpty();
        int imx = popup ? -10000 : mx, imy = popup ? -10000 : my;

        Ui.rect(p, 0, 0, f_96543_, f_96544_, Theme.BACKDROP);
        Ui.textCentered(p, "Holograms (" + all.size() + ")", f_96543_ / 2, 10, Theme.TEXT);

        search.render(p, imx, imy, pt);
        demo.render(p, imx, imy, pt);
        create.render(p, imx, imy, pt);
        refresh.render(p, imx, imy, pt);
        close.render(p, imx, imy, pt);
        list.render(p, imx, imy, pt);
        if (System.currentTimeMillis() < toastUntil)
            Ui.textCentered(p, toast, f_96543_ / 2, f_96544_ - 12, toastColor);

        p.m_85836_();
        p.m_252880_(0.0F, 0.0F, 400.0F);
        // Popups draw after the base widgets and the toast, and the tooltip after the popups, so
        // the tooltip ends up on top.
        for (Popup pop : popups) pop.render(p, mx, my, pt);
        p.m_85849_();
        if (tooltip != null) Gfx.tooltip(f_96547_, Component.m_237113_(tooltip), mx, my);
    }

    @Override public boolean m_6375_(double mx, double my, int b) {
        // Only the topmost popup sees the click, and its result is returned even if false, so
        // nothing beneath it can be clicked.
        if (!popups.isEmpty()) return popups.get(popups.size() - 1).mouseClicked(mx, my, b);
        if (search.mouseClicked(mx, my, b)) return true;
        // A click outside the search field drops focus; then the buttons and the list are tried in
        // order, and the first to accept stops the rest.
        if (Focus.get() != null) Focus.clear();
        return demo.mouseClicked(mx, my, b) || create.mouseClicked(mx, my, b) || refresh.mouseClicked(mx, my, b)
                || close.mouseClicked(mx, my, b) || list.mouseClicked(mx, my, b);
    }

    @Override public boolean m_6050_(double mx, double my, double d) {
        if (!popups.isEmpty()) return popups.get(popups.size() - 1).mouseScrolled(mx, my, d);
        return list.mouseScrolled(mx, my, d);
    }

    @Override public boolean m_7979_(double mx, double my, int b, double dx, double dy) {
        // Drags and releases go to the list even while a popup is open.
        return list.mouseDragged(mx, my, b, dx, dy);
    }

    @Override public boolean m_6348_(double mx, double my, int b) {
        return list.mouseReleased(mx, my, b);
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (!popups.isEmpty()) {
            Popup top = popups.get(popups.size() - 1);
            // Escape closes only the topmost popup. Other keys go to the focused field, except
            // Enter, which the popup handles itself.
            if (key == GLFW.GLFW_KEY_ESCAPE) { top.close(); return true; }
            if (Focus.get() != null && key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER)
                return Focus.keyPressed(key, scan, mods);
            return top.keyPressed(key, scan, mods);
        }
        // Escape leaves the screen only when nothing has focus; otherwise it falls through to
        // Focus.keyPressed.
        if (key == GLFW.GLFW_KEY_ESCAPE && Focus.get() == null) { m_7379_(); return true; }
        if (Focus.keyPressed(key, scan, mods)) return true;
        return super.m_7933_(key, scan, mods);
    }

    @Override public boolean m_5534_(char c, int mods) { return Focus.charTyped(c, mods); }
    @Override public void m_86600_() { Focus.tick(); }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_7861_() {
        if (Focus.get() != null) Focus.clear();
        // Unregisters this host only if it is still current, so a host registered since is left
        // alone.
        if (UiHost.current() == this) UiHost.setCurrent(null);
    }
}
