/*
 * Shows a Yes/No prompt tied to a server-issued token and sends at most one answer per screen. The
 * answered flag lets the first of a button press or a call to m_7379_ send the packet; any later
 * path only closes. m_7856_ wraps the text and places the buttons, and m_88315_ draws the title
 * and wrapped lines centred above them, using the same line count.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.network.ConfirmPackets;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.util.TextFmt;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Popup that shows a server-provided question with Yes/No buttons.
 * Answering (button or Esc) sends one ConfirmPackets.Answer back with the token.
 */
public class ConfirmClickScreen extends Screen {
    /**
     * Echoed unchanged in the Answer packet so the server can match the reply to its question.
     */
    private final int token;
    private final Component text;
    /**
     * Empty until m_7856_ runs; both the button row and the text block are offset from the
     * vertical centre by five pixels per line, so they stay balanced around it.
     */
    private List<FormattedCharSequence> lines = List.of();
    private boolean answered;

    private ConfirmClickScreen(int token, String title, String text) {
        super(TextFmt.component(title == null || title.isBlank() ? "Are you sure?" : title));
        this.token = token;
        // Literal backslash-n sequences in the server string become real newlines before
        // formatting.
        this.text = TextFmt.component(text == null ? "" : text.replace("\\n", "\n"));
    }

    public static void open(int token, String title, String text) {
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91074_ is null no screen opens and nothing is sent for this token.
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new ConfirmClickScreen(token, title, text));
    }

    @Override
    protected void m_7856_() {
        // Wrap width is at most 300 and narrower on small screens: for a width of 200 it is 160.
        this.lines = this.f_96547_.m_92923_(this.text, Math.min(300, this.f_96543_ - 40));
        // With 3 lines on a height of 240, the buttons sit at y = 120 + 15 + 10 = 145, while
        // m_88315_ starts the title at 120 - 15 - 20 = 85.
        int y = this.f_96544_ / 2 + this.lines.size() * 5 + 10;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> answer(true))
                .m_252987_(this.f_96543_ / 2 - 104, y, 100, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> answer(false))
                .m_252987_(this.f_96543_ / 2 + 4, y, 100, 20).m_253136_());
    }

    private void answer(boolean yes) {
        if (!this.answered) {
            // Set before sending so that the following m_7379_ call sees it and does not send a
            // second, false answer.
            this.answered = true;
            NetworkHandler.sendToServer(new ConfirmPackets.Answer(this.token, yes));
        }
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        // Escape or any close path counts as "No", so the token is always answered.
        if (!this.answered) {
            this.answered = true;
            NetworkHandler.sendToServer(new ConfirmPackets.Answer(this.token, false));
        }
        super.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        Gfx.begin(g);
        this.m_280273_(g);
        int top = this.f_96544_ / 2 - this.lines.size() * 5 - 20;
        Gfx.centered(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top, 0xFFFFFF);
        for (int i = 0; i < this.lines.size(); i++) {
            Gfx.textShadow(this.f_96547_, this.lines.get(i),
                    (this.f_96543_ - this.f_96547_.m_92724_(this.lines.get(i))) / 2f, top + 16 + i * 10, 0xFFFFFF);
        }
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
