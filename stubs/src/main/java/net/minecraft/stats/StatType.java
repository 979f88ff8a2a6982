// Stand-in for Minecraft 1.20.1 net.minecraft.stats.StatType: plain replacement of the members this mod calls.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A kind of statistic over the entries of a registry (CUSTOM: over the custom stat ids). */
public class StatType<T> {
    private final ResourceLocation name;
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    /** host-side: the stat type named {@code name} */
    public StatType(ResourceLocation name) {
        this.name = name;
    }

    /** get(value): the stat of the value (always the same instance) */
    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    /** getName(): the type's id (minecraft:custom) */
    public ResourceLocation getName() {
        return name;
    }
}
