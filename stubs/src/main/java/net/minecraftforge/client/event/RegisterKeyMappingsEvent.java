// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.RegisterKeyMappingsEvent: plain replacement of the members this mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event (client): mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    /** new RegisterKeyMappingsEvent() (host side) */
    public RegisterKeyMappingsEvent() {
    }

    /** register(mapping) */
    public void register(KeyMapping mapping) {
        if (mappings.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
        mappings.add(mapping);
    }
}
