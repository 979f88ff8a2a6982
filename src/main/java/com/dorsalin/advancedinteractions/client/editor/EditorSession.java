package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.HologramClientManager;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorSave;
import com.dorsalin.advancedinteractions.network.editor.EditorNet;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.Leaderboards;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

/**
 * All mutable state of one hologram's editor: the live copy of its HologramDef, the
 * active {@link EditTarget}, the multi-selection, and the undo/redo stacks. Undo
 * snapshots are whole-def NBT, which keeps every structural operation undoable for
 * the cost of wrapping it in {@link #structural}.
 */
public final class EditorSession {

    private static final int MAX_UNDO = 150;

    public final UUID id;               // hologram id
    public HologramDef def;             // the live working copy
    public String revision;             // revision sent along with saves
    public EditorContext ctx;           // server side lists for the palette

    public EditTarget target = EditTarget.main();
    public final LinkedHashSet<String> selection = new LinkedHashSet<>(); // widget ids (insertion ordered)

    private final Deque<CompoundTag> undo = new ArrayDeque<>();
    private final Deque<CompoundTag> redo = new ArrayDeque<>();
    private String lastEditKey = "";
    private long lastEditMs = 0;
    private CompoundTag sentSnapshot;   // def as last sent for saving

    public boolean dirty;
    public boolean saving;
    public boolean livePreview = true;

    /** Bumped on any structural change so the page can rebuild its widget rows. */
    public int structureVersion = 0;

    public EditorSession(HologramDef def, String revision, EditorContext ctx) {
        this.id = def.id;
        this.def = def;
        this.revision = revision;
        this.ctx = ctx;
    }

    /** A property edit. Coalesces rapid edits to the same key into one undo step. */
    public void edit(String key, Runnable change) {
        long now = System.currentTimeMillis();
        // The snapshot is taken before the change, so one undo returns to the state before a whole
        // burst. The 1500 ms gap is measured from the previous edit, not the first, so edits to
        // "x" at 0, 1000 and 2000 ms form one step, while a gap of 1600 ms starts a new one.
        if (!key.equals(lastEditKey) || now - lastEditMs > 1500) {
            pushUndo();
        }
        lastEditKey = key;
        lastEditMs = now;
        change.run();
        dirty = true;
        preview();
    }

    /** A structural edit (add/delete/reorder/side-table change): always its own undo step. */
    public void structural(Runnable change) {
        pushUndo();
        // Clearing the key makes the next property edit start its own undo step instead of merging
        // into this one.
        lastEditKey = "";
        change.run();
        dirty = true;
        structureVersion++;
        // The change may have removed the menu, view or page being edited, so fall back to main.
        if (!target.valid(def)) target = EditTarget.main();
        preview();
    }

    private void pushUndo() {
        // The newest snapshot goes on the front, so trimming from the back drops the oldest once
        // there are more than 150. Any new edit discards the redo branch.
        undo.push(def.save());
        while (undo.size() > MAX_UNDO) undo.removeLast();
        redo.clear();
    }

    public boolean canUndo() { return !undo.isEmpty(); }
    public boolean canRedo() { return !redo.isEmpty(); }

    public void undo() {
        if (undo.isEmpty()) return;
        // The current state goes onto the other stack first, so undo and redo can be repeated back
        // and forth.
        redo.push(def.save());
        def = HologramDef.load(undo.pop());
        afterHistoryJump();
    }

    public void redo() {
        if (redo.isEmpty()) return;
        undo.push(def.save());
        def = HologramDef.load(redo.pop());
        afterHistoryJump();
    }

    private void afterHistoryJump() {
        lastEditKey = "";
        dirty = true;
        structureVersion++;
        if (!target.valid(def)) target = EditTarget.main();
        // The restored def may lack widgets or containers the session still points at. Selection
        // ids that are not in the current target's list are dropped.
        selection.removeIf(id -> find(id) == null);
        preview();
    }

    /** Swaps in a wholly new def as one undo step. */
    public void replaceDef(HologramDef next) {
        structural(() -> this.def = next);
    }

    /** The widget list the current target edits. */
    public List<PanelWidget> list() {
        return target.list(def);
    }

