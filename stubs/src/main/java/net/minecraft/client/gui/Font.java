// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Font: plain replacement of the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A fixed-width font: every character is 6 px wide, a {@code §} formatting code (the {@code §} and the
 * character after it) is 0 px, a line is 9 px high. Text is drawn by recording it in the {@link DrawLog}.
 */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;
    /** the int field the mod reads as the text height (unverified name; declared equal to lineHeight) */
    public final int f_92715_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else w += CHAR_WIDTH;
        }
        return w;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.toLegacyString());
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** plainSubstrByWidth(text, maxWidth): the longest start of the text that fits in maxWidth */
    public String m_92834_(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '§') {
                i = Math.min(text.length(), i + 2);
                continue;
            }
            if (w + CHAR_WIDTH > maxWidth) break;
            w += CHAR_WIDTH;
            i++;
        }
        return text.substring(0, i);
    }

    /**
     * split(text, maxWidth): word-wraps the text into lines no wider than maxWidth (a word longer than a line is
     * cut), breaking at {@code \n} too; each line starts with the formatting still active from the line before.
     */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String carry = "";
        for (String para : text.toLegacyString().split("\n", -1)) {
            int start = 0;
            while (true) {
                int w = 0;
                int i = start;
                int lastSpace = -1;
                while (i < para.length()) {
                    char c = para.charAt(i);
                    if (c == '§') {
                        i = Math.min(para.length(), i + 2);
                        continue;
                    }
                    if (w + CHAR_WIDTH > maxWidth && i > start) break;
                    if (c == ' ') lastSpace = i;
                    w += CHAR_WIDTH;
                    i++;
                }
                boolean rest = i >= para.length();
                int end = rest ? para.length() : lastSpace > start ? lastSpace : i;
                String line = carry + para.substring(start, end);
                lines.add(FormattedCharSequence.of(line));
                carry = activeCodes(line);
                if (rest) break;
                start = lastSpace > start ? lastSpace + 1 : end;
            }
        }
        return lines;
    }

    /**
     * drawInBatch(text, x, y, color, shadow, matrix, buffers, mode, background, light): records a "text3d" entry
     * with the matrix-transformed top-left corner and the colour; returns the x after the text
     */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        int w = m_92895_(text);
        Vector3f a = matrix.transformPosition(new Vector3f(x, y, 0f));
        // This stub ignores buffers, mode, background and light and draws no shadow, while the
        // game draws glyph quads into the buffers.
        DrawLog.add("text3d", strip(text), a.x, a.y, color);
        return (int) (x + w) + (shadow ? 1 : 0);
    }

    /** The text without its {@code §} codes. */
    static String strip(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** The {@code §} codes in force at the end of the text: the last colour (or reset) plus later formats. */
    private static String activeCodes(String text) {
        StringBuilder active = new StringBuilder();
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) != '§') continue;
            char c = Character.toLowerCase(text.charAt(i + 1));
            if (c == 'x' && i + 14 <= text.length()) { // §x§R§R§G§G§B§B hex colour
                active.setLength(0);
                active.append(text, i, i + 14);
                i += 13;
            } else if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || c == 'r') {
                active.setLength(0);
                if (c != 'r') active.append('§').append(c);
                i++;
            } else if (c >= 'k' && c <= 'o') {
                active.append('§').append(c);
                i++;
            } else {
                i++;
            }
        }
        return active.toString();
    }

    /** How text is layered against the world. */
    public enum DisplayMode {
        /** NORMAL: depth-tested like the world */
        NORMAL
    }
}
