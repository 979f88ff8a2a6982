// Stand-in for Forge 1.20.1 net.minecraftforge.fml.config.ModConfig: plain replacement of the members this mod calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.fml.ModContainer;

/** One config a mod registered: its type, spec and file name. */
public class ModConfig {
    /** Where a config lives: SERVER per world in serverconfig/. */
    public enum Type {
        SERVER;

        /** extension(): the type's part of the file name */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    /** new ModConfig(type, spec, container): file {@code <modid>-<type>.toml} */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.fileName = container.getModId() + "-" + type.extension() + ".toml";
    }

    /** getType() */
    public Type getType() {
        return type;
    }

    /** getSpec() */
    public IConfigSpec getSpec() {
        return spec;
    }

    /** load(dir) (host side): loads {@code dir/<fileName>} into the spec */
    public void load(Path dir) {
        spec.load(dir.resolve(fileName));
    }
}
