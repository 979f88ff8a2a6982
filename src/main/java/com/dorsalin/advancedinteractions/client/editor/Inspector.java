/*
 * Builds the editor's property panel into a Form from the current EditorSession selection. Each
 * call clears the form and refills it from scratch. With nothing selected it shows canvas options,
 * which are saved per hologram through EditorPrefs. With several selected it adds align and
 * spacing tools, then edits the primary widget. The primary widget gets shared rows (id, position,
 * rotation), then a kind-specific section, then click, animation and visibility sections. Each row
 * reads through a getter lambda and writes either through s.edit, with a key of "w:<id>:" plus a
 * field tag, or through s.structural.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.editor.ui.Form;
import com.dorsalin.advancedinteractions.client.editor.ui.MiniButton;
import com.dorsalin.advancedinteractions.client.editor.ui.PickerPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.PromptPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Rows;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;
import com.dorsalin.advancedinteractions.panel.ButtonStyle;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelRenderer;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Property panel for the current selection (or the canvas options when empty). */
public final class Inspector {
    /**
     * No instances; every member of the class is static.
     */
    private Inspector() {
    }

    /**
     * Choices for both op-level rows. "none" is stored as -1 and every other entry goes through
     * Integer.parseInt, so this list may only hold "none" and integer strings.
     */
    private static final List<String> OP_LEVELS =
            List.of("none", "0", "1", "2", "3", "4");

    /**
     * Clears f before adding anything. The rows capture the selection list, the primary widget and
     * its objects as they are at this call, so a new build is what makes the panel follow a
     * changed selection.
     */
    public static void build(Form f, EditorSession s, CanvasView canvas) {
        f.clear();
        java.util.List<PanelWidget> sel = s.selected();
        // Empty selection: only help text and canvas settings are shown, then the method returns.
        if (sel.isEmpty()) {
            f.add(Rows.header("Nothing selected"));
            f.add(Rows.hint("Click a widget on the canvas or in the list. Shift-click to select several."));
            f.add(Rows.hint("Add widgets with the + buttons on the left."));
            f.add(Rows.space(6));
            f.add(Rows.header("Canvas"));
            // Every canvas setter below assigns its field and then runs this, so each toggle or
            // grid change is written to EditorPrefs under this hologram's id at once.
            Runnable remember = () -> EditorPrefs.save(s.id, canvas, s);
            f.add(Rows.toggle("Snap to grid", () -> canvas.snap, b -> { canvas.snap = b; remember.run(); }));
            // The grid choices are numeric strings, so the Integer.parseInt in the setter only
            // ever sees these; a grid of 8 is shown and chosen as "8".
            f.add(Rows.choice("Grid size", () -> List.of("1", "2", "4", "8", "16"),
                    () -> Integer.toString(canvas.grid),
                    v -> { canvas.grid = Integer.parseInt(v); remember.run(); }));
            f.add(Rows.toggle("Show grid", () -> canvas.showGrid,
                    b -> { canvas.showGrid = b; remember.run(); }));
            f.add(Rows.toggle("Show placeholders raw", () -> canvas.raw,
                    b -> { canvas.raw = b; remember.run(); }));
            f.add(Rows.hint("These are remembered for this hologram."));
            f.add(Rows.buttons(new MiniButton("Fit to view", canvas::fit)));
            f.add(Rows.space(6));
            f.add(Rows.header("Shortcuts"));
            f.add(Rows.hint("Arrows nudge (Shift x10) - Del delete - Ctrl+C/X/V/D copy, cut, paste, duplicate - Ctrl+A all - Ctrl+Z/Y undo/redo - Ctrl+S save - Alt while dragging: no snap."));
            return;
        }
        // Two or more selected: group tools are added, then the method falls through to the
        // single-widget rows for the primary.
        if (sel.size() > 1) {
            f.add(Rows.header(sel.size() + " widgets selected"));
            f.add(Rows.hint("Drag or nudge to move them together. The last one clicked is edited below."));
            // These call the same canvas::duplicate and s::deleteSelected as the buttons at the
            // end of the single-widget rows.
            f.add(Rows.buttons(
                    new MiniButton("Duplicate", canvas::duplicate),
                    new MiniButton("Delete", s::deleteSelected).style(MiniButton.Style.DANGER)));
            // Mode numbers 0 to 5 stand for left, centre, right, top, middle and bottom in align's
            // switch.
            f.add(Rows.header("Align"));
            f.add(Rows.buttons(
                    new MiniButton("Left", () -> align(s, sel, 0)).tooltip("Line up left edges"),
                    new MiniButton("Centre", () -> align(s, sel, 1)).tooltip("Line up horizontal centres"),
                    new MiniButton("Right", () -> align(s, sel, 2)).tooltip("Line up right edges")));
            f.add(Rows.buttons(
                    new MiniButton("Top", () -> align(s, sel, 3)).tooltip("Line up top edges"),
                    new MiniButton("Middle", () -> align(s, sel, 4)).tooltip("Line up vertical centres"),
                    new MiniButton("Bottom", () -> align(s, sel, 5)).tooltip("Line up bottom edges")));
            // Spacing is offered from three widgets up; with two, both are the fixed ends and
            // nothing lies between them. This also keeps distribute's divisor (size - 1) at 2 or
            // more.
            if (sel.size() > 2) {
                f.add(Rows.buttons(
                        new MiniButton("Space across", () -> distribute(s, sel, true))
                                .tooltip("Even gaps left to right"),
                        new MiniButton("Space down", () -> distribute(s, sel, false))
                                .tooltip("Even gaps top to bottom")));
            }
            f.add(Rows.space(4));
        }
        // The primary is the widget whose properties follow; null ends the panel after any group
        // tools.
        PanelWidget w = s.primary();
        if (w == null) return;
        // Prefix of every edit key for this widget. For example, id "title" with tag "x" gives
        // "w:title:x", so each field of each widget passes its own key to s.edit.
        String key = "w:" + w.id() + ":";
        f.add(Rows.header(kindName(w)));
        // Renames only when the trimmed text is non-empty and differs from the current id. The
        // validator accepts 1 to 48 letters, digits, '_', '-' or '.'. It rejects an id another
        // widget already uses, but still accepts the widget's own id.
        f.add(Rows.text("Id", w::id, v -> {
            String id = v.trim();
            if (!id.isEmpty() && !id.equals(w.id())) s.edit(key + "id", () -> s.renameWidget(w, id));
        }).validator(v -> v.matches("[A-Za-z0-9_\\-.]{1,48}")
                && (v.equals(w.id()) || !s.idInUse(v, w))));
        // The trailing numbers of each number row are the step and the allowed range: here 1,
        // within -4096 to 8192. Each axis setter passes the other axis's current value through
        // unchanged.
        f.add(Rows.number("X", w::x, v -> s.edit(key + "x", () -> w.setPos(v, w.y())), 1, -4096, 8192));
        f.add(Rows.number("Y", w::y, v -> s.edit(key + "y", () -> w.setPos(w.x(), v)), 1, -4096, 8192));
        // Rotation steps by 5 within -360 to 360 and is narrowed to float for setRotation.
        f.add(Rows.number("Rotation", w::rotation,
                v -> s.edit(key + "rot", () -> w.setRotation((float) v)), 5, -360, 360));
        // Only the first matching type adds a kind section; a widget of none of these types gets
        // only the shared sections.
        if (w instanceof TextWidget tw) text(f, s, tw, key);
        else if (w instanceof ButtonWidget bw) button(f, s, bw, key);
        else if (w instanceof ShapeWidget sw) shape(f, s, sw, key);
        else if (w instanceof ImageWidget iw) image(f, s, iw, key);
        else if (w instanceof ChartWidget cw) chart(f, s, cw, key);
        else if (w instanceof InputWidget in) input(f, s, in, key);
        // Panel order after the kind section: click, animation, visibility, then draw-order and
        // duplicate/delete buttons.
        click(f, s, w, key);
        animation(f, s, w, key);
        visibility(f, s, w, key);
        f.add(Rows.space(4));
        // reorder shifts the widget one place in draw order; +1 draws it later, on top.
        f.add(Rows.buttons(
                new MiniButton("Bring forward", () -> s.reorder(w, 1))
                        .tooltip("Draw later (on top). Shapes also use Layer."),
                new MiniButton("Send back", () -> s.reorder(w, -1))));
        f.add(Rows.buttons(
                new MiniButton("Duplicate", canvas::duplicate),
                new MiniButton("Delete", s::deleteSelected)
                        .style(MiniButton.Style.DANGER)));
    }

