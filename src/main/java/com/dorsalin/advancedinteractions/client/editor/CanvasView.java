/*
 * Draws a live preview of the edited widget list, scaled by zoom and offset by pan inside this
 * component's rectangle, then overlays the grid, selection outlines, handles and a readout. Screen
 * position equals the origin (x + panX, y + panY) plus panel units times zoom, and
 * toPanelX/toPanelY invert that mapping. A click picks a Mode and records start state
 * (startMx/startMy, startPos, startSize). Each drag then recomputes widget positions or sizes from
 * that start through s.edit, and release bumps s.structureVersion. PanelRenderer.rawPlaceholders
 * is a static flag set around every render or box query and reset to false afterwards.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.Ui;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelRenderer;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;

/** Zoomable, pannable live preview of the edited list with gesture editing on top. */
public class CanvasView extends Ui {

    /**
     * Screen-pixel tolerance on each axis for hitting a resize corner, and the drawn size of the
     * widget resize handle.
     */
    private static final int HANDLE = 6;
    /**
     * Static, so every CanvasView shares one clipboard; copy() replaces the list instead of
     * mutating it.
     */
    private static List<PanelWidget> clipboard = new ArrayList<>();

    /**
     * Session that owns the def, the selection, the edit target and the edit calls used here.
     */
    private final EditorSession s;

    /**
     * Screen pixels per panel unit; fit() clamps it to 0.25..8 and scrolling clamps it to
     * 0.25..10.
     */
    public float zoom = 2f;
    /**
     * Screen-pixel offset of the panel origin from this component's top-left corner.
     */
    private double panX, panY;
    /**
     * Makes render() call fit() once, on the first frame where the width is positive.
     */
    private boolean fitted;

    /**
     * Snap step in panel units, also used for grid lines, paste offsets, arrow nudges and
     * dropPoint rounding.
     */
    public int grid = 4;          // px snap
    public boolean snap = true;
    public boolean showGrid = true;
    /** true = build-time look (raw {placeholders}); false = live runtime preview. */
    public boolean raw = true;

    /**
     * Set by mouseClicked, read by mouseDragged, and reset to NONE by mouseReleased.
     */
    private enum Mode { NONE, MOVE, RESIZE, PANEL_RESIZE, PAN }
    private Mode mode = Mode.NONE;
    /**
     * Drags are measured from this point as a total offset, so snapping is applied to the whole
     * movement rather than accumulating per-event rounding.
     */
    private double startMx, startMy;
    /**
     * Widget id to its {x, y} at the click, recorded for every selected widget.
     */
    private final Map<String, double[]> startPos = new HashMap<>();
    /**
     * Holds {cols, rows} for PANEL_RESIZE, and {unscaled width, unscaled height, text scale,
     * rendered width} for RESIZE.
     */
    private double[] startSize;
    /**
     * Incremented on each click, so every drag step of one gesture passes the same key to s.edit
     * ("move3") and the next gesture passes a different one.
     */
    private int gesture;

    public CanvasView(EditorSession s) { this.s = s; }

    // ---- coordinate helpers -------------------------------------------------
    private int pad() { return s.def.panelStyle != null ? s.def.panelStyle.padding : 6; }
    /**
     * Content width is cols * COL_PX, but at least 64, plus padding on both sides; for example,
     * cols 0 with the default pad gives 64 + 12 = 76.
     */
    private int panelW() { return Math.max(s.def.cols * PanelUnits.COL_PX, 64) + pad() * 2; }
    private int panelH() { return Math.max(s.def.rows * PanelUnits.ROW_PX, 16) + pad() * 2; }
    /**
     * Screen position of panel coordinate 0, including the pan.
     */
    private double ox() { return x + panX; }
    private double oy() { return y + panY; }
    /**
     * Inverse of screen = origin + panel * zoom.
     */
    private double toPanelX(double mx) { return (mx - ox()) / zoom; }
    private double toPanelY(double my) { return (my - oy()) / zoom; }

