// Stand-in for Minecraft 1.20.1 net.minecraft.stats.ServerStatsCounter: plain replacement of the members this mod calls.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A player's statistics, counted while the server runs (the stand-in keeps no stats file). */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> stats = new ConcurrentHashMap<>();

    /** getValue(stat): 0 if never counted */
    public int m_13015_(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    /** increment(stat, by) */
    public void increment(Stat<?> stat, int by) {
        stats.merge(stat, by, Integer::sum);
    }
}
