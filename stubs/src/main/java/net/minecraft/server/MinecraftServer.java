// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer: plain replacement of the members this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/**
 * A server a host drives by hand: a run directory (the world is {@code <run>/world}), an overworld, players,
 * scoreboard, commands and the task queue of the server thread. The host calls
 * {@link #tick} 20 times a second and {@link #saveAll} before it stops.
 */
public class MinecraftServer implements Executor {
    private final Path worldDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread = Thread.currentThread();
    private boolean runningTask;
    private int tickCount;
    private float averageTickTime;
    private String serverModName = "vanilla";

    /** host-side: a server in {@code runDirectory}, with its overworld; fills the built-in registries first */
    public MinecraftServer(Path runDirectory) {
        Bootstrap.bootStrap();
        this.worldDirectory = runDirectory.resolve("world");
        this.worldDirectory.toFile().mkdirs();
        this.profileCache = new GameProfileCache(runDirectory.resolve("usercache.json").toFile());
        this.scoreboard = new ServerScoreboard(this);
        this.playerList = new PlayerList(this);
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    /** overworld() */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel(dimension): the level, or null */
    public synchronized ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getAllLevels() */
    public synchronized Iterable<ServerLevel> m_129785_() {
        return List.copyOf(levels.values());
    }

    /** getPlayerList() */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getScoreboard() */
    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    /** getCommands() */
    public Commands m_129892_() {
        return commands;
    }

    /** getProfileCache() */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** createCommandSourceStack(): the server console: overworld, at 0 0 0, no entity, permission level 4 */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, m_129783_(), new Vec3(0, 0, 0), null, 4);
    }

    /** getProfilePermissions(profile): the player's op level, 0 for a non-operator */
    public int m_129944_(GameProfile profile) {
        return playerList.getOpLevel(profile.getId());
    }

    /** getWorldPath(resource): the path inside the world folder */
    public Path m_129843_(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    /** getMotd() */
    public String m_129916_() {
        return "A Minecraft Server";
    }

    /** getServerVersion() */
    public String m_7630_() {
        return "1.20.1";
    }

    /** getServerModName(): the name the mod loader gives the server ("vanilla" without one) */
    public String getServerModName() {
        return serverModName;
    }

    /** host-side: the mod loader names the server ("forge", "fabric") */
    public void setServerModName(String name) {
        this.serverModName = name;
    }

    /** getTickCount(): ticks since the server started */
    public int m_129921_() {
        return tickCount;
    }

    /** getAverageTickTime(): milliseconds per tick, smoothed over the recent ticks as the game does */
    public float m_129903_() {
        return averageTickTime;
    }

    /**
     * execute(task): on the server thread outside a queued task it runs at once, as in the game; otherwise it is
     * queued for the server thread ({@link #runQueued}).
     */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread && !runningTask) task.run();
        else tasks.add(task);
    }

    /** host-side: runs the queued tasks on this (the server) thread */
    public void runQueued() {
        serverThread = Thread.currentThread();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runningTask = true;
            try {
                task.run();
            } finally {
                runningTask = false;
            }
        }
    }

    /**
     * host-side: one server tick on this thread: runs the queued tasks, counts the tick, ticks every level (time,
     * entities, spawn counts), then {@code endOfTick} (where a host posts the Forge END tick event; may be null).
     */
    public void tick(Runnable endOfTick) {
        long start = System.nanoTime();
        runQueued();
        tickCount++;
        for (ServerLevel level : m_129785_()) level.tick();
        if (endOfTick != null) endOfTick.run();
        averageTickTime = averageTickTime * 0.8f + (System.nanoTime() - start) / 1_000_000f * 0.2f;
    }

    /** host-side: writes the dirty saved data of every level and the profile cache */
    public void saveAll() {
        for (ServerLevel level : m_129785_()) level.save();
        profileCache.save();
    }
}