    /**
     * Leaves a 24 px horizontal and 40 px vertical margin, uses the smaller of the two axis zooms,
     * clamps it, and centres the panel. For example, w = 300 with panelW 76 gives zx = 276 / 76 ≈
     * 3.63.
     */
    public void fit() {
        float zx = (float) (w - 24) / panelW();
        float zy = (float) (h - 40) / panelH();
        zoom = Math.max(0.25f, Math.min(8f, Math.min(zx, zy)));
        panX = (w - panelW() * zoom) / 2;
        panY = (h - panelH() * zoom) / 2;
        fitted = true;
    }

    /** PanelRenderer-produced bounding box for a widget in panel units (with the canvas
     *  view mode applied). */
    private float[] box(PanelWidget w) {
        // Boxes are measured in the same placeholder mode as the preview; finally restores the
        // flag even if widgetBox throws.
        PanelRenderer.rawPlaceholders = raw;
        try {
            return PanelRenderer.widgetBox(s.def, w,
                    Minecraft.m_91087_().f_91073_, Minecraft.m_91087_().f_91074_);
        } finally {
            PanelRenderer.rawPlaceholders = false;
        }
    }

    /** Draw order: layered widgets sorted by layer first, all other widgets after,
     *  so picking follows the stacking. */
    private List<PanelWidget> drawOrder() {
        // Splits the list into layered and other widgets. List.sort is stable, so widgets on the
        // same layer keep list order, and non-layered widgets always come after every layered one.
        List<PanelWidget> list = s.list();
        List<PanelWidget> shapes = new ArrayList<>();
        List<PanelWidget> rest = new ArrayList<>();
        for (PanelWidget w : list) (layerOf(w) != null ? shapes : rest).add(w);
        shapes.sort(Comparator.comparingInt(this::layerOrZero));
        shapes.addAll(rest);
        return shapes;
    }

    /** Layer of a layered widget, or null for normal widgets. */
    private Integer layerOf(PanelWidget w) {
        // Only shape, image and chart widgets take part in layer ordering.
        if (w instanceof ShapeWidget sw) return sw.layer();
        if (w instanceof ImageWidget iw) return iw.layer();
        if (w instanceof ChartWidget cw) return cw.layer();
        return null;
    }

    private int layerOrZero(PanelWidget w) {
        Integer l = layerOf(w);
        return l == null ? 0 : l;
    }

