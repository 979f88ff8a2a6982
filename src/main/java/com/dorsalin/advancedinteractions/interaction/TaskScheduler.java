package com.dorsalin.advancedinteractions.interaction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks a number of server ticks later, on the server thread (the
 * delayed steps of a click chain). Driven by {@link #onServerTick}.
 */
public final class TaskScheduler {
    private TaskScheduler() {}

    private static final Logger LOG = LoggerFactory.getLogger("AdvancedInteractions");

    /** A task and the tick it is due on. */
    private record Task(long due, Consumer<MinecraftServer> run) {}

    /** Waiting tasks; guarded by itself. */
    private static final List<Task> PENDING = new ArrayList<>();
    /** Server ticks counted so far; guarded by PENDING. */
    private static long tick;

    /** Runs {@code task} after {@code ticks} server ticks (at least the next tick). */
    public static void later(int ticks, Consumer<MinecraftServer> task) {
        synchronized (PENDING) {
            PENDING.add(new Task(tick + Math.max(1, ticks), task));
        }
    }

    /** Called at the end of every server tick: runs the tasks that are due. */
    public static void onServerTick(MinecraftServer server) {
        List<Task> due = new ArrayList<>();
        synchronized (PENDING) {
            tick++;
            PENDING.removeIf(t -> {
                if (t.due() > tick) return false;
                due.add(t);
                return true;
            });
        }
        for (Task t : due) {
            try {
                t.run().accept(server);
            } catch (RuntimeException e) {
                LOG.warn("A scheduled task failed", e);
            }
        }
    }
}
