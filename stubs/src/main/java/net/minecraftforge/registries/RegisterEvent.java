// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegisterEvent: plain replacement of the members this mod calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: the time to fill one registry; the host posts one per registry. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    /** new RegisterEvent(registry) (host side) */
    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    /** getForgeRegistry(): the registry being filled */
    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
