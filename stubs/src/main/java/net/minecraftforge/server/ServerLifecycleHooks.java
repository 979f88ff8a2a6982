// Stand-in for Forge 1.20.1 net.minecraftforge.server.ServerLifecycleHooks: plain replacement of the members this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Knows the running server. */
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** getCurrentServer(): the running server, null when none */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** setCurrentServer(server) (host side): when the server starts; null when it has stopped */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
