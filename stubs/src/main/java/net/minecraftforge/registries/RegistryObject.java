// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegistryObject: plain replacement of the members this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A handle to a registry entry that is filled in when the registry is. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final IForgeRegistry<?> registry;

    RegistryObject(ResourceLocation id, IForgeRegistry<?> registry) {
        this.id = id;
        this.registry = registry;
    }

    /** get(): the registered value; fails before registration */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object v = registry.getValue(id);
        if (v == null) throw new NullPointerException("Registry Object not present: " + id);
        return (T) v;
    }
}
