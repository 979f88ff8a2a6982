// Stand-in for Fabric Loader net.fabricmc.loader.api.Version: plain replacement of the members this mod calls.
package net.fabricmc.loader.api;

/** A mod's version. */
public interface Version {
    /** The version as written in the mod's metadata. */
    String getFriendlyString();
}
