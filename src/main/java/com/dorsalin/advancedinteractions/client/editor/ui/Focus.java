package com.dorsalin.advancedinteractions.client.editor.ui;

import org.lwjgl.glfw.GLFW;

/**
 * Tracks the single focused field. Keys and chars are routed here first; Enter
 * and Escape clear the focus instead of reaching the box.
 */
public final class Focus {
    private static Field current;

    private Focus() {}

    public static Field get() {
        return current;
    }

    public static void set(Field f) {
        // Setting the same field again does nothing, so its box focus is not toggled off and on.
        if (current == f) return;
        if (current != null) current.box.m_93692_(false);
        current = f;
        if (f != null) f.box.m_93692_(true);
    }

    public static void clear() {
        set(null);
    }

    public static boolean keyPressed(int key, int scan, int mods) {
        if (current == null) return false;
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_ESCAPE) {
            clear();
            return true;
        }
        // Every other key counts as handled while a field is focused, even if the box ignores it.
        current.box.m_7933_(key, scan, mods);
        return true;
    }

    public static boolean charTyped(char c, int mods) {
        // Unlike keys, a character counts as handled only when the box accepts it.
        return current != null && current.box.m_5534_(c, mods);
    }

    /** Ticks the focused box so its caret blinks. */
    public static void tick() {
        if (current != null) current.box.m_94120_();
    }
}
