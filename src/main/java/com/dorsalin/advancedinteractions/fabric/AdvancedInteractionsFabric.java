/*
 * Connects the shared ServerHooks to Fabric's events at mod start, translating each callback into
 * a call with plain server, level and player types. Startup loads the config, registers the
 * rich_text argument type and the network receivers, then registers the lifecycle, tick, world,
 * connection and block-interaction callbacks. FabricPlatform.server is set on SERVER_STARTING and
 * cleared on SERVER_STOPPED, so it is non-null only between those events.
 * AdvancedInteractions.init() runs after all of these registrations.
 */
package com.dorsalin.advancedinteractions.fabric;

import com.dorsalin.advancedinteractions.AdvancedInteractions;
import com.dorsalin.advancedinteractions.commands.args.RichTextArgument;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.events.ServerHooks;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric entrypoint. All event translation is here — call the shared {@link ServerHooks} with
 * loader-agnostic types.
 */
public final class AdvancedInteractionsFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // The config is loaded here and again on each SERVER_STARTING, so values exist before any
        // server does and are read again for every server start.
        FabricConfig.load(AIConfig.SPEC);

        // Registers RichTextArgument under the id advancedinteractions:rich_text, with a singleton
        // info built from the RichTextArgument::richText factory.
        ArgumentTypeRegistry.registerArgumentType(
                new ResourceLocation("advancedinteractions", "rich_text"),
                RichTextArgument.class,
                SingletonArgumentInfo.m_235451_(RichTextArgument::richText));
        FabricNetwork.registerServerReceivers();

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> ServerHooks.registerCommands(dispatcher));

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // The field is set before the config reload and before SERVER_STARTED fires, so
            // ServerHooks.serverStarted can already reach the server through
            // FabricPlatform.server().
            FabricPlatform.server = server;
            FabricConfig.load(AIConfig.SPEC);
        });
        ServerLifecycleEvents.SERVER_STARTED.register(ServerHooks::serverStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(ServerHooks::serverStopping);
        // The field is cleared only after SERVER_STOPPED, so ServerHooks.serverStopping still sees
        // the server.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> FabricPlatform.server = null);
        ServerTickEvents.END_SERVER_TICK.register(ServerHooks::serverTickEnd);
        ServerWorldEvents.LOAD.register((server, level) -> ServerHooks.levelLoaded(level));
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> ServerHooks.playerLoggedIn(handler.f_9743_));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> ServerHooks.playerLoggedOut(handler.f_9743_));

        // Both block callbacks act only when level.m_5776_() is false and the player is a
        // ServerPlayer. A true hook result returns SUCCESS, which ends Fabric's handling of the
        // click. Otherwise PASS lets other listeners and vanilla handling continue.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!level.m_5776_() && player instanceof ServerPlayer sp) {
                return ServerHooks.rightClickBlock(sp, (ServerLevel) level, hit.m_82425_())
                        ? InteractionResult.SUCCESS : InteractionResult.PASS;
            }
            return InteractionResult.PASS;
        });
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (!level.m_5776_() && player instanceof ServerPlayer sp) {
                // Unlike the right-click hook, this one gets only the player; the clicked position
                // and face are not passed on.
                return ServerHooks.leftClickBlock(sp) ? InteractionResult.SUCCESS : InteractionResult.PASS;
            }
            return InteractionResult.PASS;
        });

        AdvancedInteractions.init();
    }
}
