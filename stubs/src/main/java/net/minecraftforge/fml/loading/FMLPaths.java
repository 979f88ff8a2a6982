// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLPaths: plain replacement of the members this mod calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game's folders, below the game (run) directory. */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** loadAbsolutePaths(gameDir) (host side): sets the run directory and makes the folders below it */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths p : values()) {
            p.absolute = gameDir.resolve(p.relative).toAbsolutePath().normalize();
            try {
                Files.createDirectories(p.absolute);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** get(): the folder (below the working directory until a host sets the run directory) */
    public Path get() {
        if (absolute == null) loadAbsolutePaths(Path.of(""));
        return absolute;
    }
}