    /** Element box (x, y, w, h), for alignment maths. */
    private static float[] box(EditorSession s, PanelWidget w) {
        // Measured fresh on every call from the session's definition and two fields of the client
        // instance. Boxes taken after a move therefore already reflect it.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        return PanelRenderer.widgetBox(s.def, w, mc.f_91073_, mc.f_91074_);
    }

    /** mode 0..5: left, centreH, right, top, centreV, bottom. Additive + snapped. */
    private static void align(EditorSession s, java.util.List<PanelWidget> sel, int mode) {
        // The reference is the primary widget, or the first selected one when there is no primary.
        // Its box is measured once, before any widget moves.
        PanelWidget anchor = s.primary() != null ? s.primary() : sel.get(0);
        float[] ref = box(s, anchor);
        // All moves run inside one s.structural call rather than one call per widget.
        s.structural(() -> {
            for (PanelWidget w : sel) {
                float[] b = box(s, w);
                double dx = 0, dy = 0;
                switch (mode) {
                    // Centre example (mode 1): a reference at x 10, width 40 has its centre at 30.
                    // A widget at x 30, width 20 has its centre at 40, so dx is -10.
                    case 0 -> dx = ref[0] - b[0];
                    case 1 -> dx = (ref[0] + ref[2] / 2) - (b[0] + b[2] / 2);
                    case 2 -> dx = (ref[0] + ref[2]) - (b[0] + b[2]);
                    case 3 -> dy = ref[1] - b[1];
                    case 4 -> dy = (ref[1] + ref[3] / 2) - (b[1] + b[3] / 2);
                    default -> dy = (ref[1] + ref[3]) - (b[1] + b[3]);
                }
                // The offset is added to the widget's stored x and y rather than used as the new
                // edge. A box can sit apart from the stored position, as with centred text. The
                // result is rounded to the nearest half unit, so 12.3 becomes round(24.6) / 2 =
                // 12.5.
                w.setPos(Math.round((w.x() + dx) * 2) / 2.0, Math.round((w.y() + dy) * 2) / 2.0);
            }
        });
    }

    /** Evenly space the selection's gaps along one axis, edges fixed. */
    private static void distribute(EditorSession s, java.util.List<PanelWidget> sel, boolean across) {
        // Sorts a copy, leaving the session's selection order untouched. i0 and i1 pick x and
        // width for across, or y and height for down.
        java.util.List<PanelWidget> order = new java.util.ArrayList<>(sel);
        int i0 = across ? 0 : 1, i1 = across ? 2 : 3;
        // Boxes are re-measured inside the comparator, once per comparison.
        order.sort((a, b) -> Float.compare(box(s, a)[i0], box(s, b)[i0]));
        // The leading edge of the first box and the trailing edge of the last box, by sorted
        // start, stay fixed. The span between them, minus the sum of all sizes, is split into size
        // - 1 equal gaps.
        float start = box(s, order.get(0))[i0];
        float[] last = box(s, order.get(order.size() - 1));
        float end = last[i0] + last[i1];
        float total = 0;
        for (PanelWidget w : order) total += box(s, w)[i1];
        // Example across: boxes at x 0, 20 and 50, each 10 wide, give start 0, end 60 and total
        // 30. The gap is (60 - 0 - 30) / 2 = 15, so the boxes land at 0, 25 and 50. If the sizes
        // add up to more than the span, the gap is negative and the boxes overlap evenly.
        float gap = (end - start - total) / (order.size() - 1);
        s.structural(() -> {
            float pos = start;
            for (PanelWidget w : order) {
                float[] b = box(s, w);
                // Each widget shifts by the gap between its box edge and the target, with the same
                // half-unit rounding as align. pos then advances by that box's size plus the gap.
                double d = pos - b[i0];
                if (across) w.setPos(Math.round((w.x() + d) * 2) / 2.0, w.y());
                else w.setPos(w.x(), Math.round((w.y() + d) * 2) / 2.0);
                pos += b[i1] + gap;
            }
        });
    }

    /**
     * Title for the section header; types not listed fall back to the widget's own kind() string.
     */
    private static String kindName(PanelWidget w) {
        return w instanceof TextWidget ? "Text"
                : w instanceof ButtonWidget ? "Button"
                : w instanceof ShapeWidget ? "Shape"
                : w instanceof ImageWidget ? "Image"
                : w instanceof ChartWidget ? "Chart"
                : w instanceof InputWidget ? "Input field"
                : w.kind();
    }

    private static void text(Form f, EditorSession s, TextWidget tw, String key) {
        // Text rows that accept colour codes and placeholders are wrapped with
        // TokenPopups.richText and the session context, here and in the later sections.
        f.add(TokenPopups.richText(Rows.text("Text", tw::text,
                        v -> s.edit(key + "text", () -> tw.setText(v))), s.ctx));
        // Scale steps by 0.05 from 0.05 up to 20 and is narrowed to float.
        f.add(Rows.number("Scale", tw::scale,
                v -> s.edit(key + "scale", () -> tw.setScale((float) v)), 0.05, 0.05, 20));
        f.add(Rows.color("Colour", tw::color,
                c -> s.edit(key + "color", () -> tw.setColor(c))));
        f.add(Rows.choice("Align", () -> List.of("left", "center", "right"),
                tw::align, v -> s.edit(key + "align", () -> tw.setAlign(v))));
        f.add(Rows.hint("X is the left edge, centre or right edge of the text depending on Align. &a / &l colour codes, &#RRGGBB hex colours, {placeholders}, :#ITEM:..: icons and :grad[..]..: gradients all work here."));
    }

    private static void button(Form f, EditorSession s, ButtonWidget bw, String key) {
        f.add(TokenPopups.richText(Rows.text("Label", bw::label,
                v -> s.edit(key + "label", () -> bw.setLabel(v))), s.ctx));
        // The button's main action is stored on the widget as actionId, separate from
        // ClickSettings. This is why click() skips its own Clickable toggle and "On click" row for
        // buttons.
        f.add(actionRow("On click", bw::actionId, v -> s.edit(key + "action", () -> bw.setActionId(v)), s));
        f.add(Rows.number("Scale", bw::scale,
                v -> s.edit(key + "scale", () -> bw.setScale((float) v)), 0.05, 0.05, 20));
        // 0 means auto size on that axis, so both size ranges start at 0.
        f.add(Rows.number("Width (0=auto)", bw::w,
                v -> s.edit(key + "w", () -> bw.setSize(v, bw.h())), 1, 0, 4096));
        f.add(Rows.number("Height (0=auto)", bw::h,
                v -> s.edit(key + "h", () -> bw.setSize(bw.w(), v)), 1, 0, 4096));
        f.add(Rows.color("Fill", bw::color, c -> s.edit(key + "fill", () -> bw.setColor(c))));
        // The hover colour also encodes the mode: 0 reads as default highlight, 0xFFFFFF as none,
        // and any other value as custom. Picking custom seeds a starting colour, so the colour row
        // below appears on the next build.
        f.add(Rows.choice("Hover effect",
                () -> List.of("default highlight", "custom colour", "none"),
                () -> bw.colorHover() == 0 ? "default highlight"
                        : bw.colorHover() == 0xFFFFFF ? "none" : "custom colour",
                v -> s.structural(() -> bw.setColorHover(switch (v) {
                    case "none" -> 0xFFFFFF;
                    case "custom colour" -> 0xFF4C94F8;
                    default -> 0;
                }))));
        // The colour row exists only in custom mode.
        if (bw.colorHover() != 0 && bw.colorHover() != 0xFFFFFF) {
            // A picked 0 is stored as 0x1000000 instead. The value stays non-zero, so it is not
            // read back as the default-highlight mode.
            f.add(Rows.color("Hover colour", bw::colorHover,
                    c -> s.edit(key + "hover", () -> bw.setColorHover(c == 0 ? 0x1000000 : c))));
        }
        // The clickable area is set apart from the drawn size; 0 on an axis uses the drawn size,
        // as the hint says.
        f.add(Rows.number("Click width", bw::boundsW,
                v -> s.edit(key + "bw", () -> bw.setBounds(v, bw.boundsH())), 1, 0, 4096));
        f.add(Rows.number("Click height", bw::boundsH,
                v -> s.edit(key + "bh", () -> bw.setBounds(bw.boundsW(), v)), 1, 0, 4096));
        f.add(Rows.hint("Click width/height 0 = the drawn size."));
        // The style section follows the plain button fields.
        style(f, s, bw, key);
    }

