/*
 * Holds everything needed to show one hologram panel: anchor and placement, text lines, buttons,
 * widgets, user pages, menus, per-view widget sets and access locks. The whole state round-trips
 * through a CompoundTag via save and the static load. Pages use a model index where 0 is Main (the
 * widgets list) and 1..n map to pages[n-1], and pageTitles, pageLocks and pageView are all keyed
 * by that index. So when pages are inserted, removed or reordered, the matching shift/move helpers
 * for locks, bindings and view sub-pages have to be applied together. View ids are lower-cased on
 * store and lookup, and the base-widget helpers treat "public" and "main" as the shared widgets
 * list. Access flows through canViewPage into the accessible-page navigation helpers.
 */
package com.dorsalin.advancedinteractions.hologram;

import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.panel.Widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Plain mutable holder whose public fields callers read and assign directly. The helper methods
 * lazily recreate several maps when they find them null.
 */
public class HologramDef {
    /**
     * Stays null until the first save, which assigns a random UUID, so an instance that was never
     * saved or loaded has no id.
     */
    public UUID id;
    /**
     * Optional display name; save writes it only when non-null, and load leaves it null when
     * absent.
     */
    public String alias;

    // Meta key and values for how the hologram attaches to its anchor
    public static final String ATTACH_MODE_META = "attach.mode";
    /**
     * Values intended for meta under ATTACH_MODE_META; nothing in this class reads meta for them,
     * so interpreting the mode is left to the code that uses this class.
     */
    public static final String ATTACH_FRONT = "front";
    public static final String ATTACH_ABOVE = "above";

    // --- Anchor ---
    public enum AnchorType {POS, ENTITY}
    /**
     * Stored by enum constant name; load keeps POS when the stored name does not match a constant,
     * because the valueOf failure is caught and ignored.
     */
    public AnchorType anchor = AnchorType.POS;
    /**
     * Written whenever non-null, independent of the anchor type, so a POS hologram can still carry
     * a stale entity id.
     */
    public UUID anchorEntity;       // if anchor=ENTITY
    public boolean privateToEntity = false;
    /**
     * Load restores true when the key is missing, so older data without the flag stays
     * billboarded.
     */
    public boolean billboard = true; // faces player
    /**
     * Saved and restored unconditionally alongside billboard, even while billboard is true.
     */
    public float fixedYawDeg = 0f;   // used when billboard=false
    public String anchorFacing = null; // Optional facing label (e.g., up, down, north, south, east, west)
    /**
     * Free-form label; saved only when non-null and otherwise left null on load.
     */
    public float rotationOffsetDeg = 0f; // rotation offset in degrees for anchor-facing visuals

    // --- Area / world position ---
    public double x, y, z;          // base position or last anchor position
    /**
     * These defaults only hold for instances that were never loaded, because load assigns all
     * three offsets from the tag without the guard it uses for optional keys.
     */
    public double offX = 0.0, offY = 1.2, offZ = 0.6;
    /**
     * Saved as the string form of its location and rebuilt into a level key on load; null is
     * simply omitted.
     */
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim;

    // --- Content ---
    public List<String> lines = new ArrayList<>();
    /**
     * Persisted in list order through ButtonDef.save and ButtonDef.load.
     */
    public List<ButtonDef> buttons = new ArrayList<>();
    /**
     * Each id is saved inside its own compound under "id", mirrored by load.
     */
    public List<String> apps = new ArrayList<>(); // app ids or virtual menu ids
    /**
     * Load reads the stored value without a presence guard, unlike rows and cols, which fall back
     * to their defaults.
     */
    public float scale = 1.0F;

    // Render distance (blocks); default 64
    public double range = 64.0;

    // Hologram bounding box size (meters)
    public double boxWidth = 0.0;
    /**
     * Zero by default for both dimensions; this class stores the numbers but applies no meaning to
     * them.
     */
    public double boxHeight = 0.0;

    // Override click-interaction distance in blocks (0 = use default)
    public double clickRange = 0.0;

    // Blocks linked to this hologram
    public record BlockLink(String name, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim, net.minecraft.core.BlockPos pos) {}
    /**
     * Every entry is written with name, dimension string and integer coordinates. On load, entries
     * whose dimension string fails to parse into a location are skipped.
     */
    public List<BlockLink> links = new ArrayList<>();

    // Ownership and lock
    public java.util.UUID owner;
    /**
     * locked and hidden are written only when true, so their absence on load means false.
     */
    public boolean locked = false;

    // Visibility/hidden toggle
    public boolean hidden = false;

    // Panel layout
    public int rows = 8;
    /**
     * Load keeps these 8-by-9 defaults whenever the corresponding key is absent.
     */
    public int cols = 9;
    
    // Free-positioned widgets
    public List<PanelWidget> widgets = new ArrayList<>();

    // Paging: 0 = Main (uses existing 'widgets' for the main view), 1..pages.size() = user pages
    public List<List<PanelWidget>> pages = new ArrayList<>();
    /**
     * Model page index, with 0 meaning Main. It is persisted only when at least one user page
     * exists, so with no user pages it reloads as 0.
     */
    public int currentPage = 0; // default to Main

    // Titles for user pages: pageTitles[i] belongs to pages[i] (page index i+1)
    public List<String> pageTitles = new ArrayList<>();

    /**
     * Access gate for a page or view. An empty perm together with a negative opLevel means no
     * restriction, and isEmpty is what setters and save use to drop such locks rather than store
     * them.
     */
    public static class PageLock {
        public String perm = "";   // optional permission node
        /**
         * -1 disables the operator-level check, and save writes the level only when it is zero or
         * more.
         */
        public int opLevel = -1;   // fallback to op level; -1 = no op gate

        /**
         * Omits a null or blank perm and a negative op, so an empty lock saves as an empty tag.
         */
        public CompoundTag save(){
            CompoundTag t = new CompoundTag();
            if (perm != null && !perm.isBlank()) t.m_128359_("perm", perm);
            if (opLevel >= 0) t.m_128405_("op", opLevel);
            return t;
        }
        /**
         * A null tag yields a fresh empty lock; keys that are not read keep the defaults of "" and
         * -1.
         */
        public static PageLock load(CompoundTag t){
            PageLock l = new PageLock();
            if (t == null) return l;
            if (t.m_128441_("perm")) l.perm = t.m_128461_("perm");
            if (t.m_128441_("op")) l.opLevel = t.m_128451_("op");
            return l;
        }
        /**
         * True only when neither a permission node nor an op level would gate access.
         */
        public boolean isEmpty(){
            return (perm == null || perm.isBlank()) && opLevel < 0;
        }
    }

    // Per-page access locks keyed by model page index (0 = Main)
    public Map<Integer, PageLock> pageLocks = new HashMap<>();

    // Menu layouts (optional)
    public Map<String, List<PanelWidget>> menus = new HashMap<>();
    /**
     * "main" makes widgetsForMenu return null, so editing falls through to page resolution instead
     * of a menu list.
     */
    public String currentMenu = "main";

    // Panel background style
    public PanelStyle panelStyle = new PanelStyle();
    // Optional reference to a panel template asset
    public String templateId = null;
    // Optional app binding
    public String binding = null;

    // View system (keyed compositions over a shared world). Additive and optional.
    public Map<String, String> meta = new HashMap<>(); // free-form
    /**
     * Keys are lower-cased and trimmed on load. mutableWidgetsForView creates entries on demand,
     * so a view can exist with an empty list.
     */
    public Map<String, List<PanelWidget>> views = new HashMap<>(); // viewId -> widgets snapshot
    /**
     * Example: viewPages["vip"].get(0) holds page index 1 of view "vip", and get(1) holds page
     * index 2.
     */
    public Map<String, List<List<PanelWidget>>> viewPages = new HashMap<>(); // viewId -> extra pages (pages[0] ↔ page index 1)
    /**
     * Save skips "public" and empty locks, and getViewLock/setViewLock ignore public and main
     * entirely.
     */
    public Map<String, PageLock> viewLocks = new HashMap<>(); // viewId -> per-view access lock
    /**
     * Values are stored lower-cased. canViewPage consults this binding before any page lock.
     */
    public Map<Integer, String> pageView = new HashMap<>();  // page index (model) -> viewId
    // Per-view widget hiding: viewId -> set of widget ids to hide
    public Map<String, Set<String>> viewHiddenWidgets = new HashMap<>();
    // Widget visibility by single view: widgetId -> viewId
    public Map<String, String> widgetOnlyView = new HashMap<>();
    // Widget visibility by multiple views: widgetId -> set of viewIds
    public Map<String, Set<String>> widgetShowToViews = new HashMap<>();
    /**
     * Read through getDefaultViewId, which turns blank into "public" and lower-cases and trims the
     * value.
     */
    public String defaultView = "public";
    // Which view editors target by default
    public String editView = "public";

