// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.config.ModConfigEvent: plain replacement of the members this mod calls.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;

/** Mod-bus event: a config was loaded or reloaded. */
public class ModConfigEvent extends Event {
    private final ModConfig config;

    /** new ModConfigEvent(config) */
    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    /** getConfig() */
    public ModConfig getConfig() {
        return config;
    }

    /** The config was loaded for the first time. */
    public static class Loading extends ModConfigEvent {
        /** new Loading(config) (host side) */
        public Loading(ModConfig config) {
            super(config);
        }
    }
}
