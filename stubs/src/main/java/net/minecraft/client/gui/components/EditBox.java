// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.EditBox: plain replacement of the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: editable text up to a maximum length, a cursor, a filter every new value must pass
 * and a responder told of every change. It takes typed characters and editing keys only while focused.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private int frame;

    /** new EditBox(font, x, y, width, height, message) */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength(n): cuts a longer value */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            moveCursorTo(cursorPos);
            valueChanged();
        }
    }

    /** setValue(text): taken (cut to the maximum length) only if the filter accepts it; cursor to the end */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length());
        valueChanged();
    }

    /** getValue() */
    public String m_94155_() {
        return value;
    }

    /** setFilter(predicate) */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setResponder(listener): told of every new value */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setBordered(flag) */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor(rgb) */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** moveCursorToStart() */
    public void m_94198_() {
        moveCursorTo(0);
    }

    /** insertText(text): inserts at the cursor what is allowed and fits, if the filter accepts the result */
    public void m_94164_(String text) {
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) ok.append(c);
        String s = ok.substring(0, Math.min(ok.length(), Math.max(0, maxLength - value.length())));
        if (s.isEmpty()) return;
        String next = value.substring(0, cursorPos) + s + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(cursorPos + s.length());
        valueChanged();
    }

    /** tick(): advances the caret blink */
    public void m_94120_() {
        frame++;
    }

    /** keyPressed(key, scan, mods): BACKSPACE, DELETE, LEFT, RIGHT, HOME, END while focused */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (key) {
            case 259 -> delete(-1); // BACKSPACE
            case 261 -> delete(1); // DELETE
            case 263 -> moveCursorTo(cursorPos - 1); // LEFT
            case 262 -> moveCursorTo(cursorPos + 1); // RIGHT
            case 268 -> moveCursorTo(0); // HOME
            case 269 -> moveCursorTo(value.length()); // END
            default -> {
                return false;
            }
        }
        return true;
    }

    /** charTyped(c, mods): inserts an allowed character while focused */
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || !allowed(c)) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    /** onClick(x, y): puts the cursor at the clicked character */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int rel = (int) Math.floor(mouseX) - m_252754_() - (bordered ? 4 : 0);
        String shown = value.substring(displayPos);
        moveCursorTo(displayPos + font.m_92834_(shown, rel).length());
    }

    /** renderWidget: border and background (when bordered), the visible part of the text, the caret when focused */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        if (!shown.isEmpty()) g.m_280056_(font, shown, tx, ty, textColor, true);
        if (m_93696_() && frame / 6 % 2 == 0) {
            int cx = tx + font.m_92895_(value.substring(displayPos, Math.max(displayPos, cursorPos)));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 1 + font.f_92710_, 0xFFD0D0D0);
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    private int innerWidth() {
        return bordered ? f_93618_ - 8 : f_93618_;
    }

    private void delete(int dir) {
        int from = dir < 0 ? cursorPos - 1 : cursorPos;
        if (from < 0 || from >= value.length()) return;
        String next = value.substring(0, from) + value.substring(from + 1);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(from);
        valueChanged();
    }

    /** Moves the cursor and scrolls the visible part so the cursor stays in view. */
    private void moveCursorTo(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        displayPos = Math.min(displayPos, cursorPos);
        while (displayPos < cursorPos && font.m_92895_(value.substring(displayPos, cursorPos)) > innerWidth()) {
            displayPos++;
        }
    }

    private void valueChanged() {
        if (responder != null) responder.accept(value);
    }

    /** The game's allowed chat characters: no {@code §}, no control characters, no DEL. */
    private static boolean allowed(char c) {
        return c != '§' && c >= ' ' && c != 127;
    }
}
