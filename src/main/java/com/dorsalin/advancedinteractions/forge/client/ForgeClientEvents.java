/*
 * Forwards Forge client events to ClientHooks, which holds all the logic. Key mappings go through
 * the mod bus, while tick, input, HUD, world-render and connection events go through the game bus.
 * The mouse and scroll handlers cancel the Forge event when the hook returns true, so the game
 * skips that click or scroll.
 */
package com.dorsalin.advancedinteractions.forge.client;

import com.dorsalin.advancedinteractions.client.ClientHooks;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Event-subskrybenci po stronie klienta (Forge). Cienki adapter - cała logika w
 * {@link ClientHooks}. Rejestruje się przez {@link #init}.
 */
public final class ForgeClientEvents {

    private ForgeClientEvents() {}

    /** Rejestruje mapowania klawiszy (MOD bus) i subskrybentów gry (FORGE bus). */
    public static void init(IEventBus modBus) {
        modBus.addListener(ForgeClientEvents::onRegisterKeys);
        // register(Class) subscribes only the static @SubscribeEvent methods. onRegisterKeys has
        // no annotation and is added to the mod bus above, because RegisterKeyMappingsEvent is
        // posted there.
        MinecraftForge.EVENT_BUS.register(ForgeClientEvents.class);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        ClientHooks.keyMappings().forEach(e::register);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Client ticks fire in both START and END phases, so filtering to END calls the hook once
        // per tick.
        if (e.phase == TickEvent.Phase.END) ClientHooks.clientTickEnd();
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key e) {
        // Key presses are only passed on and never cancelled here.
        ClientHooks.key(e.getKey(), e.getScanCode(), e.getAction());
    }

    @SubscribeEvent
    public static void onMouse(InputEvent.MouseButton.Pre e) {
        if (ClientHooks.mouseButton(e.getButton(), e.getAction())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent e) {
        if (ClientHooks.mouseScroll(e.getScrollDelta())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post e) {
        // Post fires after every overlay, so this check calls the hook once per frame, right after
        // the crosshair is drawn.
        if (e.getOverlay() == VanillaGuiOverlay.CROSSHAIR.type()) ClientHooks.hudAfterCrosshair(e.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // The event fires for several stages each frame, so only AFTER_WEATHER draws, once per
        // frame after weather.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER)
            ClientHooks.renderWorld(e.getPoseStack());
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn e) {
        ClientHooks.loggedIn();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        ClientHooks.loggedOut();
    }
}
