// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Team: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

/** A team of scoreboard names. */
public abstract class Team {
    /** getName() */
    public abstract String m_5758_();
}
