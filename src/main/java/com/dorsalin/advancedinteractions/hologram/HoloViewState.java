package com.dorsalin.advancedinteractions.hologram;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player PREVIEW override widoku hologramu (SERWEROWE).
 *
 * Trzyma tymczasowy widok podglądu gracza, klucz graczUUID → holoUUID → widok.
 */
public final class HoloViewState {

    private HoloViewState() {
    }

    private static final Map<UUID, Map<UUID, String>> PREVIEW = new HashMap<>();

    /** Set a preview view for this player+holo; null/blank clears it. */
    public static void setPreview(ServerPlayer player, HologramDef def, String viewId) {
        if (player == null || def == null || def.id == null) return;
        if (viewId == null || viewId.isBlank()) { clearPreview(player, def); return; }
        PREVIEW.computeIfAbsent(player.m_20148_(), k -> new HashMap<>())
                .put(def.id, viewId.toLowerCase());
    }

    /** Get the preview override for this player+holo, null if none set. */
    public static String getPreview(ServerPlayer player, HologramDef def) {
        if (player == null || def == null || def.id == null) return null;
        Map<UUID, String> m = PREVIEW.get(player.m_20148_());
        if (m == null) return null;
        return m.get(def.id);
    }

    /** Clear preview for this player+holo. */
    public static void clearPreview(ServerPlayer player, HologramDef def) {
        if (player == null || def == null || def.id == null) return;
        Map<UUID, String> m = PREVIEW.get(player.m_20148_());
        if (m == null) return;
        m.remove(def.id);
        if (m.isEmpty()) PREVIEW.remove(player.m_20148_());
    }

    /** Usuń WSZYSTKIE preview entries tego gracza (np. po wyjściu). */
    public static void clearPlayer(ServerPlayer player) {
        if (player == null) return;
        PREVIEW.remove(player.m_20148_());
    }

    /**
     * Usuń preview entries tego gracza, których holo UUID nie jest w {@code inRange}.
     * {@code inRange} null lub puste → czyści wszystkie.
     */
    public static void clearNotInRange(ServerPlayer player, java.util.Set<UUID> inRange) {
        if (player == null) return;
        Map<UUID, String> m = PREVIEW.get(player.m_20148_());
        if (m == null || m.isEmpty()) return;
        if (inRange == null || inRange.isEmpty()) { PREVIEW.remove(player.m_20148_()); return; }
        m.keySet().removeIf(id -> id != null && !inRange.contains(id));
        if (m.isEmpty()) PREVIEW.remove(player.m_20148_());
    }

    // ---- aliasy ----
    public static void set(ServerPlayer player, HologramDef def, String viewId) { setPreview(player, def, viewId); }
    public static String get(ServerPlayer player, HologramDef def) { return getPreview(player, def); }
    public static void clear(ServerPlayer player, HologramDef def) { clearPreview(player, def); }
}
