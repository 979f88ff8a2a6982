package com.dorsalin.advancedinteractions.client.editor.ui;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import net.minecraft.client.gui.components.EditBox;

/**
 * A text input wrapping an EditBox. It pulls its value from a getter while not
 * focused and pushes typed text to a setter when the validator accepts it.
 *
 * Validation controls the border, not the input: invalid text is still kept in
 * the box, it just isn't passed to the setter.
 */
public class Field extends Ui {
    /** An EditBox whose height can be set. */
    public static final class Box extends EditBox {
        Box(net.minecraft.client.gui.Font font, int x, int y, int w, int h, net.minecraft.network.chat.Component label) {
            super(font, x, y, w, h, label);
        }

        /** Sets the protected box height so the field owns its whole layout box. */
        public void setBoxHeight(int h) {
            this.f_93619_ = h;
        }
    }

    public final Box box;
    private final java.util.function.Supplier<String> getter;
    private final java.util.function.Consumer<String> setter;
    /**
     * Never null, because validator() swaps a null predicate for this accept-all default.
     */
    private Predicate<String> validator = s -> true;
    /**
     * True only while sync() writes into the box, so the box's change callback does not echo the
     * model value back to the setter.
     */
    private boolean syncing;
    private String placeholder = "";

    public Field(int maxLength, java.util.function.Supplier<String> getter, java.util.function.Consumer<String> setter) {
        this.getter = getter;
        this.setter = setter;
        this.box = new Box(font(), 0, 0, 10, 10, net.minecraft.network.chat.Component.m_237119_());
        this.box.m_94182_(false);
        this.box.m_94199_(maxLength);
        this.box.m_94202_(Theme.TEXT);
        // Forwards valid text to the setter; muted while sync() writes the box.
        this.box.m_94151_(v -> {
            if (syncing) return;
            // A null setter leaves typed text in the box only.
            if (validator.test(v) && setter != null) setter.accept(v);
        });
        // Fills the box from the getter at construction, with the setter muted.
        sync();
    }

    /** Installs a validator (null accepts everything); when it fails the border turns red. */
    public Field validator(Predicate<String> v) {
        this.validator = v == null ? s -> true : v;
        return this;
    }

    public Field placeholder(String hint) {
        this.placeholder = hint == null ? "" : hint;
        return this;
    }

    public boolean valid() {
        return validator.test(box.m_94155_());
    }

    /** Pulls state from the model into the box, skipping focused or unchanged boxes. */
    public void sync() {
        // Skipping a focused box keeps the model from overwriting text mid-typing, including
        // invalid text that never reached the setter.
        if (box.m_93696_() || getter == null) return;
        String v = getter.get();
        // A null model value shows as empty.
        if (v == null) v = "";
        if (!v.equals(box.m_94155_())) {
            syncing = true;
            box.m_94144_(v);
            box.m_94198_();
            syncing = false;
        }
    }

    /** Inserts text as if typed: focus first, then insert at the cursor. */
    public void insert(String s) {
        Focus.set(this);
        box.m_94164_(s);
    }

    @Override
    public void render(PoseStack p, int mx, int my, float pt) {
        // Runs every frame, so model changes appear whenever the field is not focused.
        sync();
        boolean focused = box.m_93696_();
        rect(p, x, y, w, h, Theme.FIELD);
        // Invalid wins over focus: the border stays red even while typing.
        outline(p, x, y, w, h, !valid() ? Theme.INVALID : focused ? Theme.BORDER_FOCUS : Theme.BORDER);
        box.m_252865_(x + 4);
        // (h - 8) / 2 centres an 8-pixel line, so h = 16 gives an offset of 4.
        box.m_253211_(y + (h - 8) / 2);
        box.m_93674_(w - 8);
        box.setBoxHeight(h);
        box.m_88315_(Gfx.g(), mx, my, pt);
        // The hint shows only when the field is unfocused and empty, so it never overlaps typed
        // text.
        if (!focused && box.m_94155_().isEmpty() && !placeholder.isEmpty()) {
            text(p, fit(placeholder, w - 8), x + 4, y + (h - 8) / 2, Theme.MUTED);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) return false;
        Focus.set(this);
        if (button == 1) {
            // Right-click clears the field.
            box.m_94144_("");
            return true;
        }
        // Clamp the click into the box horizontally so the cursor lands in the text.
        double cx = Math.max(box.m_252754_(), Math.min(box.m_252754_() + box.m_5711_() - 1, mx));
        // Always forwarded as a left click one pixel below the box's top, whatever button was used
        // or height was clicked.
        box.m_6375_(cx, box.m_252907_() + 1, 0);
        return true;
    }
}
