// Stand-in for Forge 1.20.1 net.minecraftforge.api.distmarker.Dist: plain replacement of the members this mod calls.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    /** isClient() */
    public boolean isClient() {
        return this == CLIENT;
    }
}
