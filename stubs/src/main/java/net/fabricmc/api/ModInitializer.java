// Stand-in for Fabric Loader net.fabricmc.api.ModInitializer: plain replacement of the members this mod calls.
package net.fabricmc.api;

/** A mod's "main" entrypoint: the loader calls it once, on both sides, before the game starts. */
public interface ModInitializer {
    /** Runs the mod's common setup. */
    void onInitialize();
}
