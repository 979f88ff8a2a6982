// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** A scoreboard team and its members. */
public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    /** new PlayerTeam(name) (use Scoreboard.addPlayerTeam) */
    public PlayerTeam(String name) {
        this.name = name;
    }

    /** getName() */
    @Override
    public String m_5758_() {
        return name;
    }

    /** getPlayers(): the members' scoreboard names (live) */
    public Collection<String> getPlayers() {
        return players;
    }
}
