package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.editor.ui.Form;
import com.dorsalin.advancedinteractions.client.editor.ui.MiniButton;
import com.dorsalin.advancedinteractions.client.editor.ui.Popup;
import com.dorsalin.advancedinteractions.client.editor.ui.Rows;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Consumer;

/**
 * Small popup forms that build one rich-text token and hand it back through a
 * {@code Consumer<String>}, the same way the placeholder and filter pickers do.
 *
 * <p>Only icons and gradients have forms here.
 */
public final class TokenPopups {

    private TokenPopups() {
    }

    /** Shared shell: a form, a live token preview, and Insert/Cancel buttons. */
    private abstract static class TokenPopup extends Popup {
        protected final Form form = new Form();
        private final Consumer<String> onInsert;
        /**
         * Both buttons call back into this popup. Insert and Enter share one path through
         * insert().
         */
        private final MiniButton insert = new MiniButton("Insert", this::insert).style(MiniButton.Style.ACCENT);
        private final MiniButton cancel = new MiniButton("Cancel", this::close);

        TokenPopup(String title, int h, Consumer<String> onInsert) {
            // Width is fixed at 340. Each subclass picks its height.
            super(title, 340, h);
            this.onInsert = onInsert;
            this.form.background = 0;
        }

        /** The finished token, read from the form at insert time. */
        abstract String token();

        private void insert() {
            // The token is read while the form is still open. The callback runs only after this
            // popup has closed.
            String t = token();
            close();
            onInsert.accept(t);
        }

        @Override
        protected void onEnter() {
            insert();
        }

        @Override
        protected void layoutContent(int cx, int cy, int cw, int ch) {
            // The bottom 36 pixels are kept free: the token preview sits at h - 36 and the 16-high
            // button row at the very bottom.
            form.setBounds(cx, cy, cw, ch - 36);
            cancel.setBounds(cx + cw - 112, cy + ch - 16, 54, 16);
            insert.setBounds(cx + cw - 54, cy + ch - 16, 54, 16);
        }

        @Override
        protected void renderContent(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
            form.render(poseStack, mouseX, mouseY, partialTick);
            // The token it will insert, live, so the syntax is never a mystery.
            text(poseStack, fit("Token: " + token(), w - 12), x + 6, y + h - 36, Theme.MUTED);
            insert.render(poseStack, mouseX, mouseY, partialTick);
            cancel.render(poseStack, mouseX, mouseY, partialTick);
        }

        @Override
        protected boolean clickContentHasField(double mx, double my) {
            return form.contains(mx, my);
        }

        @Override
        protected boolean clickContent(double mx, double my, int button) {
            // Buttons get the click first. The form sees it only if neither button took it.
            return insert.mouseClicked(mx, my, button)
                || cancel.mouseClicked(mx, my, button)
                || form.mouseClicked(mx, my, button);
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double delta) {
            // Scrolling goes to the form only.
            return form.mouseScrolled(mx, my, delta);
        }
    }

    // --- Icon --------------------------------------------------------------

