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
import net.minecraft.class_1269;
import net.minecraft.class_2319;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Fabric entrypoint. All event translation is here — call the shared {@link ServerHooks} with
 * loader-agnostic types.
 */
public final class AdvancedInteractionsFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        FabricConfig.load(AIConfig.SPEC);

        ArgumentTypeRegistry.registerArgumentType(
                new class_2960("advancedinteractions", "rich_text"),
                RichTextArgument.class,
                class_2319.method_41999(RichTextArgument::richText));
        FabricNetwork.registerServerReceivers();

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> ServerHooks.registerCommands(dispatcher));

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            FabricPlatform.server = server;
            FabricConfig.load(AIConfig.SPEC);
        });
        ServerLifecycleEvents.SERVER_STARTED.register(ServerHooks::serverStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(ServerHooks::serverStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> FabricPlatform.server = null);
        ServerTickEvents.END_SERVER_TICK.register(ServerHooks::serverTickEnd);
        ServerWorldEvents.LOAD.register((server, level) -> ServerHooks.levelLoaded(level));
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> ServerHooks.playerLoggedIn(handler.field_14140));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> ServerHooks.playerLoggedOut(handler.field_14140));

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!level.method_8608() && player instanceof class_3222 sp) {
                return ServerHooks.rightClickBlock(sp, (class_3218) level, hit.method_17777())
                        ? class_1269.field_5812 : class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (!level.method_8608() && player instanceof class_3222 sp) {
                return ServerHooks.leftClickBlock(sp) ? class_1269.field_5812 : class_1269.field_5811;
            }
            return class_1269.field_5811;
        });

        AdvancedInteractions.init();
    }
}
