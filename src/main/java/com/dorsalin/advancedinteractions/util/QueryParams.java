package com.dorsalin.advancedinteractions.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splits the query part of an action ({@code k=v&k2=v2}). Values are chat text
 * that may hold {@code &} colour codes ({@code text=&aHi}), so the string is
 * cut only at an {@code &} that starts a new {@code key=} pair.
 */
public final class QueryParams {
    private QueryParams() {}

    /** An {@code &} followed by a key and {@code =}. */
    private static final Pattern PAIR_START = Pattern.compile("&(?=[A-Za-z0-9_.\\-]+=)");

    /**
     * The raw {@code k=v} pieces in order, not decoded; callers split each at
     * its first {@code =}. Null or blank gives an empty list.
     */
    public static List<String> split(String qs) {
        List<String> out = new ArrayList<>();
        if (qs == null || qs.isBlank()) return out;
        for (String part : PAIR_START.split(qs, -1)) out.add(part);
        return out;
    }
}