    /** Changing the target clears the selection (it belongs to the previous list). */
    public void setTarget(EditTarget t) {
        if (t == null || !t.valid(def)) return;
        target = t;
        selection.clear();
        structureVersion++;
        preview();
    }

    /** Finds a widget by id anywhere in the current target's list. */
    public PanelWidget find(String widgetId) {
        if (widgetId == null) return null;
        for (PanelWidget w : list()) if (widgetId.equals(w.id())) return w;
        return null;
    }

    /** The most recently selected widget, or null. */
    public PanelWidget primary() {
        String last = null;
        // Selection keeps insertion order and select re-appends, so the last entry is the most
        // recent. An empty selection gives find(null), which is null.
        for (String s : selection) last = s;
        return find(last);
    }

    public List<PanelWidget> selected() {
        List<PanelWidget> out = new ArrayList<>();
        for (String s : selection) {
            PanelWidget w = find(s);
            if (w != null) out.add(w);
        }
        return out;
    }

    public void select(String widgetId, boolean additive) {
        if (!additive) selection.clear();
        if (widgetId != null) {
            // An additive click on a selected id toggles it off. A plain click with a null id just
            // clears the selection.
            if (additive && selection.contains(widgetId)) selection.remove(widgetId);
            else {
                selection.remove(widgetId);        // re-append = most recent
                selection.add(widgetId);
            }
        }
        structureVersion++;
    }

    // ---- Ids, uniqueness spans every container of the hologram ----

    /** Every widget list of the hologram (main widgets, pages, menus, views, per-page views). */
    public List<List<PanelWidget>> allLists() {
        List<List<PanelWidget>> out = new ArrayList<>();
        out.add(def.widgets);
        out.addAll(def.pages);
        out.addAll(def.menus.values());
        out.addAll(def.views.values());
        for (List<List<PanelWidget>> vp : def.viewPages.values()) out.addAll(vp);
        out.removeIf(l -> l == null);
        return out;
    }

    public String newId(String prefix) {
        Set<String> used = new HashSet<>();
        for (List<PanelWidget> l : allLists())
            for (PanelWidget w : l)
                if (w.id() != null) used.add(w.id().toLowerCase(Locale.ROOT));
        int i = 1;
        while (used.contains((prefix + i).toLowerCase(Locale.ROOT))) i++;
        return prefix + i;
    }

    /** Another widget (not {@code except}) anywhere already owns this id. */
    public boolean idInUse(String widgetId, PanelWidget except) {
        for (List<PanelWidget> l : allLists())
            for (PanelWidget w : l)
                if (w != except && w.id() != null && w.id().equalsIgnoreCase(widgetId)) return true;
        return false;
    }

    /** Renames a widget and remaps every side table that references it. */
    public void renameWidget(PanelWidget w, String newId) {
        String old = w.id();
        CompoundTag t = new CompoundTag();
        w.saveTo(t);
        t.m_128359_("id", newId);
        w.loadFrom(t);
        // A widget that had no id cannot be referenced from side tables, so there is nothing to
        // remap.
        if (old == null) return;
        // The containsKey checks keep an absent entry from being stored under the new id as null.
        if (def.widgetOnlyView.containsKey(old)) def.widgetOnlyView.put(newId, def.widgetOnlyView.remove(old));
        if (def.widgetShowToViews.containsKey(old)) def.widgetShowToViews.put(newId, def.widgetShowToViews.remove(old));
        for (Set<String> hidden : def.viewHiddenWidgets.values()) if (hidden.remove(old)) hidden.add(newId);
        // The renamed widget ends up as the most recent selection entry.
        selection.remove(old);
        selection.add(newId);
    }

    // ---- Widget creation ----

