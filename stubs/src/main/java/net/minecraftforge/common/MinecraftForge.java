// Stand-in for Forge 1.20.1 net.minecraftforge.common.MinecraftForge: plain replacement of the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holder of the game event bus. */
public class MinecraftForge {
    /** EVENT_BUS: the one game bus (server, player, tick, client input/render events) */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
