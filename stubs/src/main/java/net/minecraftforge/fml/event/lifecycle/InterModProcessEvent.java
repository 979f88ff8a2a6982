// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.InterModProcessEvent: plain replacement of the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: the time to read the IMC messages sent to this mod (InterModComms.getMessages). */
public class InterModProcessEvent extends Event {
    /** new InterModProcessEvent() (host side) */
    public InterModProcessEvent() {
    }
}
