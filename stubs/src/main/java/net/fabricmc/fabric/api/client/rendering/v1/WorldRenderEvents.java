// Stand-in for Fabric API net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/** The stages of drawing the world. */
public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    /** LAST: after everything else in the world (weather included) was drawn */
    public static final Event<Last> LAST = new Event<>(ls -> context -> {
        for (Last l : ls) l.onLast(context);
    });

    /** Listener of LAST. */
    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
