/*
 * Asks the user to confirm an action, with the message wrapped to the content width at layout
 * time, confirm and Cancel buttons at the bottom right and an optional third button at the bottom
 * left. Each action button closes the popup before running its callback, and Enter acts as a click
 * on the confirm button.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A confirmation popup: title, a wrapped message and confirm/Cancel buttons.
 * The optional extra button sits on the left for a third choice.
 */
public class ConfirmPopup extends Popup {
    private final String message;
    private final MiniButton yes;
    private final MiniButton no;
    private final MiniButton extra;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmPopup(String title, String message, String yesLabel, boolean danger,
                        Runnable onYes) {
        // Passing a null extra label leaves the third button out.
        this(title, message, yesLabel, danger, onYes, null, null);
    }

    public ConfirmPopup(String title, String message, String yesLabel, boolean danger,
                        Runnable onYes, String extraLabel, Runnable onExtra) {
        super(title, 280, 100);
        this.message = message;
        // Closing first also clears any focused field before the caller's action runs.
        this.yes = new MiniButton(yesLabel, () -> {
            close();
            onYes.run();
        }).style(danger ? MiniButton.Style.DANGER : MiniButton.Style.ACCENT);
        this.no = new MiniButton("Cancel", this::close);
        this.extra = extraLabel == null ? null : new MiniButton(extraLabel, () -> {
            close();
            onExtra.run();
        });
    }

    @Override
    protected void layoutContent(int cx, int cy, int cw, int ch) {
        // Each layout rewraps the message, so the lines follow the current width; before the first
        // layout the list is empty and no text is drawn.
        this.lines = font().m_92923_(Component.m_237113_(message), cw);
        int by = cy + ch - 16;
        yes.setBounds(cx + cw - 70, by, 70, 16);
        // Cancel ends 4 pixels left of the 70-wide confirm button, and both sit on the last 16
        // pixels of the content area.
        no.setBounds(cx + cw - 142, by, 68, 16);
        if (extra != null) extra.setBounds(cx, by, 80, 16);
    }

    @Override
    protected void renderContent(PoseStack p, int mx, int my, float pt) {
        int yy = y + 24;
        for (FormattedCharSequence l : lines) {
            Gfx.text(font(), l, x + 6, yy, Theme.TEXT);
            yy += 10;
        }
        yes.render(p, mx, my, pt);
        no.render(p, mx, my, pt);
        if (extra != null) extra.render(p, mx, my, pt);
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Short-circuiting lets at most one button handle a click.
        return yes.mouseClicked(mx, my, button) || no.mouseClicked(mx, my, button)
                || (extra != null && extra.mouseClicked(mx, my, button));
    }

    @Override
    protected void onEnter() {
        // Clicking just inside the confirm button goes through MiniButton.mouseClicked, so Enter
        // plays the same sound and runs the same close-then-callback path.
        yes.mouseClicked(yes.x + 1, yes.y + 1, 0);
    }
}
