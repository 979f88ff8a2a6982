// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Objective: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

/** A scoreboard objective: a column of scores, kept under its name by the {@link Scoreboard}. */
public class Objective {
}
