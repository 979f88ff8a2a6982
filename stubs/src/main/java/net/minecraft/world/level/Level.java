// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level: plain replacement of the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

/**
 * A world of one dimension: the blocks (air wherever nothing was set) and their block entities, the entities in it,
 * time, weather and biome. ServerLevel (server) and the client's level extend it.
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private static final ResourceKey<Registry<Biome>> BIOME_REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    /** the world border: |x| and |z| below this */
    protected static final int WORLD_BORDER = 29_999_984;

    /** isClientSide (field) */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Holder<Biome> biome =
            new Holder.Reference<>(ResourceKey.m_135785_(BIOME_REGISTRY, new ResourceLocation("plains")), new Biome());
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    /** new Level(dimension, isClientSide); the biome everywhere is plains */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    /** isClientSide() */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer(): null for a plain level; ServerLevel returns its server */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getScoreboard() */
    public Scoreboard m_6188_() {
        return scoreboard;
    }

    /** getMinBuildHeight(): -64 in the overworld, 0 elsewhere */
    public int m_141937_() {
        return dimension == f_46428_ ? -64 : 0;
    }

    /** getMaxBuildHeight(): 320 in the overworld, 256 elsewhere (exclusive) */
    public int m_151558_() {
        return dimension == f_46428_ ? 320 : 256;
    }

    /** isLoaded(pos): inside the build height and the world border (the stand-in keeps every chunk loaded) */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && Math.abs(pos.m_123341_()) < WORLD_BORDER && Math.abs(pos.m_123343_()) < WORLD_BORDER;
    }

    /** mayInteract(player, pos): true for a plain level; ServerLevel checks the world border */
    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    /** getBlockState(pos): air where nothing was set */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.m_49966_();
    }

    /**
     * setBlock(pos, state, flags): sets the block; a different block replaces the block entity by the one the new
     * block makes. False outside the loaded area or when the state is already there.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            BlockEntity be = state.m_60734_().newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).setBlockState(state);
        }
        return true;
    }

    /** getBlockEntity(pos): the block entity there, or null */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** getBestNeighborSignal(pos): the strongest redstone power (0-15) any of the six neighbours gives pos */
    public int m_277086_(BlockPos pos) {
        int best = 0;
        int[][] sides = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] d : sides) {
            BlockState st = m_8055_(pos.m_7918_(d[0], d[1], d[2]));
            best = Math.max(best, st.m_60734_().getSignal(st));
        }
        return best;
    }

    /** getBiome(pos): the level's biome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biome;
    }

    /** getGameTime(): ticks since the world was made */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime(): the time of day in ticks (0 sunrise, 6000 noon, 13000 night; grows past 24000 with the days) */
    public long m_46468_() {
        return dayTime;
    }

    /** isThundering(): raining and thundering */
    public boolean m_46470_() {
        return raining && thundering;
    }

    /** isRaining() */
    public boolean m_46471_() {
        return raining;
    }

    /** host-side: setWeather(raining, thundering) (the /weather command); thunder needs rain, as in the game */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** tickTime(): one tick of game time and day time */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    /** addFreshEntity(entity): puts the entity into this level (taking it out of the one it was in) */
    public boolean addFreshEntity(Entity entity) {
        Level from = entity.m_9236_();
        if (from != null && from != this) from.removeEntity(entity);
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** removeEntity(entity) */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** getEntities(): every entity in this level (a snapshot) */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** players(): the players in this level */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }
}
