// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Objective: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

/** A scoreboard objective: a named column of scores. */
public class Objective {
    private final String name;

    /** new Objective(name) (use Scoreboard.addObjective) */
    public Objective(String name) {
        this.name = name;
    }

    /** getName() */
    public String getName() {
        return name;
    }
}
