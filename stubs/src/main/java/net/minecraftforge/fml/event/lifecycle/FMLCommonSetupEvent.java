// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: plain replacement of the members this mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: common setup, after registration. */
public class FMLCommonSetupEvent extends Event {
    /** new FMLCommonSetupEvent() (host side) */
    public FMLCommonSetupEvent() {
    }

    /** enqueueWork(work): runs the work on the loading thread (here: at once); a failure is thrown, as a load error */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs at once, inside the listener; Forge defers it until this event's listeners finish.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