    private static void click(Form f, EditorSession s, PanelWidget w, String key) {
        // Widgets whose interaction() is null get no click section.
        ClickSettings c = w.interaction();
        if (c == null) return;
        boolean button = w instanceof ButtonWidget;
        f.add(Rows.space(4));
        f.add(Rows.header("Click behaviour"));
        if (w instanceof InputWidget) {
            // Inputs get a reduced set: follow-up action, tooltip and conditions.
            f.add(actionRow("After change", () -> c.action, v -> s.edit(key + "caction", () -> c.action = v), s));
            f.add(TokenPopups.richText(Rows.text("Tooltip", () -> c.tooltip,
                    v -> s.edit(key + "tip", () -> c.tooltip = v)), s.ctx).placeholder("none"));
            f.add(Rows.text("Use only if", () -> c.useCondition,
                    v -> s.edit(key + "uif", () -> c.useCondition = v)).placeholder("always"));
            f.add(Rows.text("Disabled if", () -> c.disabledIf,
                    v -> s.edit(key + "disif", () -> c.disabledIf = v)).placeholder("never"));
            // Returns before the generic rows, so inputs never get chains, cooldowns, costs,
            // permissions or sounds.
            return;
        }
        // Only non-buttons get the Clickable toggle and the generic On click row. Buttons use
        // their own action row from button().
        if (!button) {
            f.add(Rows.toggle("Clickable", () -> c.clickable,
                    b -> s.structural(() -> c.clickable = b)));
            // Not clickable: only hover text is offered and the rest of the section is skipped.
            // Turning the toggle on goes through s.structural because it changes which rows
            // follow.
            if (!c.clickable) {
                f.add(Rows.hint("Turn on to run actions when players click this element. The click area follows its shape."));
                f.add(TokenPopups.richText(Rows.text("Hover text", () -> c.tooltip,
                        v -> s.edit(key + "tip", () -> c.tooltip = v)), s.ctx).placeholder("none"));
                return;
            }
            f.add(actionRow("On click", () -> c.action, v -> s.edit(key + "caction", () -> c.action = v), s));
            f.add(Rows.toggle("Hover highlight", () -> c.hoverEffect,
                    b -> s.edit(key + "chover", () -> c.hoverEffect = b)));
        }
        // From here on, rows apply to buttons and to clickable non-buttons alike.
        f.add(actionRow("Left-click", () -> c.leftAction,
                v -> s.edit(key + "left", () -> c.leftAction = v), s));
        f.add(actionRow("Shift-click", () -> c.shiftAction,
                v -> s.edit(key + "shift", () -> c.shiftAction = v), s));
        f.add(Rows.hint("Empty left-click = clicks pass through (players can still break blocks). Empty shift-click = same as the normal click."));
        f.add(TokenPopups.richText(Rows.text("Tooltip", () -> c.tooltip,
                v -> s.edit(key + "tip", () -> c.tooltip = v)), s.ctx).placeholder("none"));
        f.add(TokenPopups.richText(Rows.text("Ask first", () -> c.confirm,
                v -> s.edit(key + "confirm", () -> c.confirm = v)), s.ctx).placeholder("no question"));
        f.add(Rows.hint("A question like \"Buy {input.qty} for ${data.price}?\" shows a Yes/No popup before anything happens."));
        f.add(Rows.space(2));
        f.add(Rows.header("Then (action chain)"));
        // One block of rows per chain step. The key includes the index: for key "w:btn:", step 1's
        // condition uses "w:btn:chain0w".
        for (int i = 0; i < c.chain.size(); i++) {
            ClickSettings.Step st = c.chain.get(i);
            String sk = key + "chain" + i;
            // Maps the three labels to Step.When: SUCCESS, FAILURE, and anything else, which is
            // ALWAYS and shown as "always".
            f.add(Rows.choice("Step " + (i + 1) + " runs",
                    () -> java.util.List.of("if it worked", "if it failed", "always"),
                    () -> st.when == ClickSettings.Step.When.SUCCESS ? "if it worked"
                            : st.when == ClickSettings.Step.When.FAILURE ? "if it failed" : "always",
                    v -> s.edit(sk + "w", () -> st.when = v.equals("if it worked")
                            ? ClickSettings.Step.When.SUCCESS
                            : v.equals("if it failed") ? ClickSettings.Step.When.FAILURE
                            : ClickSettings.Step.When.ALWAYS)));
            // Wait in seconds, step 0.5, from 0 up to 3600.
            f.add(Rows.number("  after (s)", () -> st.delay,
                    v -> s.edit(sk + "d", () -> st.delay = (float) v), 0.5, 0, 3600));
            f.add(actionRow("  do", () -> st.action,
                    v -> s.edit(sk + "a", () -> st.action = v), s));
            // Removes the step object captured for this block rather than index i, and goes
            // through s.structural since the set of step rows changes.
            f.add(Rows.buttons(
                    new MiniButton("Remove step " + (i + 1),
                            () -> s.structural(() -> c.chain.remove(st)))
                            .style(MiniButton.Style.DANGER)));
        }
        // The add button is hidden once 16 steps exist, capping the chain at 16. A new step has no
        // action and runs on success. It waits 0 s when it is the first step and 1 s otherwise.
        if (c.chain.size() < 16) {
            f.add(Rows.buttons(new MiniButton("+ Add step",
                    () -> s.structural(() -> c.chain.add(new ClickSettings.Step(
                            "", ClickSettings.Step.When.SUCCESS,
                            c.chain.isEmpty() ? 0 : 1))))));
        }
        f.add(Rows.hint("Steps run after the main action, in order; waits add up. Use them for sounds, messages, showing/hiding elements, page changes, variables or events."));
        // Stored in ticks and shown in seconds at 20 ticks per second. 1.5 s is stored as 30, and
        // 0.26 s gives round(5.2) = 5 ticks.
        f.add(Rows.number("Cooldown (s)", () -> c.cooldownTicks / 20.0,
                v -> s.edit(key + "cd", () -> c.cooldownTicks = (int) Math.round(v * 20)), 0.5, 0, 86400));
        f.add(Rows.toggle("Shared cooldown", () -> c.cooldownGlobal,
                b -> s.edit(key + "cdg", () -> c.cooldownGlobal = b)));
        f.add(Rows.text("Cost item", () -> c.costItem,
                        v -> s.edit(key + "ci", () -> c.costItem = v.trim()))
                .button("...", "Pick an item", fl -> Pickers.items("Cost item",
                        id -> s.edit(key + "ci", () -> {
            // Picking an item also raises a count of 0 or less to 1, so a picked item never ends
            // up with no amount.
            c.costItem = id;
            if (c.costCount <= 0) c.costCount = 1;
        })))
                .placeholder("none"));
        // The amount is truncated to int, from 0 to 2304; money below stays a double up to 1e12.
        f.add(Rows.number("Cost amount", () -> c.costCount,
                v -> s.edit(key + "cn", () -> c.costCount = (int) v), 1, 0, 2304));
        f.add(Rows.number("Cost money", () -> c.costMoney,
                v -> s.edit(key + "cm", () -> c.costMoney = v), 1, 0, 1e12));
        f.add(Rows.hint("Costs are refunded if the action can't run. Money needs an economy mod."));
        f.add(Rows.space(2));
        f.add(Rows.header("Who can use it"));
        f.add(Rows.text("Use permission", () -> c.usePerm,
                v -> s.edit(key + "uperm", () -> c.usePerm = v.trim())).placeholder("anyone"));
        // "none" shows a negative useOp and stores -1; the digits store the parsed level, e.g. "2"
        // becomes 2.
        f.add(Rows.choice("Use op level", () -> OP_LEVELS,
                () -> c.useOp < 0 ? "none" : Integer.toString(c.useOp),
                v -> s.edit(key + "uop", () -> c.useOp = v.equals("none") ? -1 : Integer.parseInt(v))));
        // The "+" button inserts a snippet from s.ctx.conditions into the field through fl::insert
        // rather than replacing its text.
        f.add(Rows.text("Use only if", () -> c.useCondition,
                v -> s.edit(key + "uif", () -> c.useCondition = v))
                .button("+", "Condition building blocks",
                        fl -> Pickers.conditionSnippets(s.ctx.conditions, fl::insert))
                .placeholder("always"));
        // Any value other than DISABLE is shown as "hide"; choosing "hide" stores HIDE.
        f.add(Rows.choice("When not allowed", () -> java.util.List.of("hide", "show disabled"),
                () -> c.unusable == ClickSettings.Unusable.DISABLE ? "show disabled" : "hide",
                v -> s.edit(key + "unus", () -> c.unusable =
                        v.equals("hide") ? ClickSettings.Unusable.HIDE : ClickSettings.Unusable.DISABLE)));
        f.add(Rows.text("Disabled if", () -> c.disabledIf,
                v -> s.edit(key + "disif", () -> c.disabledIf = v))
                .button("+", "Condition building blocks",
                        fl -> Pickers.conditionSnippets(s.ctx.conditions, fl::insert))
                .placeholder("never"));
        f.add(Rows.hint("Disabled elements are greyed out and refuse clicks, e.g. lt({econ.balance},100). The server checks all of this on every click."));
        f.add(Rows.space(2));
        f.add(Rows.header("Feedback"));
        // A blank sound reads as default, "off" in any case as silent, and anything else as a
        // custom id. Choosing custom seeds an id, so the id row below appears on the next build.
        f.add(Rows.choice("Click sound",
                () -> List.of("default", "off", "custom"),
                () -> c.sound.isBlank() ? "default" : c.sound.equalsIgnoreCase("off") ? "off" : "custom",
                v -> s.structural(() -> c.sound = switch (v) {
                    case "off" -> "off";
                    case "custom" -> "minecraft:block.note_block.pling";
                    default -> "";
                })));
        // The sound id row is shown only in custom mode.
        if (!c.sound.isBlank() && !c.sound.equalsIgnoreCase("off")) {
            f.add(soundRow("Sound", () -> c.sound, v -> s.edit(key + "snd", () -> c.sound = v)));
        }
        f.add(Rows.number("Volume", () -> c.soundVolume,
                v -> s.edit(key + "vol", () -> c.soundVolume = (float) v), 0.05, 0, 4));
        // Pitch ranges from 0.5 to 2 in steps of 0.05; volume ranges from 0 to 4.
        f.add(Rows.number("Pitch", () -> c.soundPitch,
                v -> s.edit(key + "pitch", () -> c.soundPitch = (float) v), 0.05, 0.5, 2));
        f.add(soundRow("Hover sound", () -> c.hoverSound,
                v -> s.edit(key + "hsnd", () -> c.hoverSound = v)));
        f.add(soundRow("Success sound", () -> c.successSound,
                v -> s.edit(key + "ssnd", () -> c.successSound = v)));
        f.add(soundRow("Error sound", () -> c.errorSound,
                v -> s.edit(key + "esnd", () -> c.errorSound = v)));
        // Typed particle ids are trimmed. The picker starts from the current id and writes with
        // the same key as typing.
        f.add(Rows.text("Particles", () -> c.particle,
                        v -> s.edit(key + "ptc", () -> c.particle = v.trim()))
                .button("...", "Pick a particle",
                        fl -> Pickers.particles(c.particle, id -> s.edit(key + "ptc", () -> c.particle = id)))
                .placeholder("none"));
        // Particle count is truncated to int, from 1 to 64.
        f.add(Rows.number("Particle count", () -> c.particleCount,
                v -> s.edit(key + "ptn", () -> c.particleCount = (int) v), 1, 1, 64));
        f.add(Rows.toggle("Press animation", () -> c.pressAnimation,
                b -> s.edit(key + "press", () -> c.pressAnimation = b)));
    }

