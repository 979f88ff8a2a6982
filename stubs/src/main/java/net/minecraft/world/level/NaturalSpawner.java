// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.NaturalSpawner: plain replacement of the members this mod calls.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;

/** Natural mob spawning; the stand-in spawns nothing, it only counts as the game does before spawning. */
public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /**
     * createState(level): counts the level's mobs per category, and the chunks within 8 chunks of a player
     * (the spawnable chunks), as the game does every tick before spawning.
     */
    public static SpawnState createState(Level level) {
        Object2IntOpenHashMap<MobCategory> counts = new Object2IntOpenHashMap<>();
        Set<Long> chunks = new HashSet<>();
        for (Entity e : level.getEntities()) {
            if (e instanceof Mob mob) counts.addTo(mob.m_6095_().m_20674_(), 1);
            if (e instanceof Player p && !p.m_5833_()) {
                int cx = p.m_146903_() >> 4, cz = p.m_146907_() >> 4;
                for (int dx = -8; dx <= 8; dx++) {
                    for (int dz = -8; dz <= 8; dz++) chunks.add(((long) (cx + dx) << 32) ^ ((cz + dz) & 0xFFFFFFFFL));
                }
            }
        }
        return new SpawnState(chunks.size(), counts);
    }

    /** NaturalSpawner.SpawnState: the counts of one spawning pass */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Object2IntMap<MobCategory> mobCategoryCounts;

        SpawnState(int spawnableChunkCount, Object2IntMap<MobCategory> mobCategoryCounts) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.mobCategoryCounts = mobCategoryCounts;
        }

        /** getSpawnableChunkCount() */
        public int m_47126_() {
            return spawnableChunkCount;
        }

        /** getMobCategoryCounts(): mobs per category (0 for a category without any) */
        public Object2IntMap<MobCategory> m_47148_() {
            return mobCategoryCounts;
        }
    }
}
