// Stand-in for Minecraft 1.20.1 net.minecraft.server.ServerScoreboard: plain replacement of the members this mod calls.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/** The server's scoreboard (the stand-in neither syncs it to clients nor saves it). */
public class ServerScoreboard extends Scoreboard {
    /** new ServerScoreboard(server) */
    public ServerScoreboard(MinecraftServer server) {
    }
}
