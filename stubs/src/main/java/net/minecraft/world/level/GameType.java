// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.GameType: plain replacement of the members this mod calls.
package net.minecraft.world.level;

/** The game modes. */
public enum GameType {
    /** survival */
    SURVIVAL("survival"),
    /** creative */
    CREATIVE("creative"),
    /** adventure */
    ADVENTURE("adventure"),
    /** spectator */
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    /** getName(): the lower-case name ("survival") */
    public String m_46405_() {
        return name;
    }
}