    /** Returns the access lock of a view; public/main and unlocked views yield an empty lock. */
    public PageLock getViewLock(String viewId) {
        // A null id, public or main yields a freshly created empty lock. A stored lock is returned
        // as the same instance, so mutating it changes this hologram, while the fallback is
        // detached.
        if (viewId == null) return new PageLock();
        String vid = viewId.toLowerCase(java.util.Locale.ROOT);
        if ("public".equals(vid) || "main".equals(vid)) return new PageLock();
        // Recreates the map if some caller nulled it, so later puts do not fail.
        if (viewLocks == null) viewLocks = new HashMap<>();
        PageLock l = viewLocks.get(vid);
        return l == null ? new PageLock() : l;
    }

    /** Sets or clears the access lock of a view; ignored for public/main. */
    public void setViewLock(String viewId, PageLock lock) {
        // Null ids and the public/main views are ignored, matching getViewLock, which never
        // reports a lock for them.
        if (viewId == null) return;
        String vid = viewId.toLowerCase(java.util.Locale.ROOT);
        if ("public".equals(vid) || "main".equals(vid)) return;
        if (viewLocks == null) viewLocks = new HashMap<>();
        // An empty lock removes the entry, so getViewLock cannot tell a cleared lock from one that
        // was never set.
        if (lock == null || lock.isEmpty()) viewLocks.remove(vid);
        else viewLocks.put(vid, lock);
    }

    /** Returns the viewId bound to a model page index, or null. */
    public String getPageViewBinding(int pageIndex0) {
        // The integer key is used as given; only the stored view ids are lower-cased, by
        // setPageViewBinding and load.
        if (pageView == null) pageView = new HashMap<>();
        return pageView.get(pageIndex0);
    }

