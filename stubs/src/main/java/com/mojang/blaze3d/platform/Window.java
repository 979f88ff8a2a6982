// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.Window: plain replacement of the members this mod calls.
package com.mojang.blaze3d.platform;

/** The game window, headless: a framebuffer size and a GUI scale. */
public class Window {
    private final int width;
    private final int height;
    private final double guiScale;
    private final long handle = System.identityHashCode(this);

    /** host-side: a window of width×height pixels shown at the given GUI scale */
    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getWindow(): the GLFW window handle (the stand-in's is a number of its own) */
    public long m_85439_() {
        return handle;
    }

    /** getGuiScaledWidth() */
    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    /** getGuiScaledHeight() */
    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