    /** Top hit of the draw order (scan reversed). */
    private PanelWidget pick(double mx, double my) {
        // Converts the cursor to panel units once, then tests boxes from last drawn to first with
        // inclusive edges, so the topmost overlapping widget wins.
        double px = toPanelX(mx), py = toPanelY(my);
        List<PanelWidget> order = drawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            float[] b = box(order.get(i));
            if (px >= b[0] && py >= b[1] && px <= b[0] + b[2] && py <= b[1] + b[3]) return order.get(i);
        }
        return null;
    }

    // ---- rendering ----------------------------------------------------------
    @Override
    public void render(PoseStack p, int mx, int my, float pt) {
        if (!fitted && w > 0) fit();
        rect(p, x, y, w, h, 0xFF0B0E12);
        // Clips the preview and overlays to the component's rectangle until disableScissor at the
        // end.
        enableScissor(x, y, x + w, y + h);

        // Truncated screen origin and rounded size of the whole panel, shared by the backdrop,
        // grid and frame.
        int sx = (int) ox(), sy = (int) oy();
        int sw = Math.round(panelW() * zoom), sh = Math.round(panelH() * zoom);
        // checkerboard = transparency
        int sq = Math.max(4, Math.round(8f * zoom));
        checker(p, sx, sy, sw, sh, sq);
        rect(p, sx, sy, sw, sh, 0x99222222); // panel backdrop

        // real render of the panel
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // The panel renders in panel units: it is translated to the origin at depth 50 and scaled
        // by zoom on x and y only.
        p.m_85836_();
        p.m_85837_(ox(), oy(), 50.0);
        p.m_85841_(zoom, zoom, 1.0F);
        PanelRenderer.rawPlaceholders = raw;
        try {
            // For a view, the underlay is drawn with the panel background and flushed, a dim layer
            // is placed one depth step above it, and then the view's own widgets are drawn without
            // a second background.
            if (s.target.kind() == EditTarget.Kind.VIEW) {
                // the view's underlay first, dimmed, then the view's contents on top
                PanelRenderer.renderPanel(canvasDef(s.target.underlay(s.def), true),
                        p, buffers, mc.f_91073_, mc.f_91074_);
                buffers.m_109911_();
                p.m_252880_(0.0F, 0.0F, 1.0F);
                drawDim(p);
                PanelRenderer.renderPanel(canvasDef(s.list(), false), p, buffers, mc.f_91073_, mc.f_91074_);
            } else {
                PanelRenderer.renderPanel(canvasDef(s.list(), true), p, buffers, mc.f_91073_, mc.f_91074_);
            }
            // Flushes the last batch while the pose and placeholder flag are still in effect.
            buffers.m_109911_();
        } catch (Exception ignored) {
        } finally {
            PanelRenderer.rawPlaceholders = false;
        }
        // Restores the pose pushed for the preview and turns depth testing back on for the overlay
        // pass.
        p.m_85849_();
        RenderSystem.enableDepthTest();

        // everything below draws above the rendered panel
        p.m_85836_();
        // Depth 200 puts every overlay above the preview, which was drawn at 50.
        p.m_252880_(0.0F, 0.0F, 200.0F);
        // grid
        if (showGrid && grid * zoom >= 5) {
            int gc = 0x18FFFFFF;
            for (int gx = 0; gx <= panelW(); gx += grid)
                rect(p, sx + Math.round(gx * zoom), sy, 1, sh, gc);
            for (int gy = 0; gy <= panelH(); gy += grid)
                rect(p, sx, sy + Math.round(gy * zoom), sw, 1, gc);
        }
        // panel frame
        outline(p, sx - 1, sy - 1, sw + 2, sh + 2, Theme.BORDER);

        // widget boxes. Selected widgets are always outlined; while idle, the TOP widget
        // under the cursor is outlined too (hover feedback that also tells you which one
        // a drag would grab).
        PanelWidget hover = mode == Mode.NONE && contains(mx, my) ? pick(mx, my) : null;
        for (PanelWidget w : s.list()) {
            boolean sel = s.selection.contains(w.id());
            if (!sel && w != hover) continue;
            float[] b = box(w);
            // Positions are floored and sizes rounded, with a 2 px minimum so tiny widgets stay
            // visible.
            int bx = (int) Math.floor(ox() + b[0] * zoom);
            int by = (int) Math.floor(oy() + b[1] * zoom);
            int bw = Math.max(2, Math.round(b[2] * zoom)), bh = Math.max(2, Math.round(b[3] * zoom));
            int c = sel ? 0xFF58A6FF : 0x88FFFFFF;
            outline(p, bx - 1, by - 1, bw + 2, bh + 2, c);
            // Only the primary selection gets the resize handle and the id tag drawn above its
            // box.
            if (sel && w == s.primary()) {
                // resize handle on the primary selection
                rect(p, bx + bw - 3, by + bh - 3, HANDLE, HANDLE, 0xFF58A6FF);
                // id tag
                String tag = w.id();
                rect(p, bx, by - 11, font().m_92895_(tag) + 4, 10, Theme.ACCENT);
                text(p, tag, bx + 2, by - 10, 0xFFFFFFFF);
            }
        }
        // panel resize handle corner
        rect(p, sx + sw - 3, sy + sh - 3, 7, 7, mode == Mode.PANEL_RESIZE ? Theme.ACCENT : Theme.MUTED);

        // ruler / readout
        String info = Math.round(zoom * 100) + "%  " + s.def.cols + "x" + s.def.rows + " cells  "
                + (snap ? "snap " + grid + "px" : "free") + (raw ? "" : "  live values");
        text(p, info, x + 4, y + h - 11, Theme.MUTED);
        p.m_85849_();

        disableScissor();
    }

    /** Throwaway def holding the given widgets for the rendered preview.
     *  withBackground=false leaves out the panel background so a view's contents
     *  render over the underlay without drawing the panel twice. */
    private HologramDef canvasDef(List<PanelWidget> widgets, boolean withBackground) {
        // Copies alias, rows, cols, meta and binding, but not the id, and adds the given widget
        // objects themselves rather than copies.
        com.dorsalin.advancedinteractions.hologram.HologramDef d = new com.dorsalin.advancedinteractions.hologram.HologramDef();
        d.id = null;
        d.alias = s.def.alias;
        d.rows = s.def.rows;
        d.cols = s.def.cols;
        d.meta.putAll(s.def.meta);
        d.binding = s.def.binding;
        PanelStyle st = new PanelStyle();
        PanelStyle src = s.def.panelStyle == null ? new PanelStyle() : s.def.panelStyle;
        st.bg = withBackground ? src.bg : 0;
        // uiScale is forced to 1 so the preview scale comes only from zoom.
        st.padding = src.padding; st.radius = src.radius; st.uiScale = 1f; st.brightness = src.brightness;
        d.panelStyle = st;
        d.widgets.addAll(widgets);
        return d;
    }

    private void drawDim(PoseStack p) {
        // Runs under the scaled pose, so panel units here cover the whole panel including padding.
        rect(p, 0, 0, panelW(), panelH(), 0x99000000);
    }

    /**
     * The handle is the bottom-right corner of the widget's box in screen coordinates, hit within
     * HANDLE px on each axis, which gives a 13 px square.
     */
    private boolean onHandle(double mx, double my, PanelWidget w) {
        if (w == null) return false;
        float[] b = box(w);
        double hx = ox() + (b[0] + b[2]) * zoom;
        double hy = oy() + (b[1] + b[3]) * zoom;
        return Math.abs(mx - hx) <= HANDLE && Math.abs(my - hy) <= HANDLE;
    }

    /**
     * Same corner test against the bottom-right of the whole panel.
     */
    private boolean onPanelHandle(double mx, double my) {
        double hx = ox() + panelW() * zoom;
        double hy = oy() + panelH() * zoom;
        return Math.abs(mx - hx) <= HANDLE && Math.abs(my - hy) <= HANDLE;
    }

    // ---- gestures -----------------------------------------------------------
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicks outside the canvas return false so other components can take them.
        if (!contains(mx, my)) return false;
        startMx = mx;
        startMy = my;
        gesture++;
        // Buttons 1 and 2 always pan, whatever is under the cursor.
        if (button == 1 || button == 2) { mode = Mode.PAN; return true; }
        if (button != 0) return false;

        // primary handles
        if (onPanelHandle(mx, my)) {
            mode = Mode.PANEL_RESIZE;
            startSize = new double[]{ s.def.cols, s.def.rows };
            return true;
        }
        PanelWidget primary = s.primary();
        if (onHandle(mx, my, primary)) {
            mode = Mode.RESIZE;
            float[] b = box(primary);
            // unscaled start size; text keeps its starting scale and rendered width
            double sc = primary instanceof ButtonWidget bw ? bw.scale()
                    : primary instanceof ShapeWidget sw ? sw.scale()
                    : primary instanceof ImageWidget iw ? iw.scale()
                    : primary instanceof ChartWidget cw ? cw.scale()
                    : primary instanceof InputWidget inw ? inw.scale() : 1.0;
            double tScale = primary instanceof com.dorsalin.advancedinteractions.panel.TextWidget t
                    ? t.scale() : 1.0;
            // Text keeps its starting scale and rendered width because resize() changes text by
            // scale, not by size.
            startSize = new double[]{ b[2] / sc, b[3] / sc, tScale, b[2] };
            return true;
        }
        PanelWidget hit = pick(mx, my);
        // A click on empty space clears the selection unless the Screen.m_96638_ modifier is held,
        // then starts a pan.
        if (hit == null) {
            if (!Screen.m_96638_()) s.select(null, false);
            mode = Mode.PAN;
            return true;
        }
        // The modifier adds to the selection; a plain click on an unselected widget replaces it; a
        // click on an already-selected widget keeps the group.
        if (Screen.m_96638_()) {
            s.select(hit.id(), true);
        } else if (!s.selection.contains(hit.id())) {
            s.select(hit.id(), false);
        } else {
            // keep multi-selection but make this one primary
            s.selection.remove(hit.id());
            s.selection.add(hit.id());
            s.structureVersion++;
        }
        // Start positions are taken after the selection update, so they match exactly the widgets
        // the drag will move.
        startPos.clear();
        for (PanelWidget w : s.selected()) startPos.put(w.id(), new double[]{ w.x(), w.y() });
        mode = Mode.MOVE;
        return true;
    }

    /**
     * With grid 4, 13.7 becomes round(3.425) * 4 = 12; in half-pixel mode, 13.7 becomes
     * round(27.4) / 2 = 13.5.
     */
    private double snapV(double v) {
        // hold alt for half-pixel placement; otherwise the configured grid
        if (snap && !Screen.m_96639_()) return Math.round(v / grid) * grid;
        return Math.round(v * 2) / 2.0; // half-pixel steps
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (mode == Mode.NONE) return false;
        // Total drag in panel units since the click; at zoom 2, a 10 px mouse move gives 5 units.
        double dpx = (mx - startMx) / zoom, dpy = (my - startMy) / zoom;
        switch (mode) {
            // Panning adds the per-event screen delta directly, unscaled by zoom.
            case PAN -> { panX += dx; panY += dy; }
            case MOVE -> s.edit("move" + gesture, () -> {
                for (PanelWidget w : s.selected()) {
                    double[] st = startPos.get(w.id());
                    // Widgets with no recorded start position are skipped.
                    if (st != null) w.setPos(snapV(st[0] + dpx), snapV(st[1] + dpy));
                }
            });
            case RESIZE -> {
                PanelWidget w = s.primary();
                // No primary selection means there is nothing to resize, but the event is still
                // consumed.
                if (w == null) return true;
                s.edit("resize" + gesture, () -> resize(w, dpx, dpy));
            }
            case PANEL_RESIZE -> s.edit("panel" + gesture, () -> {
                // The new size rounds to whole cells from the starting count, with at least 4 cols
                // and 2 rows.
                s.def.cols = (int) Math.max(4, Math.round(startSize[0] + dpx / PanelUnits.COL_PX));
                s.def.rows = (int) Math.max(2, Math.round(startSize[1] + dpy / PanelUnits.ROW_PX));
            });
        }
        return true;
    }

    private void resize(PanelWidget w, double dpx, double dpy) {
        // A text widget starting 40 units wide at scale 1 and dragged by dpx = 20 gets scale 1 *
        // 60 / 40 = 1.5, rounded to steps of 0.05 with a minimum of 0.1.
        if (w instanceof TextWidget t) {
            // text resizes by scale, in proportion to the dragged width
            double base = Math.max(1.0, startSize[3]);
            float sc = (float) Math.max(0.1, startSize[2] * (base + dpx) / base);
            t.setScale(Math.round(sc * 20f) / 20f);
            return;
        }
        // scaled widgets: the drag is in rendered units, so divide by the widget's scale
        if (w instanceof ButtonWidget b) {
            // The scale is floored at 0.01 to keep the division finite. For example, scale 2,
            // unscaled width 20 and dpx 10 give 20 + 5 = 25, which snaps to 24 with grid 4.
            // Minimum sizes differ per widget type.
            double sc = Math.max(0.01, b.scale());
            b.setSize(Math.max(4, snapV(startSize[0] + dpx / sc)), Math.max(4, snapV(startSize[1] + dpy / sc)));
        } else if (w instanceof ShapeWidget sh) {
            double sc = Math.max(0.01, sh.scale());
            sh.setSize(Math.max(1, snapV(startSize[0] + dpx / sc)), Math.max(1, snapV(startSize[1] + dpy / sc)));
        } else if (w instanceof ImageWidget im) {
            double sc = Math.max(0.01, im.scale());
            double nw = Math.max(1, snapV(startSize[0] + dpx / sc));
            // shift keeps the starting aspect ratio
            double nh = Screen.m_96638_() ? nw * startSize[1] / Math.max(1, startSize[0])
                    : Math.max(1, snapV(startSize[1] + dpy / sc));
            im.setSize(nw, nh);
        } else if (w instanceof ChartWidget ch) {
            double sc = Math.max(0.01, ch.scale());
            ch.setSize(Math.max(8, snapV(startSize[0] + dpx / sc)), Math.max(8, snapV(startSize[1] + dpy / sc)));
        } else if (w instanceof InputWidget in) {
            double sc = Math.max(0.01, in.scale());
            in.setSize(Math.max(12, snapV(startSize[0] + dpx / sc)), Math.max(8, snapV(startSize[1] + dpy / sc)));
        }
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Returns true only when a gesture was active, so the release is consumed only in that
        // case.
        boolean was = mode != Mode.NONE;
        // Panning changes no structure, so only the editing modes bump the version.
        if (mode == Mode.MOVE || mode == Mode.RESIZE || mode == Mode.PANEL_RESIZE) s.structureVersion++;
        mode = Mode.NONE;
        return was;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx, my)) return false;
        // cursor-anchored zoom
        double px = toPanelX(mx), py = toPanelY(my);
        // Each notch multiplies or divides zoom by 1.15, clamped to 0.25..10. The pan is then
        // solved from mx = x + panX + px * zoom so the panel point under the cursor stays fixed.
        zoom = (float) Math.max(0.25, Math.min(10.0, zoom * (delta > 0 ? 1.15 : 1 / 1.15)));
        panX = mx - x - px * zoom;
        panY = my - y - py * zoom;
        return true;
    }

    // ---- keyboard -----------------------------------------------------------
    public boolean keyPressed(int key, int mods) {
        boolean ctrl = Screen.m_96637_();
        // The step is 10 with Screen.m_96638_, 1 with Screen.m_96639_ or snap off, otherwise the
        // grid.
        double step = Screen.m_96638_() ? 10 : (Screen.m_96639_() || !snap ? 1 : grid); // shift=coarse, alt=fine
        switch (key) {
            // Delete and arrow keys act whether or not ctrl is held; the ctrl shortcuts are
            // checked only after these.
            case 261, 259 -> { s.deleteSelected(); return true; } // delete, backspace
            case 263 -> { nudge(-step, 0); return true; } // left
            case 262 -> { nudge(step, 0); return true; } // right
            case 265 -> { nudge(0, -step); return true; } // up
            case 264 -> { nudge(0, step); return true; } // down
        }
        if (ctrl) switch (key) {
            case 67 -> { copy(); return true; } // C
            case 88 -> { copy(); s.deleteSelected(); return true; } // X
            // Pasted copies are offset by two grid steps from the originals.
            case 86 -> { s.paste(clipboard, grid * 2, grid * 2); return true; } // V
            case 68 -> { duplicate(); return true; } // D
            case 65 -> { // A
                // Selects every widget in the current list, in list order.
                s.selection.clear();
                for (PanelWidget w : s.list()) s.selection.add(w.id());
                s.structureVersion++;
                return true;
            }
        }
        return false;
    }

    private void nudge(double dx, double dy) {
        // Nudges add the step directly without snapping, and every nudge uses the same edit key
        // "nudge".
        if (s.selection.isEmpty()) return;
        s.edit("nudge", () -> {
            for (PanelWidget w : s.selected()) w.setPos(w.x() + dx, w.y() + dy);
        });
    }

    /**
     * Deep-copies the selection, so later edits to the widgets leave the clipboard unchanged.
     */
    public void copy() { clipboard = HologramDef.deepCopyWidgets(s.selected()); }

    public boolean hasClipboard() { return !clipboard.isEmpty(); }

    /** Paste the shared clipboard. */
    public void pasteClipboard() { s.paste(clipboard, grid * 2, grid * 2); }

    /**
     * Pastes the selected widgets themselves, offset like a paste, without touching the clipboard.
     */
    public void duplicate() {
        List<PanelWidget> sel = s.selected();
        if (!sel.isEmpty()) s.paste(sel, grid * 2, grid * 2);
    }

    /** Grid-snapped point where the next placed widget goes (canvas center in panel units). */
    public double[] dropPoint() {
        // Maps the canvas centre to panel units minus padding, giving content coordinates. It
        // clamps so that a 16x8 area still fits, or to 0 if the content is smaller, and rounds to
        // the grid.
        double px = toPanelX(x + w / 2.0) - pad(), py = toPanelY(y + h / 2.0) - pad();
        px = Math.max(0, Math.min(panelW() - pad() * 2 - 16, px));
        py = Math.max(0, Math.min(panelH() - pad() * 2 - 8, py));
        return new double[]{ Math.round(px / grid) * grid, Math.round(py / grid) * grid };
    }
}
