// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayerGameMode: plain replacement of the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A server player's game mode (survival). */
public class ServerPlayerGameMode {
    private final GameType gameModeForPlayer = GameType.SURVIVAL;

    /** getGameModeForPlayer() */
    public GameType m_9290_() {
        return gameModeForPlayer;
    }
}
