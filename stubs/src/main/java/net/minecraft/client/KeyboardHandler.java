// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyboardHandler: plain replacement of the members this mod calls.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.impl.Mixins;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/**
 * Keyboard state and the clipboard, and GLFW's key callback: as in the game a loader runs, Forge's key event is
 * posted where Forge's patch posts it, and the handlers of mixins that target this class (Fabric) run where
 * they are injected.
 */
public class KeyboardHandler {
    private final Set<Integer> down = new HashSet<>();
    private String clipboard = "";

    /** setClipboard(text) */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }

    /**
     * keyPress(window, key, scanCode, action, modifiers): a key went down (the open screen gets it) or up; then
     * Forge's key event.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        Minecraft mc = Minecraft.m_91087_();
        if (window != mc.m_91268_().m_85439_()) return;
        if (action == GLFW.GLFW_PRESS) {
            setKeyDown(key, true);
            if (mc.f_91080_ != null) mc.f_91080_.m_7933_(key, scanCode, modifiers);
        } else if (action == GLFW.GLFW_RELEASE) {
            setKeyDown(key, false);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action));
        Mixins.inject(this, "keyPress", "TAIL", window, key, scanCode, action, modifiers);
    }

    /** host-side: a key (GLFW code) went down or up; updates the key bindings on that key */
    public void setKeyDown(int key, boolean isDown) {
        if (isDown) down.add(key);
        else down.remove(key);
        KeyMapping.set(key, isDown);
    }

    /** host-side: whether a key (GLFW code) is held (the game asks GLFW) */
    public boolean isKeyDown(int key) {
        return down.contains(key);
    }
}
