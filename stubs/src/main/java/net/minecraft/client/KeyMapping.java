// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyMapping: plain replacement of the members this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** A named key binding (GLFW key code) with a count of presses not yet consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final String category;
    private int clickCount;

    /** new KeyMapping(name, GLFW key code, category) */
    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** consumeClick(): true once per press not yet consumed */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** matches(keyCode, scanCode): this binding's key (scan codes are not used for bound keys) */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key;
    }

    /** toString(): name and category, for host printouts */
    @Override
    public String toString() {
        return name + " (" + category + ")";
    }

    /** host-side: a key went down or up; a press counts one click for every binding on that key */
    public static void set(int key, boolean down) {
        for (KeyMapping m : ALL) if (down && m.key == key) m.clickCount++;
    }
}
