// Stand-in for Fabric API net.fabricmc.fabric.api.event.Event: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * An event: listeners registered in order, and an invoker (made once from the live listener list) that the
 * game calls to fire it.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** host-side: an event whose invoker calls the listeners as the given function does */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /** register(listener) */
    public void register(T listener) {
        listeners.add(listener);
    }

    /** invoker(): fires the event */
    public T invoker() {
        return invoker;
    }
}
