/*
 * Builds one configuration spec in a static initializer and exposes each setting as a public
 * static handle, grouped into the interaction, performance, log, playerEditor and filter sections.
 * Callers read values through the typed accessors or the generic get(), which return the stored
 * value or a hardcoded fallback if reading throws. blockedWord runs text against the configured
 * blocked-word list and returns the first match.
 */
package com.dorsalin.advancedinteractions.config;

import com.dorsalin.advancedinteractions.editor.PlayerContent;

import java.util.List;
import java.util.Locale;

/** Server-side config values. */
public final class AIConfig {

    /**
     * Assigned only after every section has been defined and closed, so it describes all the
     * values below.
     */
    public static final ConfigSpec SPEC;

    // interaction
    public static final ConfigSpec.DoubleValue CLICK_REACH;
    public static final ConfigSpec.DoubleValue CLICK_REACH_MAX;
    /**
     * Stored in the file under the key clickDebounceTicks, not a name matching this field.
     */
    public static final ConfigSpec.IntValue TRADE_COOLDOWN_TICKS;
    // performance
    public static final ConfigSpec.DoubleValue MAX_VIEW_DISTANCE;
    /**
     * Entries are meant as namespace=seconds pairs, but the validator only checks that each entry
     * is a String, so the format is not enforced here.
     */
    public static final ConfigSpec.ConfigValue<List<? extends String>> PLACEHOLDER_RATES;
    public static final ConfigSpec.BooleanValue PAUSE_WITHOUT_VIEWERS;
    // log
    public static final ConfigSpec.BooleanValue LOG_ENABLED;
    public static final ConfigSpec.IntValue LOG_RETENTION_DAYS;

    // player editor
    public static final ConfigSpec.BooleanValue PLAYER_EDITING;
    public static final ConfigSpec.IntValue PLAYER_MAX_HOLOGRAMS;
    public static final ConfigSpec.IntValue PLAYER_MAX_ELEMENTS;
    public static final ConfigSpec.IntValue PLAYER_MAX_COLS;
    public static final ConfigSpec.IntValue PLAYER_MAX_ROWS;
    public static final ConfigSpec.DoubleValue PLAYER_MAX_SCALE;
    public static final ConfigSpec.DoubleValue PLAYER_MAX_LINK_DISTANCE;
    public static final ConfigSpec.IntValue PLAYER_MAX_TEXT;
    public static final ConfigSpec.IntValue PLAYER_EDIT_COOLDOWN;
    public static final ConfigSpec.ConfigValue<List<? extends String>> PLAYER_TEMPLATES;
    public static final ConfigSpec.ConfigValue<List<? extends String>> PLAYER_PLACEHOLDERS;
    public static final ConfigSpec.DoubleValue PLAYER_MAX_ELEMENT_SCALE;

    // filter
    public static final ConfigSpec.ConfigValue<List<? extends String>> FILTER_WORDS;

