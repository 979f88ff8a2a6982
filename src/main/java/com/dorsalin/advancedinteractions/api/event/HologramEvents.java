/*
 * Dispatches hologram click and action events first to the listeners added here, in registration
 * order, then to the platform's event bus through Platform.get().
 */
package com.dorsalin.advancedinteractions.api.event;

import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class HologramEvents {

    private HologramEvents() {}

    /**
     * Copy-on-write lists let listeners be added during a fire loop, which keeps iterating its
     * starting snapshot.
     */
    private static final List<Consumer<HologramClickEvent>> CLICK = new CopyOnWriteArrayList<>();
    private static final List<Consumer<HologramActionEvent>> ACTION = new CopyOnWriteArrayList<>();

    public static void onClick(Consumer<HologramClickEvent> listener) {
        CLICK.add(listener);
    }

    public static void onAction(Consumer<HologramActionEvent> listener) {
        ACTION.add(listener);
    }

    public static void fireClick(HologramClickEvent e) {
        // An exception from a listener stops later listeners and the platform post.
        for (Consumer<HologramClickEvent> l : CLICK) l.accept(e);
        Platform.get().postClickEvent(e);
    }

    public static void fireAction(HologramActionEvent e) {
        for (Consumer<HologramActionEvent> l : ACTION) l.accept(e);
        Platform.get().postActionEvent(e);
    }
}
