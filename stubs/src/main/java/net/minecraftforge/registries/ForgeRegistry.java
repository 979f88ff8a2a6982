// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistry: plain replacement of the members this mod calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A registry kept in a map, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    /** new ForgeRegistry(name) */
    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    /** register(id, value): each id once */
    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (value == null) throw new IllegalArgumentException("Null value for " + id + " in " + name);
        if (values.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + name);
        }
    }

    /** getValue(id): the value, or null */
    @Override
    public synchronized V getValue(ResourceLocation id) {
        return values.get(id);
    }
}