    /**
     * Builds {@code :#TYPE:ID[options]:}. Rotation options are written only for
     * blocks and entities, and only where they differ from the type's default.
     */
    public static Popup icon(Consumer<String> onInsert) {
        return new TokenPopup("Insert icon", 280, onInsert) {
            String kind = "ITEM";
            String id = "minecraft:diamond";
            String spin = "none";
            String yaw = "";
            String pitch = "";
            double size = 1.0;
            boolean animate = true;

            {
                form.add(Rows.choice("Type", () -> List.of("ITEM", "BLOCK", "ENTITY"), () -> kind, s -> {
                    kind = s;
                    // A sensible default id for the type, and sensible rotation:
                    // set nothing extra for a block, spin a mob by default.
                    id = s.equals("ENTITY") ? "minecraft:zombie" : s.equals("BLOCK") ? "minecraft:oak_planks" : "minecraft:diamond";
                    // "h" for entities matches the default that token() leaves out, so a fresh
                    // entity token carries no rotate option.
                    spin = s.equals("ENTITY") ? "h" : "none";
                }));
                form.add(Rows.text("Id", () -> id, s -> id = s).button("...", "Pick", f -> {
                    // The picker is chosen from the type at click time, and the pick overwrites
                    // the id directly.
                    Consumer<String> set = s -> id = s;
                    switch (kind) {
                        case "BLOCK" -> Pickers.blocks("Block", set);
                        case "ENTITY" -> Pickers.entities("Entity", set);
                        default -> Pickers.items("Item", set);
                    }
                }));
                form.add(Rows.number("Size", () -> size, d -> size = d, 0.1, 0.1, 4.0));
                form.add(Rows.choice("Spin", () -> List.of("none", "h", "v"), () -> spin, s -> spin = s));
                form.add(Rows.text("Yaw (deg)", () -> yaw, s -> yaw = s).placeholder("fixed turn, e.g. 30"));
                form.add(Rows.text("Pitch (deg)", () -> pitch, s -> pitch = s).placeholder("fixed tilt, e.g. 20"));
                form.add(Rows.toggle("Animate (entities)", () -> animate, b -> animate = b));
                form.add(Rows.hint("Blocks show as placed unless you add spin or angles. Items are flat icons."));
            }

            @Override
            String token() {
                StringBuilder opt = new StringBuilder();
                if (size != 1.0) opt.append("size@").append(Rows.num(size)).append(',');
                // Items get only the size option. Spin, angles and animate are dropped for them
                // even when set.
                if (!kind.equals("ITEM")) {
                    // Mobs spin by default, so only differing values are written.
                    boolean defaultSpin = kind.equals("ENTITY") ? spin.equals("h") : spin.equals("none");
                    // Only a non-default spin is written: a block with "h" gives "rotate@h", and
                    // an entity with "none" gives "rotate@false".
                    if (!defaultSpin) opt.append("rotate@").append(spin.equals("none") ? "false" : spin).append(',');
                    // Yaw and pitch are written as typed, only trimmed, with no check that they
                    // are numbers.
                    if (!yaw.isBlank()) opt.append("yaw@").append(yaw.trim()).append(',');
                    if (!pitch.isBlank()) opt.append("pitch@").append(pitch.trim()).append(',');
                    if (kind.equals("ENTITY") && !animate) opt.append("animate@false,");
                }
                // Every option ends in ',' and the last one is cut. An entity with spin "none" and
                // animate off gives ":#ENTITY:minecraft:zombie[rotate@false,animate@false]:".
                String o = opt.length() == 0 ? "" : "[" + opt.substring(0, opt.length() - 1) + "]";
                // The id goes in as typed and is not escaped.
                return ":#" + kind + ":" + id + o + ":";
            }
        };
    }

    // --- Gradient ----------------------------------------------------------

    /** {@code :grad[#A-#B]text:}, with the text escaped so it cannot break the parse. */
    public static Popup gradient(Consumer<String> onInsert) {
        return new TokenPopup("Insert gradient text", 170, onInsert) {
            int from = 0xFFFF6A00;
            int to = 0xFFFFB300;
            String text = "Gradient text";

            {
                form.add(Rows.text("Text", () -> text, s -> text = s));
                // The alpha byte is forced to FF whatever the picker returns. token() writes only
                // the low 24 bits anyway.
                form.add(Rows.color("From", () -> from, c -> from = c | 0xFF000000));
                form.add(Rows.color("To", () -> to, c -> to = c | 0xFF000000));
                form.add(Rows.hint("Colons in the text are escaped for you."));
            }

            @Override
            String token() {
                // The text ends at the next ':', so escape both the escape char
                // and the separator.
                String t = text.replace("\\", "\\\\").replace(":", "\\:");
                // The defaults give ":grad[#FF6A00-#FFB300]Gradient text:".
                return String.format(":grad[#%06X-#%06X]%s:", from & 0xFFFFFF, to & 0xFFFFFF, t);
            }
        };
    }

    /**
     * Adds the rich-text insert buttons (placeholder, filter, colour code, icon,
     * gradient) to a text row.
     */
    public static Rows.TextRow richText(Rows.TextRow row, EditorContext ctx) {
        // Every button inserts through the row's own insert. The icon and gradient buttons open a
        // form popup, and the others open a picker.
        return row
            .button("{}", "Insert a placeholder", f -> Pickers.placeholders(ctx, f::insert))
            .button("|", "Add a filter to a placeholder", f -> Pickers.filters(ctx, f::insert))
            .button("§", "Colour / style code", f -> Pickers.formatCodes(f::insert))
            .button("◆", "Icon (item, block, entity)", f -> UiHost.open(icon(f::insert)))
            .button("≈", "Gradient text", f -> UiHost.open(gradient(f::insert)));
    }
}
