package com.dorsalin.advancedinteractions.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Graphics facade. Static convenience methods operate on the GuiGraphics of the
 * current frame, set via {@link #begin}.
 */
public final class Gfx {
    private static GuiGraphics current;

    private Gfx() {}

    /** Binds the GuiGraphics for the current frame and returns its PoseStack to transform. */
    public static PoseStack begin(GuiGraphics g) {
        current = g;
        return g.m_280168_();
    }

    /** The GuiGraphics of the current frame; throws if {@link #begin} was not called. */
    public static GuiGraphics g() {
        if (current == null) throw new IllegalStateException("Gfx.begin was not called for this frame");
        return current;
    }

    // ---- primitives ----
    public static void fill(int x1, int y1, int x2, int y2, int color) {
        g().m_280509_(x1, y1, x2, y2, color);
    }

    public static void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        g().m_280024_(x1, y1, x2, y2, top, bottom);
    }

    public static void text(Font font, String s, float x, float y, int color) {
        g().m_280056_(font, s, Math.round(x), Math.round(y), color, false);
    }

    public static void text(Font font, FormattedCharSequence s, float x, float y, int color) {
        g().m_280649_(font, s, Math.round(x), Math.round(y), color, false);
    }

    /** Text with drop shadow. */
    public static void textShadow(Font font, FormattedCharSequence s, float x, float y, int color) {
        g().m_280649_(font, s, Math.round(x), Math.round(y), color, true);
    }

    public static void centered(Font font, Component s, int cx, int y, int color) {
        g().m_280653_(font, s, cx, y, color);
    }

    public static void centered(Font font, String s, int cx, int y, int color) {
        g().m_280137_(font, s, cx, y, color);
    }

    // ---- scissoring ----
    public static void enableScissor(int x1, int y1, int x2, int y2) {
        g().m_280588_(x1, y1, x2, y2);
    }

    public static void disableScissor() {
        g().m_280618_();
    }

    // ---- items / tooltips ----
    public static void item(ItemStack stack, int x, int y) {
        g().m_280480_(stack, x, y);
    }

    public static void tooltip(Font font, Component text, int x, int y) {
        g().m_280557_(font, text, x, y);
    }
}
