// Stand-in for FTB Teams (dev.ftb.mods.ftbteams.FTBTeamsAPI): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.data.TeamBase;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The teams of FTB Teams: every player has a team of their own (named after them) until they join
 * a party team, which the host creates.
 */
public final class FTBTeamsAPI {
    private FTBTeamsAPI() {
    }

    private static final Map<UUID, TeamBase> PLAYER_TEAMS = new ConcurrentHashMap<>();
    private static final List<TeamBase> PARTIES = new CopyOnWriteArrayList<>();

    /** getPlayerTeam(player): the party the player is a member of, else the player's own team */
    public static TeamBase getPlayerTeam(ServerPlayer player) {
        UUID id = player.m_20148_();
        for (TeamBase party : PARTIES) {
            if (party.getMembers().contains(id)) return party;
        }
        return PLAYER_TEAMS.computeIfAbsent(id, k -> new TeamBase(player.m_20194_(),
                player.m_36316_().getName(), k, 0xFFFFFF));
    }

    /** host-side: creates a party team owned by {@code owner} (its first member), as /ftbteams party create does */
    public static TeamBase createParty(MinecraftServer server, String name, UUID owner, int color) {
        for (TeamBase party : PARTIES) party.getMembers().remove(owner);
        TeamBase party = new TeamBase(server, name, owner, color);
        PARTIES.add(party);
        return party;
    }
}
