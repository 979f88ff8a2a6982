// Stand-in for Fabric Loader net.fabricmc.loader.api.metadata.ModMetadata: plain replacement of the members this mod calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod's fabric.mod.json says about it. */
public interface ModMetadata {
    /** The display name (the id when the metadata has none). */
    String getName();

    /** The version. */
    Version getVersion();
}
