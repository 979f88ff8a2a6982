// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.IEventBus: plain replacement of the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners are registered, events are posted to them. */
public interface IEventBus {
    /** register(target): a Class registers its static @SubscribeEvent methods, any other object its instance ones */
    void register(Object target);

    /** addListener(consumer): NORMAL priority; the event type is that of the consumer's parameter */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** addListener(priority, receiveCanceled, eventType, consumer) */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                       Consumer<T> consumer);

    /** post(event): runs the listeners; true if the event ended up canceled */
    boolean post(Event event);
}
