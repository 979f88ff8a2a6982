// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModContainer: plain replacement of the members this mod calls.
package net.minecraftforge.fml;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

/** One loaded mod: its info, its mod event bus and the configs it registered. */
public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    /** new ModContainer(info) (host side); makes the mod's own event bus */
    public ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
        this.eventBus = new EventBus(modInfo.getModId());
    }

    /** getModId() */
    public String getModId() {
        return modInfo.getModId();
    }

    /** getModInfo() */
    public IModInfo getModInfo() {
        return modInfo;
    }

    /** getEventBus(): the mod event bus (FMLJavaModContainer.getEventBus) */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** addConfig(config): records a config the mod registered, one per type */
    public void addConfig(ModConfig config) {
        if (configs.putIfAbsent(config.getType(), config) != null) {
            throw new IllegalStateException(getModId() + " registered a second " + config.getType() + " config");
        }
    }

    /** getConfig(type) (host side): the config of that type the mod registered */
    public Optional<ModConfig> getConfig(ModConfig.Type type) {
        return Optional.ofNullable(configs.get(type));
    }

    /**
     * constructMod(modClass) (host side, as FMLJavaModContainer does): checks the class's @Mod id, makes this
     * the active container and calls the class's no-argument constructor.
     */
    public Object constructMod(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(getModId())) {
            throw new IllegalArgumentException(modClass.getName() + " is not annotated @Mod(\"" + getModId() + "\")");
        }
        ModLoadingContext ctx = ModLoadingContext.get();
        ModContainer previous = ctx.getActiveContainer();
        ctx.setActiveContainer(this);
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException("Failed to construct mod " + getModId(), cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to construct mod " + getModId(), e);
        } finally {
            ctx.setActiveContainer(previous);
        }
    }
}