    /** Adds a new widget of {@code kind} at continuous coords, selects it, returns it. */
    public PanelWidget addWidget(String kind, double x, double y) {
        PanelWidget w;
        switch (kind) {
            case "button" -> {
                ButtonWidget b = new ButtonWidget(newId("button"), x, y, "", "§fButton");
                b.setColor(0xFF2F81F7);
                w = b;
            }
            case "shape" -> {
                ShapeWidget s = new ShapeWidget(newId("shape"), ShapeWidget.Type.RRECT);
                s.setPos(x, y);
                s.setSize(48, 24);
                s.setFill(0xFF30363D);
                w = s;
            }
            case "image" -> {
                w = new ImageWidget(newId("image"), x, y, 32, 32,
                        ctx.images.isEmpty() ? "minecraft:textures/block/oak_planks.png" : ctx.images.get(0));
            }
            case "chart" -> {
                ChartWidget c = new ChartWidget(newId("chart"), x, y, "{server.players}");
                c.setSize(96, 40);
                w = c;
            }
            case "input" -> {
                InputWidget in = new InputWidget(newId("qty"), x, y, InputWidget.Type.NUMBER);
                in.setLabel("Amount");
                in.setMin("1");
                w = in;
            }
            default -> w = new TextWidget(newId("text"), x, y, "§fNew text");
        }
        PanelWidget added = w;
        structural(() -> list().add(added));
        select(w.id(), false);
        return w;
    }

    /** Builds a top-N leaderboard, appends it, grows the rows to fit and selects it. */
    public void addLeaderboard(String objective, int rows, String title, double x, double y) {
        // newId only sees widgets already added, so also track the ids handed out for this board.
        Set<String> pending = new HashSet<>();
        // When newId hands back an id already pending, a suffixed prefix is tried: with "p1"
        // pending, newId("p_1") yields "p_11".
        Function<String, String> id = prefix -> {
            String n = newId(prefix);
            int i = 1;
            while (pending.contains(n)) { n = newId(prefix + "_" + i); i++; }
            pending.add(n);
            return n;
        };
        // The board stretches to 12 px short of the panel's right edge but is never narrower than
        // 80. For example, with 200 px of columns and x = 50 it gets 138.
        double width = Math.max(80, def.cols * PanelUnits.COL_PX - x - 12);
        List<PanelWidget> board = Leaderboards.build(objective, rows, x, y, width, title, id);
        structural(() -> {
            list().addAll(board);
            // The rows only ever grow. For a start at y = 10 with 10 rows, 150 px of height are
            // needed, rounded up to whole rows.
            int needRows = (int) Math.ceil((y + 30 + rows * 11.0) / PanelUnits.ROW_PX);
            if (def.rows < needRows) def.rows = needRows;
        });
        selection.clear();
        for (PanelWidget w : board) selection.add(w.id());
    }

    /** Deletes the selected widgets, plus any side table references they carried. */
    public void deleteSelected() {
        if (selection.isEmpty()) return;
        // Deletion also clears the ids' entries in the per-view side tables, so no stale
        // references remain.
        Set<String> ids = new HashSet<>(selection);
        structural(() -> {
            list().removeIf(w -> ids.contains(w.id()));
            for (String id : ids) {
                def.widgetOnlyView.remove(id);
                def.widgetShowToViews.remove(id);
                for (Set<String> hidden : def.viewHiddenWidgets.values()) hidden.remove(id);
            }
        });
        selection.clear();
    }

    /** Duplicates the given widgets with fresh ids and an offset (also used by paste). */
    public List<PanelWidget> copies(List<PanelWidget> src, double dx, double dy) {
        List<PanelWidget> out = HologramDef.deepCopyWidgets(src);
        for (PanelWidget w : out) {
            CompoundTag t = new CompoundTag();
            w.saveTo(t);
            String base = w.kind();
            // The copy list itself still holds the source ids, so new ids avoid the originals,
            // every container and copies already renamed. The kind is used as the prefix.
            t.m_128359_("id", newIdExcluding(base, out));
            w.loadFrom(t);
            w.setPos(w.x() + dx, w.y() + dy);
        }
        return out;
    }

    /** newId avoiding ids used by an in-construction copy list as well. */
    private String newIdExcluding(String prefix, List<PanelWidget> pending) {
        Set<String> used = new HashSet<>();
        for (List<PanelWidget> l : allLists()) for (PanelWidget w : l) if (w.id() != null) used.add(w.id().toLowerCase(Locale.ROOT));
        for (PanelWidget w : pending) if (w.id() != null) used.add(w.id().toLowerCase(Locale.ROOT));
        int i = 1;
        while (used.contains((prefix + i).toLowerCase(Locale.ROOT))) i++;
        return prefix + i;
    }