    /** A sound-id text row with the sound picker button. */
    private static Form.Row soundRow(String label, java.util.function.Supplier<String> get,
                                     java.util.function.Consumer<String> set) {
        // Typed values are trimmed before set. The picker starts from the current value and hands
        // its result to set as given.
        return Rows.text(label, get, v -> set.accept(v.trim()))
                .button("...", "Pick a sound", fl -> Pickers.sounds(get.get(), set::accept))
                .placeholder("none");
    }

    /**
     * Built-in names handled by applyPreset's switch; "flat" has no case and so resets the style
     * to ButtonStyle defaults.
     */
    private static final List<String> PRESETS = List.of(
            "flat", "rounded", "pill", "outline", "glass", "gradient", "circle");

    /** Button style controls. */
    private static void style(Form f, EditorSession s, ButtonWidget bw, String key) {
        // st is read once and the rows below change this object. After a preset swaps in a new
        // style through setStyle, a new build is what shows the new values.
        ButtonStyle st = bw.style();
        f.add(Rows.space(4));
        f.add(Rows.header("Style"));
        // The row always shows "(apply...)", so it works as a menu: picking a name applies it, and
        // picking the placeholder does nothing. Server-saved names are listed after the built-ins.
        f.add(Rows.choice("Preset", () -> concat("(apply...)", PRESETS, s.ctx.buttonStyles.keySet()),
                () -> "(apply...)", v -> {
                    if (!v.equals("(apply...)")) s.structural(() -> applyPreset(bw, v, s.ctx));
                }));
        f.add(Rows.choice("Shape", () -> enumNames(ButtonStyle.Shape.values()),
                () -> lower(st.shape),
                v -> s.structural(() -> st.shape = ButtonStyle.Shape.valueOf(v.toUpperCase(Locale.ROOT)))));
        // The radius row appears only for the rounded shape, which is why shape changes go through
        // s.structural.
        if (st.shape == ButtonStyle.Shape.ROUNDED) {
            f.add(Rows.number("Corner radius", () -> st.radius,
                    v -> s.edit(key + "srad", () -> st.radius = (float) v), 1, 0, 256));
        }
        f.add(Rows.choice("Fill style", () -> enumNames(ButtonStyle.Fill.values()),
                () -> lower(st.fill),
                v -> s.structural(() -> st.fill = ButtonStyle.Fill.valueOf(v.toUpperCase(Locale.ROOT)))));
        if (st.fill == ButtonStyle.Fill.GRADIENT) {
            f.add(Rows.color("Gradient bottom", () -> st.gradientTo,
                    c -> s.edit(key + "sgrad", () -> st.gradientTo = c)));
        }
        // The label follows the fill style. A change here can add or remove the Border colour row,
        // hence s.structural.
        f.add(Rows.number(st.fill == ButtonStyle.Fill.OUTLINE ? "Outline width" : "Border width",
                () -> st.borderWidth,
                v -> s.structural(() -> st.borderWidth = (float) v), 0.5, 0, 32));
        // Outline fill draws its ring in the Fill colour, so the border colour row is left out for
        // it.
        if (st.borderWidth > 0 && st.fill != ButtonStyle.Fill.OUTLINE) {
            f.add(Rows.color("Border colour", () -> st.borderColor,
                    c -> s.edit(key + "sbc", () -> st.borderColor = c)));
        }
        if (st.fill == ButtonStyle.Fill.OUTLINE) {
            f.add(Rows.hint("Outline buttons draw the ring in the Fill colour."));
        }
        f.add(Rows.toggle("Hover glow", () -> st.hoverGlow,
                b -> s.edit(key + "sglow", () -> st.hoverGlow = b)));
        f.add(Rows.number("Hover size", () -> st.hoverScale,
                v -> s.edit(key + "shs", () -> st.hoverScale = (float) v), 0.01, 0.5, 2));
        // 0 means the white flash; choosing custom seeds a colour. A picked 0 is stored as
        // 0x1000000, as with the hover colour, so the row stays in custom mode.
        f.add(Rows.choice("Pressed colour", () -> List.of("white flash", "custom"),
                () -> st.pressedColor == 0 ? "white flash" : "custom",
                v -> s.structural(() -> st.pressedColor = v.equals("custom") ? 0xFF22AA55 : 0)));
        if (st.pressedColor != 0) {
            f.add(Rows.color("Pressed", () -> st.pressedColor,
                    c -> s.edit(key + "spc", () -> st.pressedColor = c == 0 ? 0x1000000 : c)));
        }
        f.add(Rows.number("Pressed size", () -> st.pressedScale,
                v -> s.edit(key + "sps", () -> st.pressedScale = (float) v), 0.01, 0.5, 1.5));
        // Same rule as the pressed colour: 0 means auto grey, custom seeds a colour, and a picked
        // 0 becomes 0x1000000.
        f.add(Rows.choice("Disabled colour", () -> List.of("auto grey", "custom"),
                () -> st.disabledColor == 0 ? "auto grey" : "custom",
                v -> s.structural(() -> st.disabledColor = v.equals("custom") ? 0xFF444444 : 0)));
        if (st.disabledColor != 0) {
            f.add(Rows.color("Disabled", () -> st.disabledColor,
                    c -> s.edit(key + "sdc", () -> st.disabledColor = c == 0 ? 0x1000000 : c)));
        }
        // Icon edits go through s.structural because a blank icon hides the position and size
        // rows.
        f.add(Rows.text("Icon", () -> st.icon, v -> s.structural(() -> st.icon = v.trim()))
                .button("Item", "Use an item as the icon",
                        fl -> Pickers.items("Button icon",
                                id -> s.structural(() -> st.icon = id)))
                .placeholder("none"));
        if (!st.icon.isBlank()) {
            f.add(Rows.choice("Icon position", () -> enumNames(ButtonStyle.IconPos.values()),
                    () -> lower(st.iconPos),
                    v -> s.edit(key + "sip",
                            () -> st.iconPos = ButtonStyle.IconPos.valueOf(v.toUpperCase(Locale.ROOT)))));
            f.add(Rows.number("Icon size", () -> st.iconSize,
                    v -> s.edit(key + "sis", () -> st.iconSize = (float) v), 1, 2, 128));
        }
        f.add(Rows.hint("Icon: an item id (minecraft:diamond), a texture (minecraft:item/apple) or a server image name."));
        // Opens a one-field prompt and lowercases the trimmed name. "Big Red" becomes "big red",
        // which the 1-32 character rule refuses because of the space, with a warning toast.
        // "big_red" passes and is stored with s.saveButtonStyle.
        f.add(Rows.buttons(new MiniButton("Save as preset...", () ->
                UiHost.open(PromptPopup.single("Save style preset", "Name", "", name -> {
                    String n = name.trim().toLowerCase(Locale.ROOT);
                    if (!n.matches("[a-z0-9_\\-]{1,32}")) {
                        UiHost.current().toast("Use letters, numbers, - and _", Theme.WARN);
                        return;
                    }
                    s.saveButtonStyle(n, bw);
                })))
                .tooltip("Store this look (style and colours) on the server so any hologram can use it")));
    }

