/*
 * Gives platform-specific client code one set of static entry points that forward ticks, key and
 * mouse input, HUD and world rendering, and login and logout to the shared client handlers.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.client.render.HologramRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;

public final class ClientHooks {

    private ClientHooks() {}

    public static List<KeyMapping> keyMappings() {
        // Returns the very instances in ClientKeybinds, so registering this list registers the
        // objects the rest of the client reads.
        return List.of(ClientKeybinds.INTERACT, ClientKeybinds.EDITOR);
    }

    public static void clientTickEnd() {
        ClientEvents.onClientTick();
        // Event handling runs before auto-sync on every call.
        ClientAutoSync.onClientTick();
    }

    public static void key(int keyCode, int scanCode, int action) {
        ClientEvents.onKey(keyCode, scanCode, action);
    }

    public static boolean mouseButton(int button, int action) {
        // The handler's boolean goes back to the caller unchanged.
        return ClientEvents.onMouse(button, action);
    }

    public static boolean mouseScroll(double delta) {
        return ClientEvents.onScroll(delta);
    }

    /** Hologram tooltip HUD, drawn around the crosshair. */
    public static void hudAfterCrosshair(GuiGraphics g) {
        ClientEvents.onOverlay(g);
    }

    /** World-space hologram render. */
    public static void renderWorld(PoseStack pose) {
        HologramRenderer.onRenderLevel(pose);
    }

    public static void loggedIn() {
        ClientLoginSync.onLogin();
    }

    /** Clears hologram state first, then releases the downloaded textures. */
    public static void loggedOut() {
        ClientLoginSync.onLogout();
        ClientEvents.onLogout();
    }
}
