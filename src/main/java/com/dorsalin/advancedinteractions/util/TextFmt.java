package com.dorsalin.advancedinteractions.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Colour and format codes in user text. Users write {@code &} codes
 * ({@code &a}, {@code &l}, ...) and {@code &#RRGGBB}; the mod stores and draws
 * them in the {@code §} form, with hex as {@code §#RRGGBB} (the panel renderer
 * reads that form).
 */
public final class TextFmt {
    private TextFmt() {}

    /** Code letters after {@code &}/{@code §}: colours, formats and reset. */
    private static final String CODES = "0123456789abcdefklmnor";

    /** RGB of the 16 chat colours, in code order 0-f. */
    private static final int[] CHAT_RGB = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    /**
     * Turns {@code &} codes into {@code §} codes and {@code &#RRGGBB} into
     * {@code §#RRGGBB}. An {@code &} not followed by a code stays as it is.
     * Null gives "".
     */
    public static String mc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&' && i + 1 < s.length()) {
                char code = Character.toLowerCase(s.charAt(i + 1));
                if (code == '#' && i + 8 <= s.length() && isHex(s, i + 2)) {
                    sb.append('§').append(s, i + 1, i + 8);
                    i += 7;
                    continue;
                }
                if (CODES.indexOf(code) >= 0) {
                    sb.append('§').append(code);
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A chat component for text with {@code &}/{@code §} codes, for chat, the
     * action bar, screen titles and HUD lines. Chat draws {@code §} colour codes
     * itself but has no code for hex, so each {@code #RRGGBB} becomes the
     * nearest of the 16 chat colours.
     */
    public static MutableComponent component(String s) {
        String t = mc(s);
        StringBuilder sb = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '§' && i + 8 <= t.length() && t.charAt(i + 1) == '#' && isHex(t, i + 2)) {
                sb.append('§').append(nearestChatColour(Integer.parseInt(t.substring(i + 2, i + 8), 16)));
                i += 7;
                continue;
            }
            sb.append(c);
        }
        return Component.m_237113_(sb.toString());
    }

    /** True if {@code s} has six hex digits starting at {@code from}. */
    public static boolean isHex(String s, int from) {
        if (s == null || from < 0 || from + 6 > s.length()) return false;
        for (int i = from; i < from + 6; i++) {
            if ("0123456789abcdefABCDEF".indexOf(s.charAt(i)) < 0) return false;
        }
        return true;
    }

    /** The code letter (0-f) of the chat colour closest to {@code rgb}. */
    private static char nearestChatColour(int rgb) {
        int best = 15;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < CHAT_RGB.length; i++) {
            int dr = ((rgb >> 16) & 0xFF) - ((CHAT_RGB[i] >> 16) & 0xFF);
            int dg = ((rgb >> 8) & 0xFF) - ((CHAT_RGB[i] >> 8) & 0xFF);
            int db = (rgb & 0xFF) - (CHAT_RGB[i] & 0xFF);
            long d = (long) dr * dr + (long) dg * dg + (long) db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return Character.forDigit(best, 16);
    }
}