    /**
     * Builds the preset menu: the sentinel first, then every entry of a, then entries of b not
     * already in a. For example, a [flat, pill] and b [pill, shop] give [(apply...), flat, pill,
     * shop].
     */
    private static List<String> concat(String first, List<String> a, Collection<String> b) {
        List<String> out = new java.util.ArrayList<>();
        out.add(first);
        out.addAll(a);
        for (String x : b) if (!a.contains(x)) out.add(x);
        return out;
    }

    /**
     * Lower-case enum names in declaration order. The choice rows show them and turn a pick back
     * into a constant with toUpperCase(Locale.ROOT) and valueOf.
     */
    private static List<String> enumNames(Enum<?>[] values) {
        List<String> out = new java.util.ArrayList<>();
        for (Enum<?> e : values) out.add(lower(e));
        return out;
    }

    private static String lower(Enum<?> e) {
        // Locale.ROOT keeps the round trip locale-independent; under a Turkish locale an 'I' would
        // lower to a dotless i and valueOf would then fail.
        return e.name().toLowerCase(Locale.ROOT);
    }

    /** Applies a server-saved style preset, or one of the built-in presets. */
    static void applyPreset(ButtonWidget bw, String name, EditorContext ctx) {
        // Saved presets are looked up first, so a server preset with a built-in name wins over the
        // built-in.
        net.minecraft.nbt.CompoundTag saved = ctx.buttonStyles.get(name);
        if (saved != null) {
            // Applies the saved tag's "style" compound. The tag's "color" and "hover" entries,
            // when checked as present, also set the fill and hover colours.
            bw.setStyle(ButtonStyle.load(saved.m_128469_("style")));
            if (saved.m_128441_("color")) bw.setColor(saved.m_128451_("color"));
            if (saved.m_128441_("hover")) bw.setColorHover(saved.m_128451_("hover"));
            return;
        }
        // Built-ins start from a default ButtonStyle and change only the listed fields; unknown
        // names leave it at defaults.
        ButtonStyle st = new ButtonStyle();
        switch (name) {
            case "rounded" -> {
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.radius = 4;
                st.hoverScale = 1.04f;
            }
            case "pill" -> {
                st.shape = ButtonStyle.Shape.PILL;
                st.hoverScale = 1.05f;
                st.hoverGlow = true;
            }
            case "outline" -> {
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.fill = ButtonStyle.Fill.OUTLINE;
                st.borderWidth = 1.5f;
                st.hoverScale = 1.04f;
            }
            case "glass" -> {
                // Rounded with a translucent white ring.
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.fill = ButtonStyle.Fill.TRANSPARENT;
                st.borderWidth = 1.0f;
                st.borderColor = 0x80FFFFFF;
                st.hoverGlow = true;
            }
            case "gradient" -> {
                st.shape = ButtonStyle.Shape.ROUNDED;
                st.fill = ButtonStyle.Fill.GRADIENT;
                // The gradient's bottom colour is derived from the current fill through darker.
                st.gradientTo = darker(bw.color());
                st.hoverScale = 1.04f;
                st.hoverGlow = true;
            }
            case "circle" -> {
                st.shape = ButtonStyle.Shape.CIRCLE;
                st.hoverScale = 1.08f;
                // Circles want equal sides; the larger one wins.
                double side = Math.max(bw.w(), bw.h());
                if (side <= 0) side = 20;
                bw.setSize(side, side);
            }
            default -> { }
        }
        // Replaces the style object outright; rows still holding the previous object no longer
        // affect this widget.
        bw.setStyle(st);
    }

