package com.dorsalin.advancedinteractions.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Where players (not staff) may put and link their own holograms, and whether
 * a spot lets someone edit a hologram another player owns.
 */
public final class Ownership {
    private Ownership() {}

    /**
     * Null when {@code player} may place a hologram or link a block at
     * {@code pos}, otherwise the reason for the player. The spot must be
     * inside the build height, loaded, and a place the player may use (the
     * level's own rules: spawn protection and the world border).
     */
    public static String placeProblem(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
            return "That spot is outside the world's build height.";
        }
        if (!level.m_46749_(pos)) return "That spot isn't loaded.";
        if (!level.m_7966_(player, pos)) return "That spot is protected (spawn protection or the world border).";
        return null;
    }

    /**
     * Whether {@code player} may edit holograms owned by others at {@code pos}.
     * No spot grants that by itself, so this is false; staff edit through the
     * editor permission instead.
     */
    public static boolean mayEditOthers(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return false;
    }
}
