// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.PlayerList: plain replacement of the members this mod calls.
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The players online, and the operators with their op level (0-4). */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> ops = new ConcurrentHashMap<>();
    private final int maxPlayers = 20;

    /** new PlayerList(server) */
    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * addPlayer(player) (the game's placeNewPlayer): the player joins: gets a connection, enters its level and the
     * profile cache. The host posts the Forge login event afterwards.
     */
    public void addPlayer(ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, player);
        server.m_129927_().add(player.m_36316_());
        player.m_284548_().addFreshEntity(player);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
    }

    /** removePlayer(player) (the game's remove): the player leaves its level and the list */
    public void removePlayer(ServerPlayer player) {
        player.m_9236_().removeEntity(player);
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    /** getPlayers(): the online players, in join order */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayerCount() */
    public int m_11309_() {
        return players.size();
    }

    /** getMaxPlayers(): 20 */
    public int m_11310_() {
        return maxPlayers;
    }

    /** getPlayer(uuid): the online player, or null */
    public ServerPlayer m_11259_(UUID id) {
        return playersByUUID.get(id);
    }

    /** getPlayerByName(name): the online player with that name (any case), or null */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** setOpLevel(id, level): makes the player an operator of that level (0 takes it away) */
    public void setOpLevel(UUID id, int level) {
        if (level <= 0) ops.remove(id);
        else ops.put(id, Math.min(level, 4));
    }

    /** getOpLevel(id): the operator level, 0 for a non-operator */
    public int getOpLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }
}
