// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModList: plain replacement of the members this mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

/** The list of loaded mods. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    /** get() */
    public static ModList get() {
        return INSTANCE;
    }

    /** addMod(container) (host side): adds a loaded mod */
    public synchronized void addMod(ModContainer container) {
        if (mods.putIfAbsent(container.getModId(), container) != null) {
            throw new IllegalStateException("Duplicate mod id " + container.getModId());
        }
    }

    /** isLoaded(modId) */
    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** getMods(): the info of every loaded mod */
    public synchronized List<IModInfo> getMods() {
        List<IModInfo> out = new ArrayList<>();
        for (ModContainer c : mods.values()) out.add(c.getModInfo());
        return out;
    }

    /** getModContainerById(modId) */
    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
