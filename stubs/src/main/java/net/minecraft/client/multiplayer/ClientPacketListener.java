// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientPacketListener: plain replacement of the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The client's connection to the server; keeps the player list the server announced. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** getPlayerInfo(uuid): null if that player is not online */
    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }

    /** getOnlinePlayers() */
    public Collection<PlayerInfo> m_105142_() {
        return Collections.unmodifiableCollection(players.values());
    }

    /** host-side: the server announced a player joining (the game's player-info update packet) */
    public void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new PlayerInfo(profile));
    }

    /** host-side: the server announced a player leaving */
    public void removePlayer(UUID id) {
        players.remove(id);
    }
}
