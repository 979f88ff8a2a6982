/*
 * Shared server lifecycle hooks for player login, player logout and level load, called through
 * ServerHooks. Login sets up trading for the joining player and pushes the global placeholders to
 * them. Logout tells each service that keeps per-player data to discard that player's entries,
 * keyed by UUID. Level load touches the hologram saved data so it is ready for the level.
 */
package com.dorsalin.advancedinteractions.events;

import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.editor.PlayerEditing;
import com.dorsalin.advancedinteractions.hologram.HoloEditState;
import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.hologram.HoloViewState;
import com.dorsalin.advancedinteractions.interaction.ActionRunner;
import com.dorsalin.advancedinteractions.interaction.InputValues;
import com.dorsalin.advancedinteractions.interaction.LinkPicker;
import com.dorsalin.advancedinteractions.interaction.Trading;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestPlaceholderRefresh;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.editor.ImagePackets;
import com.dorsalin.advancedinteractions.state.Vars;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Loader-neutral server lifecycle hooks. */
public class CommonEvents {

    public static void onPlayerLogin(ServerPlayer sp) {
        Trading.onLogin(sp);
        // Pushes the global placeholder values to the player who just joined.
        C2S_RequestSync.sendGlobalPlaceholders(sp);
    }

    /**
     * Called once per logout with the departing player, whose UUID keys the clears below.
     */
    public static void onPlayerLogout(ServerPlayer sp) {
        // Drop every per-player state held by the shared services.
        UUID id = sp.m_20148_();
        HoloPageState.clearPlayer(id);
        ActionRunner.clearPlayer(id);
        WidgetRules.clearPlayer(id);
        InputValues.clearPlayer(id);
        Vars.clearTemp(id);
        Trading.clearPlayer(id);
        PlayerEditing.clearPlayer(id);
        LinkPicker.clearPlayer(id);
        // HoloViewState is the one service here cleared with the player object instead of the
        // UUID.
        HoloViewState.clearPlayer(sp);
        HoloMenuState.clearPlayer(id);
        HoloEditState.clearPlayer(id);
        C2S_RequestPlaceholderRefresh.clearPlayerCache(id);
        EditorService.clearPlayer(id);
        ImagePackets.clearPlayer(id);
    }

    public static void onLevelLoad(ServerLevel sl) {
        // First access loads or creates the hologram save data.
        HologramSavedData.get(sl);
    }
}
