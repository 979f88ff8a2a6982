// Stand-in for Minecraft 1.20.1 net.minecraft.core.MappedRegistry: plain replacement of the members this mod calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The registry behind every {@link Registry}: ids to entries, in registration order. A registry made with a
 * default id (the game's defaulted registries: items and blocks {@code air}, entity types {@code pig}) answers
 * unknown ids with that entry, and unknown entries with that id.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();

    /** host-side: an empty registry named by {@code key}; {@code defaultId} may be null */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** host-side: this registry's own key */
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** host-side: adds an entry; an id or an object can be registered only once, as in the game */
    public synchronized void add(ResourceLocation id, T value) {
        if (id == null || value == null) throw new IllegalArgumentException("Null id or value in registry " + key);
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        byId.put(id, value);
        byValue.put(value, id);
        byKey.put(ResourceKey.m_135785_(key, id), value);
    }

    /** get(id) */
    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    /** containsKey(id) */
    @Override
    public synchronized boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** getKey(value) */
    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    /** entrySet() */
    @Override
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return Collections.unmodifiableSet(new LinkedHashMap<>(byKey).entrySet());
    }

    /** keySet() */
    @Override
    public synchronized Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(new LinkedHashMap<>(byId).keySet());
    }
}
