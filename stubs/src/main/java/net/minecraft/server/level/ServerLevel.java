// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel: plain replacement of the members this mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

/** A level on the server (the overworld). Its saved data lives where the game keeps it: {@code <world>/data}. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    /** new ServerLevel(server, dimension) */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(server.m_129843_(LevelResource.f_78182_).toFile(), "data"));
    }

    /** getServer() */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getScoreboard(): the server's scoreboard */
    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    /** getDataStorage() */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getChunkSource() */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** players(): the server players in this level */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (e instanceof ServerPlayer p) players.add(p);
        }
        return players;
    }

    /** getAllEntities() */
    public Iterable<Entity> m_8583_() {
        return getEntities();
    }

    /** mayInteract(player, pos): inside the world border (a plain server has no spawn protection) */
    @Override
    public boolean m_7966_(Player player, BlockPos pos) {
        return Math.abs(pos.m_123341_()) < WORLD_BORDER && Math.abs(pos.m_123343_()) < WORLD_BORDER;
    }

    /**
     * sendParticles(viewer, particle, force, x, y, z, count, dx, dy, dz, speed): 1 if the viewer is in this level and
     * within 32 blocks (512 with force) so the game would send the particles to it, else 0. Nothing is drawn.
     */
    public <T extends ParticleOptions> int m_8624_(ServerPlayer viewer, T particle, boolean force, double x, double y,
                                                  double z, int count, double dx, double dy, double dz, double speed) {
        if (viewer.m_9236_() != this) return 0;
        double range = force ? 512.0 : 32.0;
        return viewer.m_20275_(x, y, z) < range * range ? 1 : 0;
    }

    /** tick(): advances time, ticks every entity, then runs the spawning pass */
    public void tick() {
        tickTime();
        for (Entity e : getEntities()) e.tick();
        chunkSource.tick();
    }

    /** save(): writes the level's dirty saved data */
    public void save() {
        dataStorage.save();
    }
}
