// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModLoadingContext: plain replacement of the members this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Which mod is being loaded right now, and what it registers while it is. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile ModContainer activeContainer;

    private ModLoadingContext() {
    }

    /** get() */
    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** setActiveContainer(container) (host side): the mod being constructed, or null */
    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    /** getActiveContainer(): the mod being constructed, null outside mod loading */
    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    /** registerConfig(type, spec): records a config of the active mod, file {@code <modid>-<type>.toml} */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ModContainer c = activeContainer;
        if (c == null) throw new IllegalStateException("registerConfig called while no mod is being loaded");
        c.addConfig(new ModConfig(type, spec, c));
    }
}