    /** Adds copies of {@code clipboard} offset by dx,dy and selects them. */
    public void paste(List<PanelWidget> clipboard, double dx, double dy) {
        if (clipboard == null || clipboard.isEmpty()) return;
        // Copies are built before structural runs, so the undo snapshot holds the def without
        // them.
        List<PanelWidget> pasted = copies(clipboard, dx, dy);
        structural(() -> list().addAll(pasted));
        selection.clear();
        for (PanelWidget w : pasted) selection.add(w.id());
    }

    /** Moves {@code w} {@code delta} positions within its list (layer order). */
    public void reorder(PanelWidget w, int delta) {
        List<PanelWidget> l = list();
        int i = l.indexOf(w);
        // The target is clamped to the list bounds. Moving the last of 5 widgets by +1 gives j = 4
        // = i, which is a no-op with no undo step.
        int j = Math.max(0, Math.min(l.size() - 1, i + delta));
        if (i < 0 || i == j) return;
        structural(() -> {
            l.remove(i);
            l.add(j, w);
        });
    }

    // ---- Pages / menus / views ----

    public void addPage(int at, String title) {
        structural(() -> {
            // at is a 1-based page position, clamped so the new page goes anywhere from the front
            // to the end.
            int insert = Math.max(0, Math.min(def.pages.size(), at - 1));
            def.shiftLocksInsert(insert + 1);
            def.shiftPageViewInsert(insert + 1);
            def.viewPagesInsert(insert);
            def.pages.add(insert, new ArrayList<>());
            while (def.pageTitles.size() < insert) def.pageTitles.add("");
            def.pageTitles.add(insert, title == null ? "" : title);
            while (def.pageTitles.size() > def.pages.size()) def.pageTitles.remove(def.pageTitles.size() - 1);
        });
    }

    public void deletePage(int page0) {
        // Page numbers are 1-based, so 0 and out-of-range numbers are ignored without an undo
        // step.
        if (page0 <= 0 || page0 > def.pages.size()) return;
        structural(() -> {
            int idx = page0 - 1;
            def.shiftLocksRemove(page0);
            def.shiftPageViewRemove(page0);
            def.viewPagesRemove(idx);
            def.pages.remove(idx);
            if (idx < def.pageTitles.size()) def.pageTitles.remove(idx);
        });
    }

    public void movePage(int from0, int to0) {
        if (from0 < 1 || to0 < 1 || from0 > def.pages.size() || to0 > def.pages.size() || from0 == to0) return;
        structural(() -> {
            int from = from0 - 1, to = to0 - 1;
            List<PanelWidget> page = def.pages.remove(from);
            def.pages.add(to, page);
            def.moveLock(from0, to0);
            def.movePageView(from0, to0);
            def.viewPagesMove(from, to);
            while (def.pageTitles.size() < def.pages.size()) def.pageTitles.add("");
            String t = def.pageTitles.remove(from);
            def.pageTitles.add(to, t);
        });
    }

    public static boolean validName(String s) {
        // Names are 1 to 32 chars of lowercase letters, digits, '_' and '-'. "main" and "public"
        // are rejected because addView treats "public" as the main widget list.
        return s != null && s.matches("[a-z0-9_\\-]{1,32}") && !s.equals("main") && !s.equals("public");
    }

    public void addMenu(String name) {
        // Names are lowercased here. renameMenu stores to as given, and a missing from still
        // yields an empty menu.
        structural(() -> def.menus.put(name.toLowerCase(Locale.ROOT), new ArrayList<>()));
    }

    public void renameMenu(String from, String to) {
        structural(() -> {
            List<PanelWidget> w = def.menus.remove(from);
            def.menus.put(to, w == null ? new ArrayList<>() : w);
        });
    }

    public void deleteMenu(String name) {
        structural(() -> def.menus.remove(name));
    }

