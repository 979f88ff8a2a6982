// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Score: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

/** One score: an owner's value in an objective. */
public class Score {
    private final String owner;
    private int count;

    /** new Score(owner) (use Scoreboard.getOrCreatePlayerScore) */
    public Score(String owner) {
        this.owner = owner;
    }

    /** getOwner(): the scoreboard name (a player's name) */
    public String m_83405_() {
        return owner;
    }

    /** getScore() */
    public int m_83400_() {
        return count;
    }

    /** setScore(value) */
    public void setScore(int value) {
        this.count = value;
    }
}
