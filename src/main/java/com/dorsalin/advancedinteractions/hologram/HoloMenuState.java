package com.dorsalin.advancedinteractions.hologram;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stan MENU hologramu per-gracz.
 *
 * Pamięta, którego menu używa dany gracz dla DANEGO hologramu, więc różni gracze
 * mogą mieć otwarte różne menu na tym samym hologramie. {@code "main"} nie ma
 * wpisu (to base). Ten sam kształt co {@link HoloPageState}.
 */
public final class HoloMenuState {

    private HoloMenuState() {
    }

    /** graczUUID -> holoUUID -> menu（brak/"main" = base, nie ma wpisu）. */
    private static final ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, String>>
            STATE = new ConcurrentHashMap<>();

    /** Aktualny menu dla gracza/hologramu. Zwraca {@code "main"} gdy nie ustawione. */
    public static String get(ServerPlayer player, HologramDef def) {
        if (player == null || def == null || def.id == null) return "main";
        ConcurrentHashMap<UUID, String> inner = STATE.get(player.m_20148_());
        if (inner == null) return "main";
        String m = inner.get(def.id);
        if (m == null) return "main";
        // Walidacja: jak menu zniknęło z defa - zwróć "main" (wpis zostaje).
        if (def.widgetsForMenu(m) == null) return "main";
        return m;
    }

    /**
     * Ustawia menu dla gracza. {@code null}, puste, {@code "main"} albo nieznana
     * nazwa czyszczą wpis (== main).
     */
    public static void set(ServerPlayer player, HologramDef def, String menu) {
        if (player == null || def == null || def.id == null) return;
        String m = (menu == null) ? "" : menu.toLowerCase(java.util.Locale.ROOT).trim();
        if (m.isEmpty() || m.equals("main") || def.widgetsForMenu(m) == null) {
            clear(player, def);
            return;
        }
        STATE.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>())
                .put(def.id, m);
    }

    /** Reset do base (main) - usuwa wpis gracza/hologramu. */
    public static void clear(ServerPlayer player, HologramDef def) {
        if (player == null || def == null || def.id == null) return;
        ConcurrentHashMap<UUID, String> inner = STATE.get(player.m_20148_());
        if (inner != null) inner.remove(def.id);
    }

    /** Usuń WSZYSTKIE per-holo wpisy menu tego gracza (np. po wyjściu). */
    public static void clearPlayer(UUID playerId) {
        if (playerId == null) return;
        STATE.remove(playerId);
    }
}
