/*
 * Connects the shared client hooks to Fabric's client events when the client starts. It registers
 * every key mapping the hooks supply and installs the clientbound packet receivers. It then
 * forwards end-of-tick, HUD, world-render and connection join/disconnect events to the matching
 * hook. No state is kept here, and each callback delegates straight to ClientHooks.
 */
package com.dorsalin.advancedinteractions.fabric.client;

import com.dorsalin.advancedinteractions.client.ClientHooks;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Minecraft;

public final class AdvancedInteractionsFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Key mappings
        ClientHooks.keyMappings().forEach(KeyBindingHelper::registerKeyBinding);

        // Registers one global receiver for each packet type in the shared catalogue;
        // FabricClientNetwork does the decoding and dispatch.
        FabricClientNetwork.registerClientReceivers();

        // Client ticks
        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientHooks.clientTickEnd());

        // HUD (skipped while the GUI is hidden)
        HudRenderCallback.EVENT.register((guiGraphics, partialTick) -> {
            if (!Minecraft.m_91087_().f_91066_.f_92062_) {
                ClientHooks.hudAfterCrosshair(guiGraphics);
            }
        });

        // World-space render
        WorldRenderEvents.LAST.register(ctx -> ClientHooks.renderWorld(ctx.matrixStack()));

        // Logged in/out
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ClientHooks.loggedIn());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientHooks.loggedOut());
    }
}
