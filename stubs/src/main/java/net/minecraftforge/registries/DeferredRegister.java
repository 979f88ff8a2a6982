// Stand-in for Forge 1.20.1 net.minecraftforge.registries.DeferredRegister: plain replacement of the members this mod calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries of one mod for one registry, made and registered when that registry's RegisterEvent is posted. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    /** create(registry, modid) */
    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** register(name, supplier): an entry {@code modid:name}; the supplier runs at registration */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(modid, name);
        synchronized (this) {
            if (registered) throw new IllegalStateException("Cannot add " + id + " after its registry was filled");
            if (entries.putIfAbsent(id, supplier) != null) throw new IllegalArgumentException("Duplicate entry " + id);
        }
        return new RegistryObject<>(id, registry);
    }

    /** register(bus): registers the entries when a RegisterEvent for this registry is posted on the bus */
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private synchronized void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        registered = true;
        entries.forEach((id, supplier) -> registry.register(id, supplier.get()));
    }
}
