// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.LevelResource: plain replacement of the members this mod calls.
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public class LevelResource {
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId(): the path relative to the world folder */
    public String getId() {
        return id;
    }
}