    /** Half-brightness of an ARGB colour (gradient bottom default). */
    private static int darker(int argb) {
        // Halves each colour channel and keeps alpha. 0xFF80C0FF gives r 0x40, g 0x60 and b 0x7F,
        // so the result is 0xFF40607F.
        int r = ((argb >> 16) & 0xFF) / 2, g = ((argb >> 8) & 0xFF) / 2, b = (argb & 0xFF) / 2;
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Action string with a "Build" helper opening the visual builder. */
    public static Form.Row actionRow(String label, java.util.function.Supplier<String> get,
                                     java.util.function.Consumer<String> set, EditorSession s) {
        // The Build popup is seeded with the current value and writes back through the same setter
        // as typing; an empty field shows "nothing".
        return Rows.text(label, get, set)
                .button("Build", "Choose what happens, step by step",
                        fl -> UiHost.open(new ActionBuilderPopup(s, get.get(), set)))
                .placeholder("nothing");
    }

    private static void shape(Form f, EditorSession s, ShapeWidget sw, String key) {
        // Shape type names are shown in lower case and upper-cased again for valueOf in the
        // setter.
        List<String> types = new java.util.ArrayList<>();
        for (ShapeWidget.Type t : ShapeWidget.Type.values()) types.add(t.name().toLowerCase(Locale.ROOT));
        f.add(Rows.choice("Shape", () -> types, () -> sw.type().name().toLowerCase(Locale.ROOT),
                v -> s.edit(key + "type", () -> sw.setType(ShapeWidget.Type.valueOf(v.toUpperCase(Locale.ROOT))))));
        // The direction strings are written out here, so once upper-cased they must match
        // ShapeWidget.Dir constant names.
        f.add(Rows.choice("Direction", () -> List.of("up", "down", "left", "right"),
                () -> sw.dir().name().toLowerCase(Locale.ROOT),
                v -> s.edit(key + "dir", () -> sw.setDir(ShapeWidget.Dir.valueOf(v.toUpperCase(Locale.ROOT))))));
        // Width and height each have a minimum of 0.5.
        f.add(Rows.number("Width", sw::w, v -> s.edit(key + "w", () -> sw.setSize(v, sw.h())), 1, 0.5, 8192));
        f.add(Rows.number("Height", sw::h, v -> s.edit(key + "h", () -> sw.setSize(sw.w(), v)), 1, 0.5, 8192));
        f.add(Rows.number("Scale", sw::scale, v -> s.edit(key + "scale", () -> sw.setScale((float) v)), 0.05, 0.01, 20));
        f.add(Rows.color("Fill", sw::fill, c -> s.edit(key + "fill", () -> sw.setFill(c))));
        f.add(Rows.color("Border", sw::border, c -> s.edit(key + "border", () -> sw.setBorder(c))));
        f.add(Rows.number("Border width", sw::borderWidth,
                v -> s.edit(key + "bwid", () -> sw.setBorderWidth(v)), 0.5, 0, 64));
        f.add(Rows.number("Corner radius", sw::cornerRadius,
                v -> s.edit(key + "rad", () -> sw.setCornerRadius(v)), 1, 0, 512));
        // Layer is truncated to int within -100 to 100.
        f.add(Rows.number("Layer", sw::layer, v -> s.edit(key + "layer", () -> sw.setLayer((int) v)), 1, -100, 100));
        f.add(Rows.hint("Shapes always draw behind text and buttons; Layer orders shapes among themselves."));
    }

    private static void image(Form f, EditorSession s, ImageWidget iw, String key) {
        // The Server button shows a warning toast when s.ctx.images is empty; otherwise it opens a
        // picker over those names, starting at the current source.
        f.add(Rows.text("Image", iw::source, v -> s.edit(key + "src", () -> iw.setSource(v)))
                .button("Server", "Images in the server's config/advancedinteractions/images folder", fl -> {
                    if (s.ctx.images.isEmpty()) {
                        UiHost.current().toast("No images on the server yet: put PNGs in config/advancedinteractions/images", Theme.WARN);
                        return;
                    }
                    UiHost.open(PickerPopup.simple("Server image", s.ctx.images, iw.source(),
                            id -> s.edit(key + "src", () -> iw.setSource(id))));
                })
                .button("Item", "Use an item's texture", fl -> Pickers.items("Item texture",
                        id -> { int c = id.indexOf(':');
                            // Turns an item id into its item texture path: "minecraft:apple"
                            // becomes "minecraft:textures/item/apple.png".
                            s.edit(key + "src", () -> iw.setSource(id.substring(0, c)
                                    + ":textures/item/" + id.substring(c + 1) + ".png")); }))
                .placeholder("logo.png or ns:textures/....png"));
        f.add(Rows.hint("A server image name (PNG in config/advancedinteractions/images, up to 900 KB) or a resource-pack texture like minecraft:textures/block/stone.png. Placeholders work, e.g. {data.logo}."));
        // Image width and height are at least 1.
        f.add(Rows.number("Width", iw::w, v -> s.edit(key + "w", () -> iw.setSize(v, iw.h())), 1, 1, 4096));
        f.add(Rows.number("Height", iw::h, v -> s.edit(key + "h", () -> iw.setSize(iw.w(), v)), 1, 1, 4096));
        f.add(Rows.number("Scale", iw::scale, v -> s.edit(key + "scale", () -> iw.setScale((float) v)), 0.05, 0.01, 20));
        f.add(Rows.color("Tint / opacity", iw::tint, c -> s.edit(key + "tint", () -> iw.setTint(c))));
        f.add(Rows.number("Layer", iw::layer, v -> s.edit(key + "layer", () -> iw.setLayer((int) v)), 1, -100, 100));
        f.add(Rows.hint("Hold Shift while dragging the corner to keep proportions. Images draw with shapes, behind text."));
    }

    private static void chart(Form f, EditorSession s, ChartWidget cw, String key) {
        // The placeholder picker replaces the whole value with the chosen token rather than
        // inserting it.
        f.add(Rows.text("Value", cw::source, v -> s.edit(key + "src", () -> cw.setSource(v)))
                .button("{}", "Pick a placeholder", fl -> Pickers.placeholders(s.ctx, t -> s.edit(key + "src", () -> cw.setSource(t))))
                .placeholder("{server.tps}"));
        f.add(Rows.hint("Server-wide values work best: {server.tps}, {server.players}, {world.mobs}, {top.value:kills:1}... The server records it; history starts fresh after a restart."));
        // Interval is whole seconds from 1 to 3600; points are from 2 to 500 in steps of 5.
        f.add(Rows.number("Every (seconds)", cw::interval, v -> s.edit(key + "int", () -> cw.setInterval((int) v)), 1, 1, 3600));
        f.add(Rows.number("Points kept", cw::points, v -> s.edit(key + "pts", () -> cw.setPoints((int) v)), 5, 2, 500));
        // Read-only span in minutes: interval times points over 60. For example, 5 s times 120
        // points shows 10 min.
        f.add(Rows.info("Time shown", () -> Rows.num(cw.interval() * (double) cw.points() / 60) + " min"));
        f.add(Rows.choice("Style", () -> List.of("line", "area", "bar"),
                () -> cw.style().name().toLowerCase(Locale.ROOT),
                v -> s.edit(key + "style", () -> cw.setStyle(ChartWidget.Style.valueOf(v.toUpperCase(Locale.ROOT))))));
        f.add(Rows.color("Line", cw::lineColor, c -> s.edit(key + "line", () -> cw.setLineColor(c))));
        f.add(Rows.color("Fill", cw::fillColor, c -> s.edit(key + "fill", () -> cw.setFillColor(c))));
        // The auto toggles go through s.structural because turning one off adds the matching bound
        // row.
        f.add(Rows.toggle("Auto bottom", cw::autoMin, b -> s.structural(() -> cw.setAutoMin(b))));
        if (!cw.autoMin()) {
            f.add(Rows.number("Bottom value", cw::min, v -> s.edit(key + "min", () -> cw.setMin(v)), 1, -1e9, 1e9));
        }
        f.add(Rows.toggle("Auto top", cw::autoMax, b -> s.structural(() -> cw.setAutoMax(b))));
        if (!cw.autoMax()) {
            f.add(Rows.number("Top value", cw::max, v -> s.edit(key + "max", () -> cw.setMax(v)), 1, -1e9, 1e9));
        }
        f.add(Rows.toggle("Labels", cw::labels, b -> s.edit(key + "labels", () -> cw.setLabels(b))));
        f.add(Rows.number("Width", cw::w, v -> s.edit(key + "w", () -> cw.setSize(v, cw.h())), 1, 8, 4096));
        f.add(Rows.number("Height", cw::h, v -> s.edit(key + "h", () -> cw.setSize(cw.w(), v)), 1, 8, 4096));
        f.add(Rows.number("Scale", cw::scale, v -> s.edit(key + "scale", () -> cw.setScale((float) v)), 0.05, 0.01, 20));
        f.add(Rows.number("Layer", cw::layer, v -> s.edit(key + "layer", () -> cw.setLayer((int) v)), 1, -100, 100));
        f.add(Rows.hint("The canvas shows a sample curve; the real data appears in the world once saved."));
    }

    private static void input(Form f, EditorSession s, InputWidget in, String key) {
        // A type change goes through s.structural since the rows in the switch below depend on it.
        f.add(Rows.choice("Type",
                () -> List.of("number", "slider", "text", "toggle", "dropdown"),
                () -> in.type().name().toLowerCase(Locale.ROOT),
                v -> s.structural(() -> in.setType(InputWidget.Type.valueOf(v.toUpperCase(Locale.ROOT))))));
        // An empty name is allowed. The field's placeholder shows the widget id, and the info row
        // shows in.name(), e.g. "{input.qty}" for the name qty.
        f.add(Rows.text("Variable", in::rawName, v -> s.edit(key + "iname", () -> in.setName(v)))
                .validator(v -> v.isEmpty() || v.matches("[A-Za-z0-9_\\-.]{1,32}"))
                .placeholder(in.id()));
        f.add(Rows.info("Use it as", () -> "{input." + in.name() + "}"));
        // The label row becomes "Hint text" for text inputs.
        f.add(TokenPopups.richText(Rows.text(
                in.type() == InputWidget.Type.TEXT ? "Hint text" : "Label",
                in::label, v -> s.edit(key + "ilabel", () -> in.setLabel(v))), s.ctx)
                .placeholder("none"));
        // NUMBER and SLIDER get min, max and step, DROPDOWN a comma-separated option list, and
        // TEXT a max length. Other types add nothing here.
        switch (in.type()) {
            case NUMBER, SLIDER -> {
                // Min and max are text rows so they can hold placeholders; the {} button inserts
                // into the field through fl::insert.
                f.add(Rows.text("Min", in::min, v -> s.edit(key + "imin", () -> in.setMin(v)))
                        .button("{}", "Use a placeholder",
                                fl -> Pickers.placeholders(s.ctx, fl::insert)));
                f.add(Rows.text("Max", in::max, v -> s.edit(key + "imax", () -> in.setMax(v)))
                        .button("{}", "Use a placeholder",
                                fl -> Pickers.placeholders(s.ctx, fl::insert)));
                // Step is at least 0.01.
                f.add(Rows.number("Step", in::step, v -> s.edit(key + "istep", () -> in.setStep(v)),
                        1, 0.01, 1e9));
                f.add(Rows.hint("Min/max can be placeholders, e.g. max {link.container.count:chest}. The server clamps every value."));
            }
            case DROPDOWN -> f.add(Rows.text("Options", in::options,
                            v -> s.edit(key + "iopts", () -> in.setOptions(v)))
                    .placeholder("small,medium,large"));
            case TEXT -> f.add(Rows.number("Max length", in::maxLength,
                    v -> s.edit(key + "imaxlen", () -> in.setMaxLength((int) v)), 1, 1, 256));
            default -> { }
        }
        // While empty, the field shows in.initialValue() as its placeholder.
        f.add(Rows.text("Starting value", in::defaultValue,
                v -> s.edit(key + "idef", () -> in.setDefaultValue(v)))
                .placeholder(in.initialValue()));
        // Width is at least 12; height runs from 8 to 512.
        f.add(Rows.number("Width", in::w, v -> s.edit(key + "w", () -> in.setSize(v, in.h())), 1, 12, 4096));
        f.add(Rows.number("Height", in::h, v -> s.edit(key + "h", () -> in.setSize(in.w(), v)), 1, 8, 512));
        f.add(Rows.number("Scale", in::scale, v -> s.edit(key + "scale", () -> in.setScale((float) v)), 0.05, 0.05, 20));
        f.add(Rows.color("Background", in::fill, c -> s.edit(key + "ifill", () -> in.setFill(c))));
        f.add(Rows.color("Accent", in::accent, c -> s.edit(key + "iacc", () -> in.setAccent(c))));
        f.add(Rows.color("Text colour", in::textColor, c -> s.edit(key + "itc", () -> in.setTextColor(c))));
        f.add(Rows.hint("Each player has their own value. Clicking: toggles flip, sliders jump to the spot, other types open a box. The 'On click' action below runs after the value changes."));
    }

    /** Element animation section: effect types depend on whether the element is textual. */
    private static void animation(Form f, EditorSession s, PanelWidget w, String key) {
        com.dorsalin.advancedinteractions.panel.WidgetAnim a = w.anim();
        // A widget whose anim() is null gets no animation section.
        if (a == null) return;
        // Effects that WidgetAnim.textOnly marks are listed only for text and button widgets.
        boolean textual = w instanceof TextWidget || w instanceof ButtonWidget;
        List<String> types = new java.util.ArrayList<>();
        for (com.dorsalin.advancedinteractions.panel.WidgetAnim.Type t
                : com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.values()) {
            if (!com.dorsalin.advancedinteractions.panel.WidgetAnim.textOnly(t) || textual) {
                types.add(t.name().toLowerCase(Locale.ROOT));
            }
        }
        f.add(Rows.space(4));
        f.add(Rows.header("Animation"));
        // Picking an effect resets speed and amount to per-effect starting values. Switching from
        // scroll (6, 16) to bob, for example, gives 0.5 and 4, and types not listed get 1 and 8.
        f.add(Rows.choice("Effect", () -> types, () -> a.type.name().toLowerCase(Locale.ROOT),
                v -> s.structural(() -> {
                    a.type = com.dorsalin.advancedinteractions.panel.WidgetAnim.parse(v);
                    // Sensible defaults so a freshly picked effect is visible.
                    switch (a.type) {
                        case SCROLL -> { a.speed = 6; a.amount = 16; }
                        case TYPEWRITER -> { a.speed = 12; a.amount = 0; }
                        case CYCLE -> { a.speed = 0.5f; a.amount = 0; }
                        case SPIN -> { a.speed = 0.25f; a.amount = 0; }
                        case SLIDE_IN -> { a.speed = 2; a.amount = 24; }
                        case POP_IN, ZOOM_IN -> { a.speed = 2; a.amount = 0; }
                        case HEARTBEAT -> { a.speed = 1; a.amount = 12; }
                        case BOB -> { a.speed = 0.5f; a.amount = 4; }
                        case FLOAT -> { a.speed = 0.3f; a.amount = 6; }
                        case SHAKE -> { a.speed = 1; a.amount = 4; }
                        case SWING -> { a.speed = 0.5f; a.amount = 10; }
                        case WOBBLE -> { a.speed = 1; a.amount = 6; }
                        case BREATHE -> { a.speed = 0.4f; a.amount = 6; }
                        case GLOW -> { a.speed = 0.5f; a.amount = 60; }
                        case FLICKER -> { a.speed = 1; a.amount = 0; }
                        default -> { a.speed = 1; a.amount = 8; }
                    }
                })));
        // When the effect isn't active, only the Effect row is shown.
        if (!a.active()) return;
        // The speed row's label, and so its unit, depends on the effect.
        String speedLabel = switch (a.type) {
            case SCROLL, TYPEWRITER -> "Characters / s";
            case CYCLE -> "Frames / s";
            case SPIN -> "Turns / s";
            case FADE_IN, SLIDE_IN, POP_IN, ZOOM_IN -> "Speed";
            case HEARTBEAT -> "Beats / s";
            default -> "Cycles / s";
        };
        f.add(Rows.number(speedLabel, () -> a.speed,
                v -> s.edit(key + "aspeed", () -> a.speed = (float) v),
                0.25, 0.01, 100));
        // A null label means the effect gets no amount row.
        String amountLabel = switch (a.type) {
            case SCROLL -> "Visible chars";
            case SLIDE_IN, BOB, FLOAT -> "Distance (px)";
            case HEARTBEAT, BREATHE -> "Grow (%)";
            case SHAKE -> "Strength (px)";
            case SWING, WOBBLE -> "Angle (degrees)";
            case GLOW -> "Brighten (%)";
            default -> null; // no amount for the rest
        };
        if (amountLabel != null) {
            // Scroll needs at least 1 visible character; other effects may go down to 0.
            f.add(Rows.number(amountLabel, () -> a.amount,
                    v -> s.edit(key + "aamt", () -> a.amount = (float) v),
                    1, a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.SCROLL ? 1 : 0, 1000));
        }
        if (a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.SLIDE_IN) {
            f.add(Rows.choice("Comes from", () -> List.of("left", "right", "up", "down"),
                    () -> a.direction, v -> s.edit(key + "adir", () -> a.direction = v)));
        }
        // These effects play when the element appears, so only they get a start delay.
        boolean onAppear = a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.FADE_IN
                || a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.SLIDE_IN
                || a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.TYPEWRITER
                || a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.POP_IN
                || a.type == com.dorsalin.advancedinteractions.panel.WidgetAnim.Type.ZOOM_IN;
        if (onAppear) {
            f.add(Rows.number("Delay (s)", () -> a.delay,
                    v -> s.edit(key + "adelay", () -> a.delay = (float) v), 0.1, 0, 600));
        }
        f.add(Rows.toggle("Only while hovered", () -> a.onHover,
                b -> s.edit(key + "ahover", () -> a.onHover = b)));
        String help = switch (a.type) {
            case SCROLL -> "Long text scrolls through a window of this many characters.";
            case TYPEWRITER, FADE_IN, SLIDE_IN, POP_IN, ZOOM_IN
                    -> "Plays when the element appears (walking up, page change). "
                    + "Typewriter repeats.";
            case CYCLE -> "Separate frames with || in the text, e.g. &aOPEN||&cCLOSED";
            case BLINK, FLICKER -> "Blinking clickable elements stay clickable while hidden.";
            default -> "";
        };
        // Effects with empty help text add no hint row.
        if (!help.isEmpty()) f.add(Rows.hint(help));
        if (a.onHover) {
            f.add(Rows.hint("Plays (from the start) while a player looks at it; the editor canvas always plays it."));
        }
    }

    private static void visibility(Form f, EditorSession s, PanelWidget w, String key) {
        f.add(Rows.space(4));
        f.add(Rows.header("Who sees it"));
        // The {} picker strips braces from the chosen placeholder, so "{server.tps}" is inserted
        // as "server.tps", the bare form conditions like eq(state.vip,true) use.
        f.add(Rows.text("Show only if", w::condition, v -> s.edit(key + "cond", () -> w.setCondition(v)))
                .button("+", "Condition building blocks",
                        fl -> Pickers.conditionSnippets(s.ctx.conditions, fl::insert))
                .button("{}", "Insert a placeholder",
                        fl -> Pickers.placeholders(s.ctx, t -> fl.insert(t.replace("{", "").replace("}", ""))))
                .placeholder("always"));
        f.add(Rows.text("Permission", w::visPerm, v -> s.edit(key + "vperm", () -> w.setVisPerm(v.trim())))
                .placeholder("anyone"));
        // "none" shows a negative visOp and stores -1; the digits store the parsed level.
        f.add(Rows.choice("Op level", () -> OP_LEVELS,
                () -> w.visOp() < 0 ? "none" : Integer.toString(w.visOp()),
                v -> s.edit(key + "vop", () -> w.setVisOp(v.equals("none") ? -1 : Integer.parseInt(v)))));
        f.add(Rows.hint("Permission OR op level grants it. Conditions are checked live per viewer, e.g. eq(state.vip,true)."));
        f.add(Rows.toggle("Start hidden", w::startHidden,
                b -> s.edit(key + "shidden", () -> w.setStartHidden(b))));
        f.add(Rows.hint("Hidden until an advholo:show action reveals it for that player (advholo:hide hides it again)."));
        // The view rows need at least one view in the definition; with none, the section ends
        // after Start hidden.
        if (s.def.views.isEmpty()) return;
        // View names are sorted so the rows keep a stable order between builds.
        java.util.List<String> views = new java.util.ArrayList<>(s.def.views.keySet());
        views.sort(String::compareTo);
        java.util.List<String> only = new java.util.ArrayList<>();
        only.add("(any view)");
        only.addAll(views);
        // "(any view)" is a sentinel: choosing it removes the widget's entry, so widgetOnlyView
        // only ever holds real view names.
        f.add(Rows.choice("Only in view", () -> only,
                () -> s.def.widgetOnlyView.getOrDefault(w.id(), "(any view)"),
                v -> s.edit(key + "only", () -> {
                    if (v.equals("(any view)")) s.def.widgetOnlyView.remove(w.id());
                    else s.def.widgetOnlyView.put(w.id(), v);
                })));
        for (String v : views) {
            f.add(Rows.toggle("Hide in '" + v + "'",
                    () -> s.def.viewHiddenWidgets.getOrDefault(v, java.util.Set.of()).contains(w.id()),
                    b -> s.edit(key + "hide:" + v, () -> {
                        // The set is created on demand and removed once empty, so
                        // viewHiddenWidgets never keeps an empty set for a view.
                        java.util.Set<String> set = s.def.viewHiddenWidgets.computeIfAbsent(v, k -> new java.util.HashSet<>());
                        if (b) set.add(w.id());
                        else set.remove(w.id());
                        if (set.isEmpty()) s.def.viewHiddenWidgets.remove(v);
                    })));
        }
        // Show an element to players in OTHER views.
        if (s.target.kind() == com.dorsalin.advancedinteractions.client.editor.EditTarget.Kind.VIEW) {
            // Only when editing a view target, and the target view itself gets no toggle.
            for (String v : views) {
                if (v.equals(s.target.name())) continue;
                f.add(Rows.toggle("Also show in '" + v + "'",
                        () -> s.def.widgetShowToViews.getOrDefault(w.id(), java.util.Set.of()).contains(v),
                        b -> s.edit(key + "show:" + v, () -> {
                            // Keyed by widget id, unlike viewHiddenWidgets, which is keyed by
                            // view. It is pruned the same way, dropping the entry once its set is
                            // empty.
                            java.util.Set<String> set = s.def.widgetShowToViews.computeIfAbsent(w.id(), k -> new java.util.HashSet<>());
                            if (b) set.add(v); else set.remove(v);
                            if (set.isEmpty()) s.def.widgetShowToViews.remove(w.id());
                        })));
            }
        }
        // The hint text is given as a supplier and drawn with Theme.MUTED.
        f.add(Rows.hint(() -> "Views: 'public' is what everyone sees; other views add or swap content for "
                + "players who pass their lock (Views tab).", Theme.MUTED));
    }
}