    /** Binds a model page index to a view; a null/blank viewId removes the binding. */
    public void setPageViewBinding(int pageIndex0, String viewId) {
        if (pageView == null) pageView = new HashMap<>();
        // Example: setPageViewBinding(2, " ") removes any binding for page 2, while
        // setPageViewBinding(2, "VIP") stores "vip".
        if (viewId == null || viewId.isBlank()) pageView.remove(pageIndex0);
        else pageView.put(pageIndex0, viewId.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Simple id/label pair; either field may be null, and a null field is omitted from the saved
     * tag.
     */
    public static class ButtonDef {
        public String id;
        public String label;

        public ButtonDef() {}

        public ButtonDef(String id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Writes only the non-null fields, so load leaves a missing field null.
         */
        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            if (id != null) t.m_128359_("id", id);
            if (label != null) t.m_128359_("label", label);
            return t;
        }

        /**
         * Builds a new ButtonDef and fills only the keys it reads, leaving the others null.
         */
        public static ButtonDef load(CompoundTag t) {
            ButtonDef b = new ButtonDef();
            if (t.m_128441_("id")) b.id = t.m_128461_("id");
            if (t.m_128441_("label")) b.label = t.m_128461_("label");
            return b;
        }
    }

    /**
     * Serializes every field into one compound. Optional values are written only when set, and the
     * map-based view data is flattened into lists of small compounds that load regroups.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Side effect: saving an unsaved instance assigns it a permanent random id.
        if (id == null) id = java.util.UUID.randomUUID();
        tag.m_128362_("id", id);
        if (alias != null) tag.m_128359_("alias", alias);

        // The enum name written here is what load passes to AnchorType.valueOf.
        tag.m_128359_("anchor", anchor.name());
        if (anchorEntity != null) tag.m_128362_("anchorEntity", anchorEntity);
        tag.m_128379_("privateToEntity", privateToEntity);
        tag.m_128379_("billboard", billboard);
        tag.m_128350_("fixedYawDeg", fixedYawDeg);
        if (anchorFacing != null) tag.m_128359_("anchorFacing", anchorFacing);
        tag.m_128350_("rotationOffsetDeg", rotationOffsetDeg);
        tag.m_128347_("x", x); tag.m_128347_("y", y); tag.m_128347_("z", z);
        tag.m_128347_("offX", offX); tag.m_128347_("offY", offY); tag.m_128347_("offZ", offZ);
        // The dimension is written as the string form of its location, which load parses back into
        // a level key.
        if (dim != null) tag.m_128359_("dim", dim.m_135782_().toString());

        tag.m_128350_("scale", scale);
        tag.m_128347_("range", range);
        tag.m_128347_("boxWidth", boxWidth);
        tag.m_128347_("boxHeight", boxHeight);
        // Only a positive override is written, so zero and negative values both reload as 0,
        // meaning the default click distance.
        if (clickRange > 0) tag.m_128347_("clickRange", clickRange);
        // Save links
        if (links != null && !links.isEmpty()) {
            net.minecraft.nbt.ListTag lt = new net.minecraft.nbt.ListTag();
            for (BlockLink l : links) {
                CompoundTag t = new CompoundTag();
                // A null link name is saved as "", so after reload the name is "" rather than
                // null.
                t.m_128359_("name", l.name()==null?"":l.name());
                t.m_128359_("dim", l.dim().m_135782_().toString());
                t.m_128405_("x", l.pos().m_123341_());
                t.m_128405_("y", l.pos().m_123342_());
                t.m_128405_("z", l.pos().m_123343_());
                lt.add(t);
            }
            tag.m_128365_("links", lt);
        }
        // owner is optional and load restores null when absent; locked and hidden below are
        // written only when true.
        if (owner != null) tag.m_128362_("owner", owner);
        if (locked) tag.m_128379_("locked", true);
        if (hidden) tag.m_128379_("hidden", true);

        tag.m_128405_("rows", rows);
        tag.m_128405_("cols", cols);

        net.minecraft.nbt.ListTag linesTag = new net.minecraft.nbt.ListTag();
        // Each line is wrapped in its own compound under key "s", and load reads the same key.
        for (String s : lines) { CompoundTag t = new CompoundTag(); t.m_128359_("s", s); linesTag.add(t); }
        tag.m_128365_("lines", linesTag);

        net.minecraft.nbt.ListTag btns = new net.minecraft.nbt.ListTag();
        // Buttons delegate to ButtonDef.save, so their key layout lives in that nested class.
        for (ButtonDef b : buttons) { btns.add(b.save()); }
        tag.m_128365_("buttons", btns);

        net.minecraft.nbt.ListTag appsTag = new net.minecraft.nbt.ListTag();
        for (String a : apps) { CompoundTag t = new CompoundTag(); t.m_128359_("id", a); appsTag.add(t); }
        tag.m_128365_("apps", appsTag);

    // Save free-positioned widgets
    net.minecraft.nbt.ListTag wtag = new net.minecraft.nbt.ListTag();
    // Each widget writes its own fields, including the "kind" that load uses to choose which class
    // to instantiate.
    for (PanelWidget w : widgets) { CompoundTag ct = new CompoundTag(); w.saveTo(ct); wtag.add(ct); }
    tag.m_128365_("widgets", wtag);

        // Save pages and current page index
        if (!pages.isEmpty()) {
            // pages, currentPage and pageTitles are written only inside this branch, so they are
            // all absent when no user pages exist.
            net.minecraft.nbt.ListTag ptag = new net.minecraft.nbt.ListTag();
            for (List<PanelWidget> page : pages) {
                net.minecraft.nbt.ListTag pageTag = new net.minecraft.nbt.ListTag();
                for (PanelWidget w : page) { CompoundTag ct = new CompoundTag(); w.saveTo(ct); pageTag.add(ct); }
                // Each page is wrapped in a compound holding a widgets list, which is the same
                // shape load expects and that viewPages also uses.
                CompoundTag wrapper = new CompoundTag(); wrapper.m_128365_("widgets", pageTag);
                ptag.add(wrapper);
            }
            tag.m_128365_("pages", ptag);
            tag.m_128405_("currentPage", currentPage);

            // Persist page titles for user pages
            if (pageTitles != null && !pageTitles.isEmpty()) {
                net.minecraft.nbt.ListTag ttag = new net.minecraft.nbt.ListTag();
                // Null titles are stored as "", keeping titles positionally aligned with pages.
                for (String s : pageTitles) { CompoundTag tt = new CompoundTag(); tt.m_128359_("t", s == null ? "" : s); ttag.add(tt); }
                tag.m_128365_("pageTitles", ttag);
            }
        }

        // Save page locks (index-based)
        if (pageLocks != null && !pageLocks.isEmpty()) {
            net.minecraft.nbt.ListTag ltag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<Integer, PageLock> e : pageLocks.entrySet()) {
                // Negative indices, null entries and empty locks are skipped, so only effective
                // locks are persisted.
                if (e.getKey()==null || e.getValue()==null || e.getKey() < 0) continue;
                if (e.getValue().isEmpty()) continue;
                CompoundTag w = new CompoundTag();
                w.m_128405_("i", e.getKey());
                CompoundTag lt = e.getValue().save();
                // Copies perm and op out of PageLock.save into a flat compound that also carries
                // the index "i", and load reads the lock back from that same flat shape.
                if (lt.m_128441_("perm")) w.m_128359_("perm", lt.m_128461_("perm"));
                if (lt.m_128441_("op")) w.m_128405_("op", lt.m_128451_("op"));
                ltag.add(w);
            }
            // The list is attached only when at least one lock survived filtering, so load sees no
            // key at all otherwise.
            if (!ltag.isEmpty()) tag.m_128365_("pageLocks", ltag);
        }

        // currentMenu is written only when menus exist, and load restores it only in that case;
        // otherwise it reloads as "main".
        if (!menus.isEmpty()) {
            net.minecraft.nbt.ListTag mtag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, List<PanelWidget>> e : menus.entrySet()) {
                net.minecraft.nbt.ListTag mWidgets = new net.minecraft.nbt.ListTag();
                for (PanelWidget w : e.getValue()) { CompoundTag ct = new CompoundTag(); w.saveTo(ct); mWidgets.add(ct); }
                CompoundTag wrapper = new CompoundTag();
                wrapper.m_128359_("menu", e.getKey());
                wrapper.m_128365_("widgets", mWidgets);
                mtag.add(wrapper);
            }
            tag.m_128365_("menus", mtag);
            tag.m_128359_("currentMenu", currentMenu);
        }
        // Save panel style
        CompoundTag st = new CompoundTag(); panelStyle.saveTo(st); tag.m_128365_("panelStyle", st);
    // Empty ids are omitted, so load keeps the class default "public".
    if (defaultView != null && !defaultView.isEmpty()) tag.m_128359_("defaultView", defaultView);
        if (editView != null && !editView.isEmpty()) tag.m_128359_("editView", editView);
        // Save views
        if (!views.isEmpty()) {
            // Views with a null or empty id are skipped, as are null widgets inside a view.
            net.minecraft.nbt.ListTag vtag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, List<PanelWidget>> e : views.entrySet()) {
                if (e.getKey()==null || e.getKey().isEmpty()) continue;
                net.minecraft.nbt.ListTag vw = new net.minecraft.nbt.ListTag();
                if (e.getValue()!=null) for (PanelWidget w : e.getValue()) { if (w==null) continue; CompoundTag ct = new CompoundTag(); w.saveTo(ct); vw.add(ct); }
                CompoundTag wrapper = new CompoundTag(); wrapper.m_128359_("view", e.getKey()); wrapper.m_128365_("widgets", vw);
                vtag.add(wrapper);
            }
            tag.m_128365_("views", vtag);
        }
        // Save per-view extra pages
        if (viewPages != null && !viewPages.isEmpty()) {
            // Each view becomes a compound with its id and a pages list, where each page uses the
            // same widgets-wrapper shape as user pages.
            net.minecraft.nbt.ListTag vptag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, List<List<PanelWidget>>> e : viewPages.entrySet()) {
                if (e.getKey()==null || e.getKey().isBlank() || e.getValue()==null) continue;
                net.minecraft.nbt.ListTag pagesTag = new net.minecraft.nbt.ListTag();
                for (List<PanelWidget> page : e.getValue()) {
                    net.minecraft.nbt.ListTag pw = new net.minecraft.nbt.ListTag();
                    // A null page is saved as an empty widgets list rather than dropped, so page
                    // positions stay aligned with their indices.
                    if (page!=null) for (PanelWidget w : page) { if (w==null) continue; CompoundTag ct = new CompoundTag(); w.saveTo(ct); pw.add(ct); }
                    CompoundTag pwrap = new CompoundTag(); pwrap.m_128365_("widgets", pw); pagesTag.add(pwrap);
                }
                CompoundTag wrapper = new CompoundTag(); wrapper.m_128359_("view", e.getKey()); wrapper.m_128365_("pages", pagesTag);
                vptag.add(wrapper);
            }
            tag.m_128365_("viewPages", vptag);
        }
        // Save per-view locks
        if (viewLocks != null && !viewLocks.isEmpty()) {
            net.minecraft.nbt.ListTag vltag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, PageLock> e : viewLocks.entrySet()) {
                // A "public" entry in any letter case is skipped, matching getViewLock, which
                // never returns a stored lock for it.
                if (e.getKey()==null || e.getKey().isBlank() || e.getKey().equalsIgnoreCase("public")) continue;
                if (e.getValue()==null || e.getValue().isEmpty()) continue;
                CompoundTag w = new CompoundTag();
                w.m_128359_("view", e.getKey());
                if (e.getValue().perm != null && !e.getValue().perm.isBlank()) w.m_128359_("perm", e.getValue().perm);
                if (e.getValue().opLevel >= 0) w.m_128405_("op", e.getValue().opLevel);
                vltag.add(w);
            }
            if (!vltag.isEmpty()) tag.m_128365_("viewLocks", vltag);
        }
        // Save pageView bindings (page -> view)
        if (pageView != null && !pageView.isEmpty()) {
            net.minecraft.nbt.ListTag pvtag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<Integer, String> e : pageView.entrySet()) {
                // Only non-negative page indices with a non-blank view are written, and load
                // applies the same filter.
                if (e.getKey()==null || e.getKey() < 0 || e.getValue()==null || e.getValue().isBlank()) continue;
                CompoundTag w = new CompoundTag(); w.m_128405_("i", e.getKey()); w.m_128359_("view", e.getValue());
                pvtag.add(w);
            }
            if (!pvtag.isEmpty()) tag.m_128365_("pageView", pvtag);
        }
        // Save per-view widget hides
        if (viewHiddenWidgets != null && !viewHiddenWidgets.isEmpty()) {
            // The view-to-set map is flattened into one view/id pair per hidden widget; for
            // example, {"vip": {"a","b"}} becomes two entries, both with view "vip".
            net.minecraft.nbt.ListTag htag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, Set<String>> e : viewHiddenWidgets.entrySet()) {
                if (e.getKey()==null || e.getKey().isBlank() || e.getValue()==null || e.getValue().isEmpty()) continue;
                String vid = e.getKey().toLowerCase(java.util.Locale.ROOT).trim();
                for (String wid : e.getValue()) {
                    if (wid==null || wid.isBlank()) continue;
                    CompoundTag w = new CompoundTag(); w.m_128359_("view", vid); w.m_128359_("id", wid);
                    htag.add(w);
                }
            }
            if (!htag.isEmpty()) tag.m_128365_("viewHiddenWidgets", htag);
        }
        // Save single-view visibility: widget -> view
        if (widgetOnlyView != null && !widgetOnlyView.isEmpty()) {
            // Widget ids are stored as given, while view ids are lower-cased and trimmed.
            net.minecraft.nbt.ListTag otag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, String> e : widgetOnlyView.entrySet()) {
                if (e.getKey()==null || e.getKey().isBlank() || e.getValue()==null || e.getValue().isBlank()) continue;
                CompoundTag w = new CompoundTag(); w.m_128359_("id", e.getKey()); w.m_128359_("view", e.getValue().toLowerCase(java.util.Locale.ROOT).trim());
                otag.add(w);
            }
            if (!otag.isEmpty()) tag.m_128365_("widgetOnlyView", otag);
        }
        // Save multi-view visibility: widget -> set(views)
        if (widgetShowToViews != null && !widgetShowToViews.isEmpty()) {
            // Flattened into one id/view pair per view, and load regroups the pairs into sets
            // keyed by the trimmed widget id.
            net.minecraft.nbt.ListTag stag = new net.minecraft.nbt.ListTag();
            for (Map.Entry<String, Set<String>> e : widgetShowToViews.entrySet()) {
                if (e.getKey()==null || e.getKey().isBlank() || e.getValue()==null || e.getValue().isEmpty()) continue;
                String wid = e.getKey().trim();
                for (String vid : e.getValue()) {
                    if (vid==null || vid.isBlank()) continue;
                    CompoundTag w = new CompoundTag(); w.m_128359_("id", wid); w.m_128359_("view", vid.toLowerCase(java.util.Locale.ROOT).trim());
                    stag.add(w);
                }
            }
            if (!stag.isEmpty()) tag.m_128365_("widgetShowToViews", stag);
        }
        // templateId and binding are optional strings, omitted when null.
        if (templateId != null) tag.m_128359_("templateId", templateId);
        if (binding != null) tag.m_128359_("binding", binding);

        // Save meta
        if (!meta.isEmpty()) {
            // Each meta entry becomes a string key in one compound, and load copies every key of
            // that compound back into meta.
            CompoundTag m = new CompoundTag();
            for (Map.Entry<String,String> e : meta.entrySet()) {
                m.m_128359_(e.getKey(), e.getValue());
            }
            tag.m_128365_("meta", m);
        }


        return tag;
    }

    /**
     * Starts from a new instance, so anything not read from the tag keeps the class defaults. List
     * fields are cleared and the view-related maps are replaced with fresh ones before being
     * filled.
     */
    public static HologramDef load(CompoundTag tag) {
        HologramDef d = new HologramDef();
        // The id is read without a guard; save writes it on every call.
        d.id = tag.m_128342_("id");
    if (tag.m_128441_("alias")) d.alias = tag.m_128461_("alias");
        // Any failure parsing the anchor name is swallowed, leaving AnchorType.POS.
        try { d.anchor = AnchorType.valueOf(tag.m_128461_("anchor")); } catch (Exception ignored) {}
        if (tag.m_128441_("anchorEntity")) d.anchorEntity = tag.m_128342_("anchorEntity");
        d.privateToEntity = tag.m_128471_("privateToEntity");
        // A missing billboard flag means true, matching the field default.
        d.billboard = tag.m_128441_("billboard") ? tag.m_128471_("billboard") : true;
        if (tag.m_128441_("fixedYawDeg")) d.fixedYawDeg = tag.m_128457_("fixedYawDeg");
        if (tag.m_128441_("anchorFacing")) d.anchorFacing = tag.m_128461_("anchorFacing");
        if (tag.m_128441_("rotationOffsetDeg")) d.rotationOffsetDeg = tag.m_128457_("rotationOffsetDeg");
        d.x = tag.m_128459_("x"); d.y = tag.m_128459_("y"); d.z = tag.m_128459_("z");
        d.offX = tag.m_128459_("offX"); d.offY = tag.m_128459_("offY"); d.offZ = tag.m_128459_("offZ");
        if (tag.m_128441_("dim")) {
            // Rebuilds the dimension key in the level registry from the saved location string.
            d.dim = net.minecraft.resources.ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256858_,
                new net.minecraft.resources.ResourceLocation(tag.m_128461_("dim")));
        }
        // These numeric fields are read without a presence guard, so data written before a field
        // existed gets whatever the tag returns for a missing key.
        d.scale = tag.m_128457_("scale");
        d.range = tag.m_128459_("range");
    d.boxWidth = tag.m_128459_("boxWidth");
    d.boxHeight = tag.m_128459_("boxHeight");
    d.clickRange = tag.m_128459_("clickRange");
        // Load links
        d.links = new ArrayList<>();
        // Rebuilds each link from the flat name, dim and x/y/z layout written by save.
        net.minecraft.nbt.ListTag linkTags = tag.m_128437_("links", 10);
        for (int li=0; li<linkTags.size(); li++) {
            CompoundTag t = linkTags.m_128728_(li);
            net.minecraft.resources.ResourceLocation dl = net.minecraft.resources.ResourceLocation.m_135820_(t.m_128461_("dim"));
            // A dimension string that fails to parse drops just that link, not the whole load.
            if (dl == null) continue;
            d.links.add(new BlockLink(t.m_128461_("name"), net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dl),
                    new net.minecraft.core.BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"))));
        }
        // owner uses its own presence check before reading the UUID, and stays null otherwise.
        d.owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
        d.locked = tag.m_128471_("locked");
        d.hidden = tag.m_128471_("hidden");

        // Keeps the 8-by-9 defaults when the keys are missing.
        d.rows = tag.m_128441_("rows") ? tag.m_128451_("rows") : d.rows;
        d.cols = tag.m_128441_("cols") ? tag.m_128451_("cols") : d.cols;

        d.lines.clear();
        if (tag.m_128441_("lines")) {
            net.minecraft.nbt.ListTag linesTag = tag.m_128437_("lines", 10);
            // Reads back key "s" from each wrapped line, mirroring save.
            for (int i=0;i<linesTag.size();i++) d.lines.add(linesTag.m_128728_(i).m_128461_("s"));
        }

        d.buttons.clear();
        if (tag.m_128441_("buttons")) {
            net.minecraft.nbt.ListTag btns = tag.m_128437_("buttons", 10);
            // Each entry goes through ButtonDef.load, which tolerates missing id or label.
            for (int i=0;i<btns.size();i++) d.buttons.add(ButtonDef.load(btns.m_128728_(i)));
        }

        d.apps.clear();
        if (tag.m_128441_("apps")) {
            net.minecraft.nbt.ListTag appsTag = tag.m_128437_("apps", 10);
            // Each app id is read from key "id" inside its wrapper compound.
            for (int i=0;i<appsTag.size();i++) d.apps.add(appsTag.m_128728_(i).m_128461_("id"));
        }

    // Free widgets
    d.widgets.clear();
    if (tag.m_128441_("widgets")) {
        net.minecraft.nbt.ListTag wtag = tag.m_128437_("widgets", 10);
        for (int i=0;i<wtag.size();i++) {
            CompoundTag ct = wtag.m_128728_(i);
            // The "kind" string chooses the class: text, button and shape are built directly and
            // anything else goes to Widgets.create. An unknown kind yields null and that widget is
            // silently skipped. The same resolution is repeated for pages, menus, views and in
            // loadWidgetList.
            String kind = ct.m_128461_("kind");
            PanelWidget w = null;
            if ("text".equals(kind)) w = new TextWidget();
            else if ("button".equals(kind)) w = new ButtonWidget();
            else if ("shape".equals(kind)) w = new ShapeWidget();
            if (w==null) w = Widgets.create(kind);
            if (w!=null) { w.loadFrom(ct); d.widgets.add(w); }
        }
    }

        // Load pages
        d.pages.clear();
        // Each page is read from its wrapper's widgets list, and the page is added even if every
        // widget in it was skipped, keeping indices aligned.
        if (tag.m_128441_("pages")) {
            net.minecraft.nbt.ListTag ptag = tag.m_128437_("pages", 10);
            for (int i=0;i<ptag.size();i++) {
                CompoundTag wrapper = ptag.m_128728_(i);
                net.minecraft.nbt.ListTag pageTag = wrapper.m_128437_("widgets", 10);
                List<PanelWidget> page = new ArrayList<>();
                for (int j=0;j<pageTag.size();j++) {
                    CompoundTag ct = pageTag.m_128728_(j);
                    String kind = ct.m_128461_("kind");
                    PanelWidget w = null;
                    if ("text".equals(kind)) w = new TextWidget();
                    else if ("button".equals(kind)) w = new ButtonWidget();
                    else if ("shape".equals(kind)) w = new ShapeWidget();
                    if (w==null) w = Widgets.create(kind);
                    if (w!=null) { w.loadFrom(ct); page.add(w); }
                }
                d.pages.add(page);
            }
            // currentPage is restored only when pages were saved; it is not clamped against the
            // loaded page count.
            d.currentPage = tag.m_128451_("currentPage");
        }

        // Load page titles (user pages)
        d.pageTitles.clear();
        if (tag.m_128441_("pageTitles")) {
            net.minecraft.nbt.ListTag ttag = tag.m_128437_("pageTitles", 10);
            for (int ti=0; ti<ttag.size(); ti++) {
                d.pageTitles.add(ttag.m_128728_(ti).m_128461_("t"));
            }
        }
        // Ensure lengths align (one title per user page)
        while (d.pageTitles.size() < d.pages.size()) d.pageTitles.add("");
        while (d.pageTitles.size() > d.pages.size()) d.pageTitles.remove(d.pageTitles.size()-1);

        // Load page locks (index-based)
        d.pageLocks.clear();
        if (tag.m_128441_("pageLocks")) {
            net.minecraft.nbt.ListTag ltag = tag.m_128437_("pageLocks", 10);
            for (int li=0; li<ltag.size(); li++) {
                CompoundTag lt = ltag.m_128728_(li);
                // Entries without an index are skipped, and locks that come back empty are not
                // stored.
                if (!lt.m_128441_("i")) continue;
                int idx = lt.m_128451_("i");
                PageLock pl = new PageLock();
                if (lt.m_128441_("perm")) pl.perm = lt.m_128461_("perm");
                if (lt.m_128441_("op")) pl.opLevel = lt.m_128451_("op");
                if (!pl.isEmpty()) d.pageLocks.put(idx, pl);
            }
        }

        d.menus.clear();
        if (tag.m_128441_("menus")) {
            net.minecraft.nbt.ListTag mtag = tag.m_128437_("menus", 10);
            for (int i=0;i<mtag.size();i++) {
                CompoundTag wrapper = mtag.m_128728_(i);
                String menu = wrapper.m_128461_("menu");
                net.minecraft.nbt.ListTag mWidgets = wrapper.m_128437_("widgets", 10);
                List<PanelWidget> list = new ArrayList<>();
                for (int j=0;j<mWidgets.size();j++) {
                    CompoundTag ct = mWidgets.m_128728_(j);
                    String kind = ct.m_128461_("kind");
                    PanelWidget w = null;
                    if ("text".equals(kind)) w = new TextWidget();
                    else if ("button".equals(kind)) w = new ButtonWidget();
                    else if ("shape".equals(kind)) w = new ShapeWidget();
                    if (w==null) w = Widgets.create(kind);
                    if (w!=null) { w.loadFrom(ct); list.add(w); }
                }
                // Menu names are lower-cased and trimmed, which is the form widgetsForMenu looks
                // up; a null name becomes the "" key.
                d.menus.put(menu == null ? "" : menu.toLowerCase(java.util.Locale.ROOT).trim(), list);
            }
            // currentMenu is read only inside the menus branch, matching where save writes it.
            if (tag.m_128441_("currentMenu")) d.currentMenu = tag.m_128461_("currentMenu");
        }

        if (tag.m_128441_("panelStyle")) {
            // PanelStyle.load rebuilds the style; when the key is absent the default style from
            // the field initializer remains.
            d.panelStyle = PanelStyle.load(tag.m_128469_("panelStyle"));
        }
    // defaultView and editView keep "public" when absent, since save omits empty values.
    if (tag.m_128441_("defaultView")) d.defaultView = tag.m_128461_("defaultView");
            if (tag.m_128441_("editView")) d.editView = tag.m_128461_("editView");
        // Load views
        d.views.clear();
        if (tag.m_128441_("views")) {
            net.minecraft.nbt.ListTag vtag = tag.m_128437_("views", 10);
            for (int i=0;i<vtag.size();i++) {
                CompoundTag wrapper = vtag.m_128728_(i);
                String vid = wrapper.m_128461_("view");
                // Wrappers with an empty view id are skipped before any widgets are built.
                if (vid==null || vid.isEmpty()) continue;
                net.minecraft.nbt.ListTag wlist = wrapper.m_128437_("widgets", 10);
                List<PanelWidget> ws = new ArrayList<>();
                for (int j=0;j<wlist.size();j++) {
                    CompoundTag ct = wlist.m_128728_(j);
                    String kind = ct.m_128461_("kind");
                    PanelWidget w = null;
                    if ("text".equals(kind)) w = new TextWidget();
                    else if ("button".equals(kind)) w = new ButtonWidget();
                    else if ("shape".equals(kind)) w = new ShapeWidget();
                    if (w==null) w = Widgets.create(kind);
                    if (w!=null) { w.loadFrom(ct); ws.add(w); }
                }
                // Stored under the lower-cased, trimmed id, which is what every lookup helper
                // normalizes to.
                d.views.put(vid.toLowerCase(java.util.Locale.ROOT).trim(), ws);
            }
        }
        // Load per-view extra pages
        d.viewPages = new HashMap<>();
        if (tag.m_128441_("viewPages")) {
            net.minecraft.nbt.ListTag vptag = tag.m_128437_("viewPages", 10);
            for (int i=0;i<vptag.size();i++) {
                CompoundTag wrapper = vptag.m_128728_(i);
                String vid = wrapper.m_128461_("view");
                if (vid==null || vid.isBlank()) continue;
                net.minecraft.nbt.ListTag pagesTag = wrapper.m_128437_("pages", 10);
                List<List<PanelWidget>> plist = new ArrayList<>();
                for (int j=0;j<pagesTag.size();j++) {
                    plist.add(loadWidgetList(pagesTag.m_128728_(j).m_128437_("widgets", 10)));
                }
                d.viewPages.put(vid.toLowerCase(java.util.Locale.ROOT).trim(), plist);
            }
        }
        // Load per-view locks
        d.viewLocks = new HashMap<>();
        if (tag.m_128441_("viewLocks")) {
            net.minecraft.nbt.ListTag vltag = tag.m_128437_("viewLocks", 10);
            for (int i=0;i<vltag.size();i++) {
                CompoundTag w = vltag.m_128728_(i);
                String vid = w.m_128461_("view");
                // Public entries in any case, and blank ids, are skipped, mirroring save.
                if (vid==null || vid.isBlank() || vid.equalsIgnoreCase("public")) continue;
                PageLock l = new PageLock();
                if (w.m_128441_("perm")) l.perm = w.m_128461_("perm");
                if (w.m_128441_("op")) l.opLevel = w.m_128451_("op");
                // Only non-empty locks are kept, so viewLocks never holds a lock that gates
                // nothing.
                if (!l.isEmpty()) d.viewLocks.put(vid.toLowerCase(java.util.Locale.ROOT), l);
            }
        }
        // Load pageView bindings
        d.pageView = new HashMap<>();
        if (tag.m_128441_("pageView")) {
            net.minecraft.nbt.ListTag pvtag = tag.m_128437_("pageView", 10);
            for (int i=0;i<pvtag.size();i++) {
                CompoundTag w = pvtag.m_128728_(i);
                // A missing index becomes -1 and a missing view becomes "", and both are filtered
                // out by the check that follows.
                int idx = w.m_128441_("i") ? w.m_128451_("i") : -1;
                String vid = w.m_128441_("view") ? w.m_128461_("view") : "";
                if (idx >= 0 && vid!=null && !vid.isBlank()) d.pageView.put(idx, vid.toLowerCase(java.util.Locale.ROOT));
            }
        }
        // Load per-view widget hides
        d.viewHiddenWidgets = new HashMap<>();
        if (tag.m_128441_("viewHiddenWidgets")) {
            net.minecraft.nbt.ListTag htag = tag.m_128437_("viewHiddenWidgets", 10);
            for (int i=0;i<htag.size();i++) {
                CompoundTag w = htag.m_128728_(i);
                String vid = w.m_128441_("view") ? w.m_128461_("view") : "";
                String wid = w.m_128441_("id") ? w.m_128461_("id") : "";
                if (vid==null || vid.isBlank() || wid==null || wid.isBlank()) continue;
                String v = vid.toLowerCase(java.util.Locale.ROOT).trim();
                // Regroups the flattened pairs into one set per lower-cased view id; duplicate ids
                // collapse into the set.
                d.viewHiddenWidgets.computeIfAbsent(v, k->new java.util.HashSet<>()).add(wid);
            }
        }
        // Load single-view visibility map
        d.widgetOnlyView = new HashMap<>();
        if (tag.m_128441_("widgetOnlyView")) {
            net.minecraft.nbt.ListTag otag = tag.m_128437_("widgetOnlyView", 10);
            for (int i=0;i<otag.size();i++) {
                CompoundTag w = otag.m_128728_(i);
                String wid = w.m_128441_("id") ? w.m_128461_("id") : "";
                String vid = w.m_128441_("view") ? w.m_128461_("view") : "";
                if (wid==null || wid.isBlank() || vid==null || vid.isBlank()) continue;
                // If the same widget id appears twice, the later entry wins because put overwrites
                // the earlier one.
                d.widgetOnlyView.put(wid, vid.toLowerCase(java.util.Locale.ROOT).trim());
            }
        }
        // Load multi-view visibility map
        d.widgetShowToViews = new HashMap<>();
        if (tag.m_128441_("widgetShowToViews")) {
            net.minecraft.nbt.ListTag stag = tag.m_128437_("widgetShowToViews", 10);
            for (int i=0;i<stag.size();i++) {
                CompoundTag w = stag.m_128728_(i);
                String wid = w.m_128441_("id") ? w.m_128461_("id") : "";
                String vid = w.m_128441_("view") ? w.m_128461_("view") : "";
                if (wid==null || wid.isBlank() || vid==null || vid.isBlank()) continue;
                String v = vid.toLowerCase(java.util.Locale.ROOT).trim();
                // Regroups into sets keyed by the trimmed widget id, holding lower-cased view ids.
                d.widgetShowToViews.computeIfAbsent(wid.trim(), k->new java.util.HashSet<>()).add(v);
            }
        }
        if (tag.m_128441_("templateId")) d.templateId = tag.m_128461_("templateId");
        if (tag.m_128441_("binding")) d.binding = tag.m_128461_("binding");

        // Load meta
        if (tag.m_128441_("meta")) {
            CompoundTag m = tag.m_128469_("meta");
            // Copies every key of the meta compound back as a string.
            for (String k : m.m_128431_()) {
                d.meta.put(k, m.m_128461_(k));
            }
        }

        return d;
    }

    public String getDefaultViewId() {
        // Example: " VIP " returns "vip", while null or blank returns "public".
        return (defaultView==null || defaultView.isBlank()) ? "public" : defaultView.toLowerCase(java.util.Locale.ROOT).trim();
    }

    /** Returns the viewId that the editor should target by default. */
    public String getEditViewId() {
        // Same normalization as getDefaultViewId; widgetsForEdit uses it to decide between
        // view-local and shared editing.
        return (editView==null || editView.isBlank()) ? "public" : editView.toLowerCase(java.util.Locale.ROOT).trim();
    }

    /** Find a widget by id across all lists */
    public PanelWidget findWidgetAnywhere(String id) {
        // Searches in order: base widgets, user pages, menus, views, then view sub-pages,
        // returning the first match. A duplicate id in a later list is therefore never found, and
        // the order among menus and views follows HashMap iteration.
        if (id == null) return null;
        java.util.List<java.util.List<PanelWidget>> all = new java.util.ArrayList<>();
        all.add(widgets);
        all.addAll(pages);
        all.addAll(menus.values());
        all.addAll(views.values());
        for (java.util.List<java.util.List<PanelWidget>> vp : viewPages.values()) all.addAll(vp);
        for (java.util.List<PanelWidget> l : all) {
            if (l == null) continue;
            for (PanelWidget w : l) if (w != null && id.equals(w.id())) return w;
        }
        return null;
    }

    /** Returns mutable widgets for a view (creates view list if absent). Empty/public/main => base widgets. */
    public java.util.List<PanelWidget> mutableWidgetsForView(String viewId) {
        final String v = (viewId==null? "" : viewId).toLowerCase(java.util.Locale.ROOT).trim();
        // Empty, public and main ids resolve to the shared base widgets, so edits there affect
        // every view without its own list.
        if (v.isEmpty() || v.equals("public") || v.equals("main")) return widgets;
        // Creates and stores an empty list for a new view. widgetsForView treats that empty list
        // as absent and keeps showing base widgets until something is added.
        return views.computeIfAbsent(v, k -> new java.util.ArrayList<>());
    }

    /** Returns the widget list to render for the given view; falls back to base when none. */
    public java.util.List<PanelWidget> widgetsForView(String viewId) {
        final String v = (viewId==null? "" : viewId).toLowerCase(java.util.Locale.ROOT).trim();
        // Same normalization as mutableWidgetsForView, but with no side effects.
        if (v.isEmpty() || v.equals("public") || v.equals("main")) return widgets;
        java.util.List<PanelWidget> w = views.get(v);
        // An empty or missing view list falls back to the base widgets, so a view shows its own
        // widgets only once it has at least one.
        return (w==null || w.isEmpty()) ? widgets : w;
    }

    /**
     * Shared widget-list reader with the same kind resolution as the inline loaders; a null list
     * gives an empty result.
     */
    private static java.util.List<PanelWidget> loadWidgetList(net.minecraft.nbt.ListTag list){
        java.util.List<PanelWidget> out = new java.util.ArrayList<>();
        if (list == null) return out;
        for (int j=0;j<list.size();j++) {
            CompoundTag ct = list.m_128728_(j);
            String kind = ct.m_128461_("kind");
            PanelWidget w = null;
            if ("text".equals(kind)) w = new TextWidget();
            else if ("button".equals(kind)) w = new ButtonWidget();
            else if ("shape".equals(kind)) w = new ShapeWidget();
            if (w==null) w = Widgets.create(kind);
            if (w!=null) { w.loadFrom(ct); out.add(w); }
        }
        return out;
    }

    /** True when the given view has per-view sub-pages (page>0). */
    public boolean viewHasPages(String viewId){
        // Normalizes the id the same way the other view helpers do, so " VIP " and "vip" give the
        // same answer.
        if (viewId==null || viewPages==null) return false;
        java.util.List<java.util.List<PanelWidget>> l = viewPages.get(viewId.toLowerCase(java.util.Locale.ROOT).trim());
        return l!=null && !l.isEmpty();
    }

    /**
     * Returns the view's main widgets for page 0 or when the view has no sub-pages (null if the view is absent);
     * otherwise the matching sub-page, or an empty list when that sub-page does not exist.
     */
    public java.util.List<PanelWidget> viewWidgetsForPage(String viewId, int pageIndex0){
        if (viewId==null) return null;
        // Example: for view "vip" with 2 sub-pages, page 1 returns sub-page 0, and page 3 gives
        // i=2, which is out of range, so it returns an immutable empty list.
        String v = viewId.toLowerCase(java.util.Locale.ROOT).trim();
        java.util.List<PanelWidget> main = (views==null? null : views.get(v));
        // Page 0, or a view without sub-pages, returns the view's main list, which may be null
        // when the view is absent; callers have to handle both null and empty.
        if (pageIndex0 <= 0 || !viewHasPages(v)) return main;
        java.util.List<java.util.List<PanelWidget>> l = viewPages.get(v);
        int i = pageIndex0 - 1;
        return (i < l.size() && l.get(i)!=null) ? l.get(i) : java.util.Collections.emptyList();
    }

    /** Ensures the per-view page exists and returns its mutable widget list. */
    public java.util.List<PanelWidget> mutableViewPage(String viewId, int pageIndex0){
        // viewId must not be null, because it is lower-cased without a check.
        String v = viewId.toLowerCase(java.util.Locale.ROOT).trim();
        // Page 0 delegates to mutableWidgetsForView, so public or main returns the shared base
        // widgets.
        if (pageIndex0 <= 0) return mutableWidgetsForView(v);
        if (viewPages==null) viewPages = new HashMap<>();
        java.util.List<java.util.List<PanelWidget>> l = viewPages.computeIfAbsent(v, k->new java.util.ArrayList<>());
        while (l.size() < pageIndex0) l.add(new java.util.ArrayList<>());
        return l.get(pageIndex0 - 1);
    }

    /** Insert an empty sub-page slot at {@code extraIndex} in every view's page list. */
    public void viewPagesInsert(int extraIndex){
        // Only views that already have sub-pages are touched, and only when extraIndex is within
        // 0..size; a negative index is clamped to an insertion at the front.
        if (viewPages==null) return;
        for (java.util.List<java.util.List<PanelWidget>> l : viewPages.values()) {
            if (l==null || l.isEmpty()) continue;
            if (extraIndex <= l.size()) l.add(Math.max(0, extraIndex), new java.util.ArrayList<>());
        }
    }

    /** Remove the sub-page at {@code extraIndex} from every view's page list. */
    public void viewPagesRemove(int extraIndex){
        if (viewPages==null) return;
        for (java.util.List<java.util.List<PanelWidget>> l : viewPages.values()) {
            if (l==null) continue;
            // Out-of-range indices are ignored per view, so views with fewer sub-pages stay
            // unchanged.
            if (extraIndex >= 0 && extraIndex < l.size()) l.remove(extraIndex);
        }
    }

    /** Move a sub-page within every view's page list. */
    public void viewPagesMove(int fromExtra, int toExtra){
        // Views with no sub-pages are left alone.
        if (viewPages==null || fromExtra==toExtra) return;
        for (java.util.List<java.util.List<PanelWidget>> l : viewPages.values()) {
            if (l==null || l.isEmpty()) continue;
            // Pads each list so both indices exist before moving; for example, moving 0 to 2 on a
            // one-page list first grows it to three pages, then moves the first page to the end.
            int need = Math.max(fromExtra, toExtra) + 1;
            while (l.size() < need) l.add(new java.util.ArrayList<>());
            java.util.List<PanelWidget> p = l.remove(fromExtra);
            l.add(toExtra, p);
        }
    }

    /** Returns the mutable list for editing. For views maps, creates an empty list if absent. */
    public java.util.List<PanelWidget> widgetsForEdit(String viewId, int pageIndex0, String menuName) {
        // A blank or null view id counts as public.
        String v = (viewId==null || viewId.isBlank()) ? "public" : viewId.toLowerCase(java.util.Locale.ROOT).trim();
        if (!(v.equals("public") || v.equals("main"))) {
            // For a non-public view, a page index within the user-page range edits that view's
            // sub-page (creating it if needed), and anything else edits the view's main list.
            return (pageIndex0 > 0 && pages!=null && pageIndex0 <= pages.size())
                    ? mutableViewPage(v, pageIndex0) : mutableWidgetsForView(v);
        }
        // Public page-index -> model-page and menu resolution mirrors widgetsForEdit()
        java.util.List<PanelWidget> menu = widgetsForMenu(menuName);
        // An active named menu overrides page selection entirely for public editing.
        if (menu != null) return menu;
        if (pageIndex0 > 0 && pages!=null && !pages.isEmpty()) {
            // Out-of-range pages are clamped to the last user page; for example, pageIndex0=5 with
            // 2 pages edits pages[1].
            int pi = Math.min(pageIndex0 - 1, pages.size()-1);
            return pages.get(Math.max(0, pi));
        }
        return widgets;
    }

    /** Returns the widget list that should be targeted by editors (accounts for current menu and page). */
    public java.util.List<PanelWidget> widgetsForEdit() {
        // A non-public edit view always edits that view's main list, ignoring currentMenu and
        // currentPage.
        String v = getEditViewId();
        if (v != null && !v.isBlank() && !v.equalsIgnoreCase("public") && !v.equalsIgnoreCase("main"))
            return mutableWidgetsForView(v);
        // Shared editing by default (affects all views)
        java.util.List<PanelWidget> menu = widgetsForMenu(currentMenu);
        if (menu != null) return menu;
        // Example: currentPage=4 with 2 user pages gives pi=3, which is clamped to 1, so pages[1]
        // is returned; currentPage 0 returns base widgets.
        int idx = currentPage;
        if (idx <= 0 || pages==null || pages.isEmpty()) return widgets;
        int pi = idx - 1;
        if (pi < 0) pi = 0;
        if (pi >= pages.size()) pi = pages.size()-1;
        return pages.get(pi);
    }

    /** Deep copies a list of widgets */
    public static java.util.List<PanelWidget> deepCopyWidgets(java.util.List<PanelWidget> src) {
        // Copies each widget by saving it to a tag and loading it into a newly constructed widget
        // of the same kind, so the result holds new widget instances. Nulls and kinds that cannot
        // be rebuilt are dropped.
        java.util.List<PanelWidget> out = new java.util.ArrayList<>();
        if (src == null) return out;
        for (PanelWidget w : src) {
            if (w == null) continue;
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            w.saveTo(t);
            String kind = t.m_128461_("kind");
            PanelWidget nw = null;
            if ("text".equals(kind)) nw = new TextWidget();
            else if ("button".equals(kind)) nw = new ButtonWidget();
            else if ("shape".equals(kind)) nw = new ShapeWidget();
            if (nw == null) nw = Widgets.create(kind);
            if (nw != null) { nw.loadFrom(t); out.add(nw); }
        }
        return out;
    }


    // --- Page access locks ---
    public PageLock getPageLock(int pageIndex) { return pageLocks == null ? null : pageLocks.get(pageIndex); }

    public void setPageLock(int pageIndex, PageLock lock) {
        // Negative indices are ignored, and an empty or null lock removes any existing entry
        // instead of storing it.
        if (pageIndex < 0) return;
        if (pageLocks == null) pageLocks = new HashMap<>();
        if (lock == null || lock.isEmpty()) pageLocks.remove(pageIndex);
        else pageLocks.put(pageIndex, lock);
    }

    /**
     * Removes without a null check on the key's presence; it is a no-op when the map is null.
     */
    public void clearPageLock(int pageIndex) { if (pageLocks != null) pageLocks.remove(pageIndex); }

    // Returns true if the player can view/edit the given model page index (0=Main)
    public boolean canViewPage(net.minecraft.server.level.ServerPlayer player, int pageIndex) {
        // Indices outside 0..pageCount()-1 are never viewable.
        if (pageIndex < 0) return false;
        if (pageIndex >= pageCount()) return false;
        // If this model page is bound to a view, enforce the effective access of that view
        String boundView = getPageViewBinding(pageIndex);
        // A binding to a non-public view is enforced first; a null player fails here, but only for
        // pages bound to such a view.
        if (boundView != null && !boundView.isBlank()) {
            String v = boundView.toLowerCase(java.util.Locale.ROOT).trim();
            if (!v.isEmpty() && !v.equals("public") && !v.equals("main")) {
                if (player == null) return false;
                // Delegates to C2S_RequestSync.canAccessView with the player's level, so
                // view-access rules stay in one place.
                if (!C2S_RequestSync.canAccessView(this, v, player, player.m_284548_())) {
                    return false;
                }
            }
        }
        // Fallback: per-page lock applies
        PageLock l = getPageLock(pageIndex);
        if (l == null || l.isEmpty()) return true;
        // After any view check passes, a non-empty page lock is still checked through PermUtil
        // with its perm node and op level.
        return com.dorsalin.advancedinteractions.util.PermUtil.check(player, l.perm, l.opLevel);
    }

    // Returns ordered list of accessible page indices (falls back to 0 => Main when none)
    public java.util.List<Integer> accessiblePages(net.minecraft.server.level.ServerPlayer player) {
        // Indices are collected in ascending order. If none pass, [0] is returned even though Main
        // itself may be locked.
        int n = pageCount();
        java.util.ArrayList<Integer> out = new java.util.ArrayList<>();
        for (int i=0; i<n; i++) if (canViewPage(player, i)) out.add(i);
        if (out.isEmpty()) out.add(0); // safety
        return out;
    }

    // If requested page is not accessible (or out of range), coerce to first accessible
    public int coercePageFor(net.minecraft.server.level.ServerPlayer player, int pageIndex) {
        java.util.List<Integer> acc = accessiblePages(player);
        // A page that is accessible is kept as is; anything else falls back to the lowest
        // accessible index.
        if (acc.contains(pageIndex)) return pageIndex;
        return acc.get(0);
    }

    // Next/prev helpers for a given player
    public int nextAccessiblePage(net.minecraft.server.level.ServerPlayer player, int from) {
        // Wraps around; for example, accessible [0,2,5] gives 2→5 and 5→0, and an inaccessible
        // start like 3 is first coerced to 0, giving 2.
        java.util.List<Integer> acc = accessiblePages(player);
        if (acc.size() <= 1) return acc.get(0);
        java.util.Collections.sort(acc);
        int cur = coercePageFor(player, from);
        for (int i=0;i<acc.size();i++) if (acc.get(i)==cur) return acc.get((i+1)%acc.size());
        return acc.get(0);
    }
    public int prevAccessiblePage(net.minecraft.server.level.ServerPlayer player, int from) {
        // Mirror of nextAccessiblePage, stepping backwards with wrap; for example, with [0,2,5],
        // going back from 0 gives 5.
        java.util.List<Integer> acc = accessiblePages(player);
        if (acc.size() <= 1) return acc.get(0);
        java.util.Collections.sort(acc);
        int cur = coercePageFor(player, from);
        for (int i=0;i<acc.size();i++) if (acc.get(i)==cur) { int j=i-1; if (j<0) j=acc.size()-1; return acc.get(j);} 
        return acc.get(0);
    }

    // --- Page lock helpers when pages change ---
    /**
     * Shift locks whose page index >= startPageIndex0 upward by +1 (insertion before that index)
     */
    public void shiftLocksInsert(int startPageIndex0) {
        // Rebuilds into a fresh map so renumbered keys cannot overwrite entries not yet read; for
        // example, locks at 1 and 3 with an insert at 2 end up at 1 and 4.
        if (pageLocks == null || pageLocks.isEmpty()) return;
        java.util.Map<Integer, PageLock> n = new java.util.HashMap<>();
        for (var e : pageLocks.entrySet()) {
            if (e.getKey()==null || e.getValue()==null) continue;
            int k=e.getKey();
            if (k >= startPageIndex0) n.put(k + 1, e.getValue()); else n.put(k, e.getValue());
        }
        pageLocks.clear(); pageLocks.putAll(n);
    }

    /**
     * Shift locks whose page index > removedPageIndex0 downward by -1 (compaction after removal)
     * Locks on the removed index are discarded.
     */
    public void shiftLocksRemove(int removedPageIndex0) {
        // Example: locks at 1, 2 and 4 with page 2 removed become locks at 1 and 3, and the lock
        // on 2 is dropped.
        if (pageLocks == null || pageLocks.isEmpty()) return;
        java.util.Map<Integer, PageLock> n = new java.util.HashMap<>();
        for (var e : pageLocks.entrySet()) {
            if (e.getKey()==null || e.getValue()==null) continue;
            int k=e.getKey();
            if (k == removedPageIndex0) continue; // drop
            if (k > removedPageIndex0) n.put(k - 1, e.getValue()); else n.put(k, e.getValue());
        }
        pageLocks.clear(); pageLocks.putAll(n);
    }

    /**
     * Move a lock entry from one index to another. Only the moved lock changes index; others around shift
     * accordingly due to the reordering of pages.
     */
    public void moveLock(int fromPageIndex0, int toPageIndex0) {
        // Mirrors removing a page and reinserting it at the target. For example, moving 1 to 3
        // shifts the locks at 2 and 3 down to 1 and 2, then puts the moved lock at 3, and an empty
        // moved lock is discarded.
        if (pageLocks == null || pageLocks.isEmpty()) return;
        if (fromPageIndex0 == toPageIndex0) return;
        PageLock moving = pageLocks.remove(fromPageIndex0);
        // Shift others down/up one step between the range
        if (fromPageIndex0 < toPageIndex0) {
            for (int i=fromPageIndex0+1;i<=toPageIndex0;i++) {
                PageLock l = pageLocks.remove(i); if (l!=null) pageLocks.put(i-1, l);
            }
        } else {
            for (int i=fromPageIndex0-1;i>=toPageIndex0;i--) {
                PageLock l = pageLocks.remove(i); if (l!=null) pageLocks.put(i+1, l);
            }
        }
        if (moving != null && !moving.isEmpty()) pageLocks.put(toPageIndex0, moving);
    }

    // --- Page ↔ View binding shifts ---
    /** Insert: shift bindings with key >= startPageIndex0 by +1 */
    public void shiftPageViewInsert(int startPageIndex0) {
        // Same renumbering as shiftLocksInsert, applied to page-to-view bindings, so both have to
        // be shifted together to stay aligned.
        if (pageView == null || pageView.isEmpty()) return;
        Map<Integer,String> n = new HashMap<>();
        for (var e : pageView.entrySet()) {
            int k = e.getKey();
            n.put(k >= startPageIndex0 ? k + 1 : k, e.getValue());
        }
        pageView.clear(); pageView.putAll(n);
    }

    /** Remove: drop binding on removed index; shift keys > removedPageIndex0 by -1 */
    public void shiftPageViewRemove(int removedPageIndex0) {
        // Drops the binding on the removed page and pulls later bindings down by one, matching
        // shiftLocksRemove.
        if (pageView == null || pageView.isEmpty()) return;
        Map<Integer,String> n = new HashMap<>();
        for (var e : pageView.entrySet()) {
            int k = e.getKey();
            if (k == removedPageIndex0) continue;
            n.put(k > removedPageIndex0 ? k - 1 : k, e.getValue());
        }
        pageView.clear(); pageView.putAll(n);
    }

    /** Move: only the moved binding changes index; others within range shift */
    public void movePageView(int fromPageIndex0, int toPageIndex0) {
        // Uses the same stepwise shift as moveLock; for example, moving 3 to 1 shifts the bindings
        // at 2 and 1 up to 3 and 2, then places the moved one at 1.
        if (pageView == null || pageView.isEmpty() || fromPageIndex0 == toPageIndex0) return;
        String moving = pageView.remove(fromPageIndex0);
        if (fromPageIndex0 < toPageIndex0) {
            for (int i=fromPageIndex0+1;i<=toPageIndex0;i++) { String v = pageView.remove(i); if (v!=null) pageView.put(i-1, v); }
        } else {
            for (int i=fromPageIndex0-1;i>=toPageIndex0;i--) { String v = pageView.remove(i); if (v!=null) pageView.put(i+1, v); }
        }
        if (moving != null) pageView.put(toPageIndex0, moving);
    }

    /** View removal helper used when a view is deleted */
    public void removeViewReferences(String viewId) {
        // Public and main cannot be removed. The id is normalized the same way it is stored, and
        // the views entry itself is not touched here.
        if (viewId == null) return;
        String v = viewId.toLowerCase(java.util.Locale.ROOT).trim();
        if (v.isEmpty() || v.equals("public") || v.equals("main")) return;
        if (viewLocks != null) viewLocks.remove(v);
        if (viewPages != null) viewPages.remove(v);
        // Bindings are matched case-insensitively, so every page bound to the view loses its
        // binding.
        if (pageView != null) pageView.values().removeIf(b -> b!=null && b.equalsIgnoreCase(v));
        if (viewHiddenWidgets != null) viewHiddenWidgets.remove(v);
        if (widgetOnlyView != null) widgetOnlyView.values().removeIf(b -> b!=null && b.equalsIgnoreCase(v));
        if (widgetShowToViews != null) {
            for (java.util.Set<String> s : widgetShowToViews.values()) {
                if (s != null) s.remove(v);
            }
            // After removing the view from each widget's set, widgets left with an empty set are
            // dropped entirely.
            widgetShowToViews.values().removeIf(s -> s==null || s.isEmpty());
        }
        // If an edit/default pointer referenced the deleted view, fall back to public
        if (v.equalsIgnoreCase(getEditViewId())) editView = "public";
        if (v.equalsIgnoreCase(getDefaultViewId())) defaultView = "public";
    }

    public java.util.List<PanelWidget> widgetsForMenu(String menuName) {
        // Null means "no menu override": this happens for a null name, missing menus, blank or
        // "main", or an unknown menu.
        if (menuName == null || menus == null || menus.isEmpty()) return null;
        String m = menuName.toLowerCase(java.util.Locale.ROOT).trim();
        if (m.isEmpty() || m.equals("main")) return null;
        return menus.get(m);
    }

    /** Total page count including Main (1 + user pages). */
    public int pageCount() { return 1 + (pages == null ? 0 : pages.size()); }

    /** Returns a human-friendly title for a page index (0=Main). */
    public String pageTitle(int pageIndex) {
        // Negative indices are also reported as "Main".
        if (pageIndex <= 0) return "Main";
        int i = pageIndex - 1;
        // Indices past the stored titles return "" rather than throwing.
        if (pageTitles != null && i >= 0 && i < pageTitles.size()) return pageTitles.get(i);
        return "";
    }

    /** Sets a page title; ignored for Main (index 0). */
    public void setPageTitle(int pageIndex, String title) {
        if (pageIndex <= 0) return;
        int i = pageIndex - 1;
        while (pageTitles.size() < pages.size()) pageTitles.add("");
        if (i >= 0 && i < pageTitles.size()) pageTitles.set(i, title == null ? "" : title);
    }

    /**
     * Returns the list of widgets for the given page index (0 = Main).
     * For user pages (1..n), maps to pages[page-1]. Falls back to widgets when no user pages exist.
     */
    public java.util.List<PanelWidget> widgetsForPage(int pageIndex) {
        // Page 0 or no user pages returns base widgets; otherwise the index is clamped, so page 9
        // with 2 user pages returns pages[1].
        if (pageIndex <= 0 || pages == null || pages.isEmpty()) return widgets;
        int i = pageIndex - 1;
        if (i < 0) i = 0; if (i >= pages.size()) i = pages.size()-1;
        return pages.get(i);
    }
}
