// Stand-in for Fabric Loader net.fabricmc.loader.api.ModContainer: plain replacement of the members this mod calls.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A loaded mod. */
public interface ModContainer {
    /** Its metadata. */
    ModMetadata getMetadata();
}
