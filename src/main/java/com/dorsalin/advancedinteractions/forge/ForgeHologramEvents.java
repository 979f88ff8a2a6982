package com.dorsalin.advancedinteractions.forge;

import com.dorsalin.advancedinteractions.api.event.HologramActionEvent;
import com.dorsalin.advancedinteractions.api.event.HologramClickEvent;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge-bus wrappers for the loader-agnostic {@link HologramActionEvent} and
 * {@link HologramClickEvent}, so they can be posted on Forge's event bus.
 */
public final class ForgeHologramEvents {
    private ForgeHologramEvents() {}

    /**
     * Wraps a hologram click. Cancelable; every cancellation write is mirrored onto the
     * wrapped {@link HologramClickEvent}.
     */
    @Cancelable
    public static final class Click extends Event {
        private final HologramClickEvent event;

        public Click(HologramClickEvent event) {
            this.event = event;
            // Carry over a cancellation already set on the wrapped event.
            if (event.isCanceled()) super.setCanceled(true);
        }

        public HologramClickEvent getEvent() {
            return event;
        }

        @Override
        public void setCanceled(boolean cancel) {
            super.setCanceled(cancel);
            event.setCanceled(cancel);
        }
    }

    /** Wraps a hologram action. Not cancelable. */
    public static final class Action extends Event {
        private final HologramActionEvent event;

        public Action(HologramActionEvent event) {
            this.event = event;
        }

        public HologramActionEvent getEvent() {
            return event;
        }
    }
}
