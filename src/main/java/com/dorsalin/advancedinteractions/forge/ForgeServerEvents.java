/*
 * Static Forge game-bus listeners that filter Forge events and forward them to ServerHooks. Tick
 * events pass through only at the end phase, and player and level events only for server-side
 * instances. Block clicks pass through only on the server. A click the link picker consumes is
 * cancelled, so the block's normal interaction does not follow.
 */
package com.dorsalin.advancedinteractions.forge;

import com.dorsalin.advancedinteractions.events.ServerHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Forge-bus listeners that delegate to the loader-neutral hooks in the events package. */
public final class ForgeServerEvents {

    private ForgeServerEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent e) {
        ServerHooks.registerCommands(e.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent e) {
        ServerHooks.serverStarted(e.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent e) {
        ServerHooks.serverStopping(e.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // ServerTickEvent fires at both START and END of every tick. Keeping only END runs the
        // tick hooks once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        ServerHooks.serverTickEnd(e.getServer());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // The pattern match filters out entities that are not ServerPlayer and binds the cast in
        // one step.
        if (e.getEntity() instanceof ServerPlayer sp) ServerHooks.playerLoggedIn(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) ServerHooks.playerLoggedOut(sp);
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load e) {
        // Any level that is not a ServerLevel, such as a client level, is skipped.
        if (e.getLevel() instanceof ServerLevel sl) ServerHooks.levelLoaded(sl);
    }

    /**
     * HIGHEST priority lets the pick hook see the click before normal-priority listeners, so a
     * consumed click is cancelled before they act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        // Only server-side clicks by a server player reach the pick hook.
        if (e.getLevel().m_5776_()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // The level is cast to ServerLevel because the client-side check above has already
        // returned for client levels.
        if (ServerHooks.rightClickBlock(sp, (ServerLevel) e.getLevel(), e.getPos())) {
            e.setCanceled(true);
            // Besides cancelling, SUCCESS is reported as the outcome of the interaction.
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        // Same server-side filtering as right-click. Left click sets no cancellation result, and
        // its hook receives only the player.
        if (e.getLevel().m_5776_()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (ServerHooks.leftClickBlock(sp)) e.setCanceled(true);
    }
}
