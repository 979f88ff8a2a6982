// Stand-in for Minecraft 1.20.1 net.minecraft.core.Registry: plain replacement of the members this mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A name-to-object registry (items, blocks, sounds, ...). The only implementation is {@link MappedRegistry}. */
public interface Registry<T> {
    /** get(id): the entry, the registry's default entry if it has one, or null */
    T m_7745_(ResourceLocation id);

    /** containsKey(id) */
    boolean m_7804_(ResourceLocation id);

    /** getKey(value): the entry's id, the default id if it has one, or null */
    ResourceLocation m_7981_(T value);

    /** entrySet(): every entry with its key, in registration order */
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();

    /** keySet(): every id, in registration order */
    Set<ResourceLocation> m_6566_();

    /**
     * host-side: registers {@code value} under {@code id} and returns it (the game's Registry.register).
     * Classes that own constants (Items, Blocks, SoundEvents, ...) call this from their static initialiser.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    /** host-side: registers {@code value} under {@code id} and returns its holder (the game's registerForHolder) */
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        MappedRegistry<T> mapped = (MappedRegistry<T>) registry;
        mapped.add(id, value);
        return new Holder.Reference<>(ResourceKey.m_135785_(mapped.key(), id), value);
    }
}
