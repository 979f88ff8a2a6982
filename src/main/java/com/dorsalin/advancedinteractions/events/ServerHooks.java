/*
 * Static entry points that each loader's event adapters call for server events, each forwarding to
 * the shared services. Commands go to CommandEvents, and login, logout and level load go to
 * CommonEvents. The end-of-tick hook drives the scheduler, action log, chart sampler, proximity
 * tracker and link picker in that order. Block clicks are offered to the link picker, whose
 * boolean result tells the adapter whether to cancel the click.
 */
package com.dorsalin.advancedinteractions.events;

import com.dorsalin.advancedinteractions.AdvancedInteractions;
import com.dorsalin.advancedinteractions.interaction.ActionLog;
import com.dorsalin.advancedinteractions.interaction.ChartSampler;
import com.dorsalin.advancedinteractions.interaction.LinkPicker;
import com.dorsalin.advancedinteractions.interaction.ProximityTracker;
import com.dorsalin.advancedinteractions.interaction.TaskScheduler;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerHooks {

    /**
     * Holds only static methods and is never instantiated.
     */
    private ServerHooks() {
    }

    // Loader-neutral entry points, called from each loader's event adapter classes.

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandEvents.register(dispatcher);
    }

    /**
     * The action log is started before the core's serverStarted hook runs.
     */
    public static void serverStarted(MinecraftServer server) {
        ActionLog.onStarted(server);
        AdvancedInteractions.serverStarted();
    }

    /**
     * Only the action log reacts to shutdown; the server argument is not used.
     */
    public static void serverStopping(MinecraftServer server) {
        ActionLog.onStopping();
    }

    /**
     * Runs once per tick after the tick's work. The scheduler goes first, so work it runs this
     * tick is done before the log, samplers, tracker and link picker update.
     */
    public static void serverTickEnd(MinecraftServer server) {
        TaskScheduler.onServerTick(server);
        ActionLog.onTick();
        ChartSampler.onServerTick();
        ProximityTracker.onServerTick();
        LinkPicker.onTick(server);
    }

    public static void playerLoggedIn(ServerPlayer player) {
        CommonEvents.onPlayerLogin(player);
    }

    public static void playerLoggedOut(ServerPlayer player) {
        CommonEvents.onPlayerLogout(player);
    }

    public static void levelLoaded(ServerLevel level) {
        CommonEvents.onLevelLoad(level);
    }

    /** @return true iff the right-click pick consumed the event. */
    public static boolean rightClickBlock(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return LinkPicker.onRightClick(player, level, pos);
    }

    /** @return true iff the left-click pick consumed the event. */
    public static boolean leftClickBlock(ServerPlayer player) {
        return LinkPicker.onLeftClick(player);
    }
}
