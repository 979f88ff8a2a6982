// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.DimensionDataStorage: plain replacement of the members this mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The saved data of one dimension, in its {@code data} folder: {@code <name>.dat}, gzip-compressed binary NBT of
 * the form {@code {data: {...}, DataVersion: 3465}} as the game writes it.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private static final int DATA_VERSION = 3465;

    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    /** new DimensionDataStorage(dataFolder) */
    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * computeIfAbsent(load, create, name): the data already in use, else the data read from {@code <name>.dat} by
     * {@code load}, else a new one from {@code create}.
     */
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = read(load, name);
            if (data == null) data = create.get();
            cache.put(name, data);
        }
        @SuppressWarnings("unchecked")
        T t = (T) data;
        return t;
    }

    private <T extends SavedData> T read(Function<CompoundTag, T> load, String name) {
        File file = file(name);
        if (!file.exists()) return null;
        try {
            return load.apply(NbtIo.m_128937_(file).m_128469_("data"));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    /** save(): writes every dirty data to its file and marks it clean */
    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", DATA_VERSION);
            try {
                dataFolder.mkdirs();
                NbtIo.m_128944_(root, file(name));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", name, e);
            }
        });
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
