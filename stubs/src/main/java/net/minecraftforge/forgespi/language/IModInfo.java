// Stand-in for Forge 1.20.1 net.minecraftforge.forgespi.language.IModInfo: plain replacement of the members this mod calls.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/** The mods.toml entry of one mod. */
public interface IModInfo {
    /** getModId() */
    String getModId();

    /** getDisplayName() */
    String getDisplayName();

    /** getVersion() */
    ArtifactVersion getVersion();
}