    public void addView(String name, String copyFrom) {
        structural(() -> {
            String to = name.toLowerCase(Locale.ROOT);
            // "public" copies the main widgets. Other names copy a view, and an unknown or empty
            // name gives an empty view.
            List<PanelWidget> src = copyFrom == null || copyFrom.isEmpty() ? null
                    : (copyFrom.equals("public") ? def.widgets : def.views.get(copyFrom));
            def.views.put(to, src == null ? new ArrayList<>() : HologramDef.deepCopyWidgets(src));
            if (copyFrom != null && def.viewPages.containsKey(copyFrom)) {
                List<List<PanelWidget>> pages = new ArrayList<>();
                for (List<PanelWidget> pg : def.viewPages.get(copyFrom)) pages.add(HologramDef.deepCopyWidgets(pg));
                def.viewPages.put(to, pages);
            }
            if (copyFrom != null) {
                HologramDef.PageLock lock = def.getViewLock(copyFrom);
                // Only a non-empty lock is carried over to the new view.
                if (lock != null && !lock.isEmpty()) def.setViewLock(to, lock);
            }
        });
    }

    public void deleteView(String name) {
        structural(() -> {
            def.views.remove(name);
            def.removeViewReferences(name);
            // Removes the view's per-view meta entries along with the view itself.
            def.meta.remove("view." + name + ".uuid");
            def.meta.remove("view." + name + ".token");
        });
    }

    public void setViewPerPage(String name, boolean perPage) {
        structural(() -> {
            if (perPage) {
                List<List<PanelWidget>> pages = new ArrayList<>();
                // One empty list for each current page. Turning per-page off drops that content,
                // which undo can restore.
                for (int i = 0; i < def.pages.size(); i++) pages.add(new ArrayList<>());
                def.viewPages.put(name, pages);
            } else def.viewPages.remove(name);
        });
    }

    // ---- Live preview on the client hologram ----

    /** All widgets to render in a preview: the target's underlay when editing a view,
     *  followed by the target's own widgets. */
    private List<PanelWidget> previewWidgets() {
        List<PanelWidget> out = new ArrayList<>();
        if (target.kind() == EditTarget.Kind.VIEW) {
            // Editing an overlay: show the content underneath so position,
            // collision and layering read in context.
            out.addAll(target.underlay(def));
        }
        out.addAll(list());
        return out;
    }

    public void preview() {
        // With live preview off, any preview left showing is removed instead of updated.
        if (!livePreview) {
            HologramClientManager.clearPreview(id);
            return;
        }
        try {
            HologramClientManager.setPreview(ClientHologram.fromDef(def, previewWidgets()));
        } catch (Exception ignored) {
            // a half edited widget must never crash the live preview
        }
    }

    public void endPreview() {
        HologramClientManager.clearPreview(id);
    }

    // ---- Save ----

    /** Sends a ButtonWidget's style and colours to the server to be stored under {@code name}. */
    public void saveButtonStyle(String name, ButtonWidget bw) {
        CompoundTag t = new CompoundTag();
        CompoundTag st = new CompoundTag();
        bw.style().saveTo(st);
        t.m_128365_("style", st);
        t.m_128405_("color", bw.color());
        t.m_128405_("hover", bw.colorHover());
        NetworkHandler.sendToServer(new C2S_EditorRequest("style_save", id, name, t.toString(), false));
    }

    /** Sends the current def (compressed, chunked) for saving. */
    public void save(boolean force) {
        CompoundTag snapshot = def.save();
        // Kept so onSaved can tell whether edits happened while the save was in flight.
        sentSnapshot = snapshot;
        byte[] data = EditorNet.compress(snapshot);
        final int chunk = EditorNet.CHUNK_BYTES;
        // The chunk count is rounded up and is at least 1, so even empty data sends one message.
        // For example, 2500 bytes with 1000-byte chunks gives 3 chunks: 1000, 1000 and 500.
        int count = Math.max(1, (data.length + chunk - 1) / chunk);
        for (int i = 0; i < count; i++) {
            int from = i * chunk;
            byte[] slice = Arrays.copyOfRange(data, from, Math.min(data.length, from + chunk));
            NetworkHandler.sendToServer(new C2S_EditorSave(id, revision, force, i, count, slice));
        }
        saving = true;
    }

    /** A save acknowledgement arrived. */
    public void onSaved(String newRevision) {
        saving = false;
        // The session stays dirty if the def changed after it was sent.
        dirty = sentSnapshot != null && !sentSnapshot.equals(def.save());
        revision = newRevision;
    }
}
