// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.MutableComponent: plain replacement of the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * A literal text component whose style (one colour plus text formats) and siblings can be changed.
 * Siblings inherit the style of their parent unless they set their own.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    /** withStyle(format): applies a colour, a text format, or RESET (clears the style); returns this */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            color = null;
            formats.clear();
        } else if (format.isFormat()) {
            formats.add(format);
        } else {
            color = format;
        }
        return this;
    }

    /** append(component): adds a sibling after this component's text; returns this */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** getString(): own text followed by the siblings' text */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /** host-side: the text with legacy {@code §} codes for each change of style */
    @Override
    public String toLegacyString() {
        StringBuilder out = new StringBuilder();
        render(out, null, EnumSet.noneOf(ChatFormatting.class), new String[] {""});
        return out.toString();
    }

    private void render(StringBuilder out, ChatFormatting parentColor, Set<ChatFormatting> parentFormats, String[] last) {
        ChatFormatting c = color != null ? color : parentColor;
        Set<ChatFormatting> f = EnumSet.noneOf(ChatFormatting.class);
        f.addAll(parentFormats);
        f.addAll(formats);
        if (!text.isEmpty()) {
            StringBuilder prefix = new StringBuilder(c == null ? "" : c.toString());
            for (ChatFormatting x : f) prefix.append(x);
            String p = prefix.toString();
            if (!p.equals(last[0])) {
                if (c == null && !last[0].isEmpty()) out.append(ChatFormatting.RESET);
                out.append(p);
                last[0] = p;
            }
            out.append(text);
        }
        for (Component s : siblings) {
            if (s instanceof MutableComponent m) {
                m.render(out, c, f, last);
            } else {
                String t = s.toLegacyString();
                if (!t.isEmpty()) {
                    out.append(ChatFormatting.RESET).append(t);
                    last[0] = "?"; // unknown style after foreign text: the next segment restates its own
                }
            }
        }
    }
}
