/*
 * Fills in hologram placeholders from the hologram carried in the placeholder context. Identity
 * and position keys read straight from that hologram object and are marked client-side. The page
 * keys need a ServerPlayer viewer: they look up the stored definition by id and count only the
 * pages that viewer can open. The menu key asks HoloMenuState for the viewer's open menu. A
 * missing context, hologram, viewer or value resolves to "".
 */
package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public final class HoloPlaceholderProvider implements Placeholders.PlaceholderProvider {

    /** Keys available from the hologram snapshot alone — safe client-side, no server needed. */
    private static final Set<String> CLIENT_KEYS = Set.of("id", "alias", "x", "y", "z", "dim");

    @Override
    public boolean isClientSide(String key) {
        // The key is checked exactly as given; it is not lower-cased the way resolve lower-cases
        // it.
        return CLIENT_KEYS.contains(key);
    }

    @Override
    public Map<String, String> keys() {
        return KEYS;
    }

    /**
     * Filled once in the static block below, before any call to keys(); the order of the puts is
     * the order in which the keys are listed.
     */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("id", "Hologram UUID");
        KEYS.put("alias", "Hologram name");
        KEYS.put("x", "Position X (also y, z)");
        KEYS.put("dim", "Dimension id");
        KEYS.put("page", "Viewer's current page number, counting only pages they can open");
        KEYS.put("pages", "Number of pages this viewer can open (\"Page {holo.page}/{holo.pages}\")");
        KEYS.put("page.title", "Title of the viewer's current page");
        KEYS.put("menu", "Name of the menu the viewer has open, empty if none");
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null) return "";
        HologramDef h = ctx.holo();
        if (h == null) return "";
        key = key == null ? "" : key.toLowerCase();
        return switch (key) {
            case "id" -> h.id == null ? "" : h.id.toString();
            case "alias" -> h.alias == null ? "" : h.alias;
            case "x" -> Double.toString(h.x);
            case "y" -> Double.toString(h.y);
            case "z" -> Double.toString(h.z);
            // Returns the dimension key's identifier written as a string.
            case "dim" -> h.dim == null ? "" : h.dim.m_135782_().toString();
            case "page", "pages", "page.title" -> page(key, h, ctx);
            // A null menu name becomes "", and so does any viewer that is not a ServerPlayer.
            case "menu" -> ctx.viewer() instanceof ServerPlayer player ? nz(HoloMenuState.get(player, h)) : "";
            default -> "";
        };
    }

    /** Server-side only: the viewer's page, counting only pages they can open. */
    private static String page(String key, HologramDef snap, Placeholders.PHContext ctx) {
        if (!(ctx.viewer() instanceof ServerPlayer player) || snap.id == null) return "";
        // Uses the stored definition found by id on the server and falls back to the context's
        // copy when none is found.
        HologramSavedData.Located loc = HologramSavedData.findAnywhere(player.m_20194_(), snap.id);
        HologramDef def = loc == null ? snap : loc.def();
        List<Integer> accessible = def.accessiblePages(player);
        // The stored page comes from HoloPageState and is passed through def.coercePageFor for
        // this player before it is looked up.
        int cur = def.coercePageFor(player, HoloPageState.get(player, def));
        return switch (key) {
            case "pages" -> Integer.toString(accessible.size());
            case "page.title" -> nz(def.pageTitle(cur));
            // The result is a 1-based position among the pages this viewer can open: with
            // accessible [0, 2, 5] and cur 2 it gives "2"; if cur is not in the list, indexOf
            // returns -1 and the result is "1".
            default -> Integer.toString(Math.max(0, accessible.indexOf(cur)) + 1);
        };
    }

    /**
     * Turns null into "".
     */
    private static String nz(String s) { return s == null ? "" : s; }
}
