/*
 * On login the client sends the server a sync request; on logout it empties the hologram,
 * placeholder and panel-click client caches.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;

public class ClientLoginSync {
    public static void onLogin() {
        NetworkHandler.sendToServer(new C2S_RequestSync());
    }

    public static void onLogout() {
        HologramClientManager.clear();
        ClientPlaceholderCache.clear();
        PanelClickCache.clear();
    }
}
