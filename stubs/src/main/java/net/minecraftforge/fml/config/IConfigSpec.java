// Stand-in for Forge 1.20.1 net.minecraftforge.fml.config.IConfigSpec: plain replacement of the members this mod calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

/** A config layout that can be loaded from a file. */
public interface IConfigSpec {
    /**
     * load(file) (host side): reads the TOML file, writes defaults for missing entries and fixes invalid ones
     * (with comments), saves it, and makes the values readable.
     */
    void load(Path file);
}
