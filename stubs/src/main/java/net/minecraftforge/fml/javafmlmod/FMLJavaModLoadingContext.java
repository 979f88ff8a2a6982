// Stand-in for Forge 1.20.1 net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: plain replacement of the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

/** The loading context of the Java mod being constructed. */
public class FMLJavaModLoadingContext {
    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /** get(): the context of the mod being constructed (ModLoadingContext's active container) */
    public static FMLJavaModLoadingContext get() {
        ModContainer c = ModLoadingContext.get().getActiveContainer();
        if (c == null) throw new IllegalStateException("No mod is being constructed");
        return new FMLJavaModLoadingContext(c);
    }

    /** getModEventBus(): that mod's event bus */
    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
