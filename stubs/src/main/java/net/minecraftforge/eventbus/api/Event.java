// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.Event: plain replacement of the members this mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on an {@link IEventBus}. */
public class Event {
    private boolean canceled;

    /** new Event() */
    public Event() {
    }

    /** isCancelable(): whether this class or a super class carries {@link Cancelable} */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    /** isCanceled() */
    public boolean isCanceled() {
        return canceled;
    }

    /** setCanceled(cancel); only a cancelable event may be canceled */
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                            + getClass().getName());
        }
        canceled = cancel;
    }
}
