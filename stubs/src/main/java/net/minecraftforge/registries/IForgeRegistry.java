// Stand-in for Forge 1.20.1 net.minecraftforge.registries.IForgeRegistry: plain replacement of the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** A registry: values by id. */
public interface IForgeRegistry<V> {
    /** register(id, value): each id once */
    void register(ResourceLocation id, V value);

    /** getValue(id): the value, or null */
    V getValue(ResourceLocation id);
}
