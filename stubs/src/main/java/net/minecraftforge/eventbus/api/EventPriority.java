// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.EventPriority: plain replacement of the members this mod calls.
package net.minecraftforge.eventbus.api;

/** Order in which listeners run, first to last. */
public enum EventPriority {
    HIGHEST,
    NORMAL
}
