// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ClientPlayerNetworkEvent: plain replacement of the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Game-bus events (client): the local player joined or left a server. */
public class ClientPlayerNetworkEvent extends Event {
    private ClientPlayerNetworkEvent() {
    }

    /** The local player joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        /** new LoggingIn() (host side) */
        public LoggingIn() {
        }
    }

    /** The local player left the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        /** new LoggingOut() (host side) */
        public LoggingOut() {
        }
    }
}
