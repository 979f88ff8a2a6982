/*
 * Bundles one buy or sell request for a shop handler: player, quantity, string parameters, and the
 * hologram element and linked block involved.
 */
package com.dorsalin.advancedinteractions.api.shop;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public record TradeRequest(
        ServerPlayer player,
        UUID hologramId,
        String elementId,
        Side side,
        int quantity,
        Map<String, String> params,
        ResourceKey<Level> linkDim,
        BlockPos linkPos) {

    public enum Side { BUY, SELL }

    public String param(String key, String def) {
        String v = params.get(key);
        // Missing and blank values both yield def; a null params map makes this throw.
        return v == null || v.isBlank() ? def : v;
    }
}