    static {
        // Each push is closed by a matching pop before the next section starts; a missing pop
        // would nest the following values inside the previous section.
        ConfigSpec.Builder b = new ConfigSpec.Builder();
        b.push("interaction");
        CLICK_REACH = b.comment("Default distance (blocks) players can click hologram elements from.")
                .defineInRange("clickReach", 6.0, 1.0, 64.0);
        CLICK_REACH_MAX = b.comment("Largest click distance a hologram may set.")
                .defineInRange("clickReachMax", 16.0, 1.0, 128.0);
        TRADE_COOLDOWN_TICKS = b.comment("Minimum ticks between two clicks on the same element by one player "
                        + "(stops double purchases from lag).")
                .defineInRange("clickDebounceTicks", 4, 0, 200);
        b.pop();

        b.push("performance");
        MAX_VIEW_DISTANCE = b.comment("Server-wide cap on hologram view distance (blocks).")
                .defineInRange("maxViewDistance", 128.0, 8.0, 512.0);
        PLACEHOLDER_RATES = b.comment(
                        "Minimum seconds between refreshes per placeholder namespace, e.g. \"top=30\", \"server=2\".")
                .defineList("placeholderRates", List.of("top=10", "ftbquests=5", "container=1", "furnace=1"),
                        o -> o instanceof String);
        PAUSE_WITHOUT_VIEWERS = b.comment(
                        "Skip chart sampling and proximity checks for holograms with nobody nearby.")
                .define("pauseWithoutViewers", true);
        b.pop();

        b.push("log");
        LOG_ENABLED = b.comment(
                        "Record clicks with actions, purchases/sales (events) and staff editor actions.")
                .define("enabled", true);
        LOG_RETENTION_DAYS = b.comment("Days to keep action log entries.")
                .defineInRange("retentionDays", 30, 1, 3650);
        b.pop();

        b.push("playerEditor");
        PLAYER_EDITING = b.comment("Let players edit holograms they own (shops, their property).")
                .define("enabled", true);
        PLAYER_MAX_HOLOGRAMS = b.comment("Most holograms one player may own.")
                .defineInRange("maxHologramsPerOwner", 3, 0, 1000);
        PLAYER_MAX_ELEMENTS = b.comment("Most elements in a player-owned hologram.")
                .defineInRange("maxElements", 40, 1, 1000);
        // The column, row and scale limits are defined without comment strings, unlike the values
        // around them.
        PLAYER_MAX_COLS = b.defineInRange("maxColumns", 20, 4, 256);
        PLAYER_MAX_ROWS = b.defineInRange("maxRows", 16, 2, 256);
        PLAYER_MAX_SCALE = b.defineInRange("maxScale", 1.5, 0.1, 16.0);
        PLAYER_MAX_LINK_DISTANCE = b
                .comment("Furthest a player hologram may be from the block it's linked to (blocks).")
                .defineInRange("maxDistanceFromLink", 6.0, 1.0, 64.0);
        PLAYER_MAX_TEXT = b.comment("Longest text in a player-edited element.")
                .defineInRange("maxTextLength", 120, 8, 2048);
        PLAYER_EDIT_COOLDOWN = b.comment("Seconds between saves for players.")
                .defineInRange("editCooldownSeconds", 3, 0, 3600);
        // The default is an empty list, so players have no templates to start from until one is
        // configured.
        PLAYER_TEMPLATES = b.comment(
                        "Templates players may start from (/myholo create <name> <template>) and apply in the editor.")
                .defineList("templates", List.of(), o -> o instanceof String);
        // The default namespaces come from PlayerContent.DEFAULT_NAMESPACES, so that list and this
        // config default stay the same.
        PLAYER_PLACEHOLDERS = b.comment(
                        "Placeholder namespaces players may add to their holograms ({link.*}, {input.*}, ...).",
                        "Others (econ, player, server, ...) can't be added by players and are cut out of "
                        + "templates they apply.",
                        "Anything staff or a mod already put on the hologram stays.")
                .defineList("placeholders", PlayerContent.DEFAULT_NAMESPACES, o -> o instanceof String);
        PLAYER_MAX_ELEMENT_SCALE = b.comment("Largest scale of a single element on a player hologram.")
                .defineInRange("maxElementScale", 3.0, 0.5, 16.0);
        b.pop();

        b.push("filter");
        FILTER_WORDS = b.comment(
                        "Words blocked in player-edited text and text input fields (case-insensitive).")
                .defineList("blockedWords", List.of(), o -> o instanceof String);
        b.pop();

        // Must run after the last pop so that every defined value is part of the built spec.
        SPEC = b.build();
    }

    /**
     * Private constructor, so the class holds only static state and is never instantiated.
     */
    private AIConfig() {}

    public static double clickReach() {
        // The fallback repeats the default given to defineInRange, so a failed read behaves like
        // an unchanged config.
        try { return CLICK_REACH.get(); } catch (Exception e) { return 6.0; }
    }

    public static double clickReachMax() {
        // Fallback 16.0 matches the clickReachMax default.
        try { return CLICK_REACH_MAX.get(); } catch (Exception e) { return 16.0; }
    }

    public static double maxViewDistance() {
        // Fallback 128.0 matches the maxViewDistance default.
        try { return MAX_VIEW_DISTANCE.get(); } catch (Exception e) { return 128.0; }
    }

    /**
     * Generic version of the accessors above, where the caller supplies the fallback; blockedWord
     * uses it with an empty list, so a failed read blocks nothing.
     */
    public static <T> T get(ConfigSpec.ConfigValue<T> v, T fallback) {
        try { return v.get(); } catch (Exception e) { return fallback; }
    }

    /** First blocked word found in {@code text}, or {@code null} if it's clean. */
    public static String blockedWord(String text) {
        // Null or whitespace-only text returns null without reading the word list.
        if (text == null || text.isBlank()) return null;
        // Lowercases with Locale.ROOT so matching does not depend on the server's locale, then
        // removes each § and the character after it, so formatting codes can't split a word:
        // "B§cAd" becomes "b§cad", then "bad".
        String low = text.toLowerCase(java.util.Locale.ROOT).replaceAll("§.", "");
        for (String w : get(FILTER_WORDS, List.of())) {
            // Config entries are trimmed and lowercased the same way, and blank entries are
            // skipped, since an empty string would match any text.
            String ww = w.trim().toLowerCase(java.util.Locale.ROOT);
            // Uses substring matching, so a blocked word inside a longer word also counts; the
            // untrimmed config entry is returned.
            if (!ww.isEmpty() && low.contains(ww)) return w;
        }
        return null;
    }
}
