// Stand-in for Fabric API net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** The server's start and stop. */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    /** SERVER_STARTING: before the worlds load */
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(ls -> server -> {
        for (ServerStarting l : ls) l.onServerStarting(server);
    });
    /** SERVER_STARTED: the server is ready to tick */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(ls -> server -> {
        for (ServerStarted l : ls) l.onServerStarted(server);
    });
    /** SERVER_STOPPING: before the server saves and stops */
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(ls -> server -> {
        for (ServerStopping l : ls) l.onServerStopping(server);
    });
    /** SERVER_STOPPED: the server has stopped */
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(ls -> server -> {
        for (ServerStopped l : ls) l.onServerStopped(server);
    });

    /** Listener of SERVER_STARTING. */
    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    /** Listener of SERVER_STARTED. */
    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    /** Listener of SERVER_STOPPING. */
    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    /** Listener of SERVER_STOPPED. */
    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
