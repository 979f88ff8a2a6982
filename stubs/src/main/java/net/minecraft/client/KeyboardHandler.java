// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyboardHandler: plain replacement of the members this mod calls.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

/** Keyboard state and the clipboard. */
public class KeyboardHandler {
    private final Set<Integer> down = new HashSet<>();
    private String clipboard = "";

    /** setClipboard(text) */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }

    /** getClipboard() */
    public String m_90876_() {
        return clipboard;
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
