// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.EventBus: plain replacement of the members this mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The event bus (BusBuilder().build()). Listeners run in {@link EventPriority} order, in registration
 * order within one priority; canceled events skip listeners that do not receive canceled ones.
 */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    /** new bus (host side: the game bus, or the mod bus of one mod) */
    public EventBus(String name) {
        this.name = name;
    }

    /** register(target): a Class registers its static @SubscribeEvent methods, any other object its instance ones */
    @Override
    public void register(Object target) {
        synchronized (listeners) {
            if (!registered.add(target)) return;
        }
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isStatic != isClass) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must " + (isClass ? "" : "not ")
                        + "be static when " + (isClass ? "a class" : "an object") + " is registered");
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m
                        + " must take exactly one parameter that is an Event");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), params[0], event -> invoke(m, receiver, event)));
        }
    }

    /** addListener(consumer): NORMAL priority; the event type is that of the consumer's parameter */
    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, null, consumer);
    }

    /** addListener(priority, receiveCanceled, eventType, consumer); a null eventType is learned per event */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
    }

    /** post(event): runs the listeners; true if the event ended up canceled */
    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.deliver(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    private void add(Listener l) {
        synchronized (listeners) {
            int i = listeners.size();
            while (i > 0 && listeners.get(i - 1).priority.ordinal() > l.priority.ordinal()) i--;
            listeners.add(i, l);
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One registered listener; a listener of unknown type learns per event class whether it takes it. */
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> eventType;
        final Consumer<Event> target;
        final Map<Class<?>, Boolean> takes = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<Event> target) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.eventType = eventType;
            this.target = target;
        }

        void deliver(Event event) {
            if (eventType != null) {
                if (eventType.isInstance(event)) target.accept(event);
                return;
            }
            Class<?> ec = event.getClass();
            if (takes.get(ec) == Boolean.FALSE) return;
            try {
                target.accept(event);
                takes.put(ec, Boolean.TRUE);
            } catch (ClassCastException e) {
                // A lambda/method reference casts its argument in its own bridge before any listener code runs;
                // such a cast failing means "this listener is for another event type".
                if (takes.get(ec) == null && isBridgeCast(e, ec)) {
                    takes.put(ec, Boolean.FALSE);
                } else {
                    throw e;
                }
            }
        }

        private static boolean isBridgeCast(ClassCastException e, Class<?> eventClass) {
            String msg = String.valueOf(e.getMessage());
            if (!msg.startsWith("class " + eventClass.getName() + " cannot be cast")) return false;
            StackTraceElement[] st = e.getStackTrace();
            if (st.length == 0) return true;
            String top = st[0].getClassName();
            // The bridge lives in a hidden lambda class, whose frame is normally left out of the trace.
            return top.contains("$$Lambda") || top.equals(Listener.class.getName());
        }
    }
}
