// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

/** A scoreboard team. */
public class PlayerTeam extends Team {
    private final String name;

    /** new PlayerTeam(name) */
    public PlayerTeam(String name) {
        this.name = name;
    }

    /** getName() */
    @Override
    public String m_5758_() {
        return name;
    }
}
