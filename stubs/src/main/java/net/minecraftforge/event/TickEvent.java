// Stand-in for Forge 1.20.1 net.minecraftforge.event.TickEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus events posted at the end of each tick. */
public class TickEvent extends Event {
    /** The part of the tick. */
    public enum Phase {
        END
    }

    /** phase */
    public final Phase phase;

    /** new TickEvent(phase) */
    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** A server tick. */
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        /** new ServerTickEvent(phase, server) (host side) */
        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        /** getServer() */
        public MinecraftServer getServer() {
            return server;
        }
    }

    /** A client tick. */
    public static class ClientTickEvent extends TickEvent {
        /** new ClientTickEvent(phase) (host side) */
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
