// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerChunkCache: plain replacement of the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.NaturalSpawner;

/** A server level's chunks (the stand-in keeps all chunks loaded) and its spawning pass. */
public class ServerChunkCache {
    private final ServerLevel level;
    private NaturalSpawner.SpawnState lastSpawnState;

    /** new ServerChunkCache(level) */
    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** tick(): the spawning pass, which counts the mobs (the stand-in spawns none) */
    public void tick() {
        lastSpawnState = NaturalSpawner.createState(level);
    }

    /** getLastSpawnState(): the counts of the last tick, or null before the first tick */
    public NaturalSpawner.SpawnState m_8485_() {
        return lastSpawnState;
    }
}
