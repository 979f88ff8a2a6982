// Stand-in for Minecraft 1.20.1 net.minecraft.util.FormattedCharSequence: plain replacement of the members this mod calls.
package net.minecraft.util;

/**
 * One line of styled text as laid out for drawing (what {@code Font.split} returns). The game walks it
 * character by character with a sink; here it carries its characters as text, styles as {@code §} codes.
 */
public interface FormattedCharSequence {
    /** host-side: the line's characters, styles written as legacy {@code §} codes */
    String text();

    /** host-side: a sequence over the given text (the game's forward(text, style)) */
    static FormattedCharSequence of(String text) {
        String t = text == null ? "" : text;
        return () -> t;
    }
}
