// Stand-in for Fabric Loader net.fabricmc.api.ClientModInitializer: plain replacement of the members this mod calls.
package net.fabricmc.api;

/** A mod's "client" entrypoint: the loader calls it once on the client, after the "main" ones. */
public interface ClientModInitializer {
    /** Runs the mod's client setup. */
    void onInitializeClient();
}
