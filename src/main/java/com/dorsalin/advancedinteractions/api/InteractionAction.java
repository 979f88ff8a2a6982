package com.dorsalin.advancedinteractions.api;

import net.minecraft.server.level.ServerPlayer;

/**
 * A programmatic button action registered in {@link ActionRegistry}.
 */
@FunctionalInterface
public interface InteractionAction {
    /**
     * Runs the action for {@code player} on the hologram {@code view}.
     * {@code params} is the raw query string ({@code k=v&k2=v2}), possibly empty or null.
     */
    void execute(ServerPlayer player, IHologramView view, String params);
}
