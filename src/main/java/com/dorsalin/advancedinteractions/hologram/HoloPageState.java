package com.dorsalin.advancedinteractions.hologram;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stan PAGINACJI per-gracz dla danego hologramu.
 *
 * Strona "aktywna" dla pary (gracz, hologram), 0-indexed.
 */
public final class HoloPageState {

    private HoloPageState() {
    }

    /** graczUUID -> holoUUID -> aktualna strona (0-indexed). */
    private static final ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, Integer>>
            STATE = new ConcurrentHashMap<>();

    /** Current page (clamped to pageCount) for player/hologram. */
    public static int get(ServerPlayer player, HologramDef def) {
        if (player == null || def == null || def.id == null) return 0;
        return clamp(def, get(player.m_20148_(), def.id));
    }

    /** Wariant po UUID (bez clampa). */
    public static int get(UUID playerId, UUID holoId) {
        if (playerId == null || holoId == null) return 0;
        ConcurrentHashMap<UUID, Integer> inner = STATE.get(playerId);
        if (inner == null) return 0;
        return inner.getOrDefault(holoId, 0);
    }

    /**
     * Set current page for player/hologram. Clamps to [0, pageCount-1].
     *
     * @return the clamped value actually stored.
     */
    public static int set(ServerPlayer player, HologramDef def, int pageIndex) {
        if (player == null || def == null || def.id == null) return 0;
        int v = clamp(def, pageIndex);
        STATE.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>())
                .put(def.id, v);
        return v;
    }

    /** Advance one page (stays on the last page). Returns the new page. */
    public static int next(ServerPlayer player, HologramDef def) {
        int cur = get(player, def);
        return set(player, def, cur + 1);
    }

    /** Go back one page (stays on page 0). Returns the new page. */
    public static int prev(ServerPlayer player, HologramDef def) {
        int cur = get(player, def);
        return set(player, def, cur - 1);
    }

    /** Usuń WSZYSTKIE per-holo wpisy tego gracza (np. po wyjściu). */
    public static void clearPlayer(UUID playerId) {
        if (playerId == null) return;
        STATE.remove(playerId);
    }

    private static int clamp(HologramDef def, int idx) {
        if (def == null) return 0;
        int max = Math.max(1, def.pageCount());
        if (idx < 0) return 0;
        if (idx >= max) return max - 1;
        return idx;
    }
}
