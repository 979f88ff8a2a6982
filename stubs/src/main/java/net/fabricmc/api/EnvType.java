// Stand-in for Fabric Loader net.fabricmc.api.EnvType: plain replacement of the members this mod calls.
package net.fabricmc.api;

/** The side the game runs as. */
public enum EnvType {
    CLIENT,
    SERVER
}
