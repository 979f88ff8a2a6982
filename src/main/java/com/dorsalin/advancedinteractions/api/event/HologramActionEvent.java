/*
 * Carries a named hologram action taken by a server player, with string parameters, to the
 * listeners that HologramEvents.fireAction reaches.
 */
package com.dorsalin.advancedinteractions.api.event;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class HologramActionEvent {
    private final ServerPlayer player;
    private final UUID hologramId;
    private final String name;
    private final Map<String, String> params;

    public HologramActionEvent(ServerPlayer player, UUID hologramId, String name, Map<String, String> params) {
        this.player = player;
        this.hologramId = hologramId;
        this.name = name;
        // Null becomes an empty immutable map; otherwise getParams gives a read-only view, so
        // later changes to the caller's map still show through.
        this.params = params == null ? Map.of() : Collections.unmodifiableMap(params);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public UUID getHologramId() {
        return hologramId;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
