// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.moddiscovery.ModInfo: plain replacement of the members this mod calls.
package net.minecraftforge.fml.loading.moddiscovery;

import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** A mod's id, display name and version, as read from its mods.toml. */
public class ModInfo implements IModInfo {
    private final String modId;
    private final String displayName;
    private final ArtifactVersion version;

    /** new ModInfo(modId, displayName, version) (host side) */
    public ModInfo(String modId, String displayName, String version) {
        this.modId = modId;
        this.displayName = displayName;
        this.version = new DefaultArtifactVersion(version);
    }

    /** getModId() */
    @Override
    public String getModId() {
        return modId;
    }

    /** getDisplayName() */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    /** getVersion() */
    @Override
    public ArtifactVersion getVersion() {
        return version;
    }
}
