// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayerGameMode: plain replacement of the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A server player's game mode. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    /** new ServerPlayerGameMode(player): survival */
    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** getGameModeForPlayer() */
    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /** changeGameModeForPlayer(mode): false if already in it; survival/adventure stop flying, spectators fly */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        if (mode == GameType.SPECTATOR) player.m_150110_().f_35935_ = true;
        else if (mode != GameType.CREATIVE) player.m_150110_().f_35935_ = false;
        return true;
    }
}
