// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics: plain replacement of the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.renderer.DrawLog;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * 2D drawing on the screen, in GUI pixels. Each call is recorded in the {@link DrawLog} with its first corner
 * transformed by the current pose; calls wholly outside the active scissor rectangle are clipped (not recorded).
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** host-side: a fresh GuiGraphics for one frame (the game passes the Minecraft and its buffer source) */
    public GuiGraphics() {}

    /** pose() */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill(x1, y1, x2, y2, color): a solid rectangle */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    /** fillGradient(x1, y1, x2, y2, colorTop, colorBottom): a rectangle shaded from top to bottom */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        record("gradient", "", x1, y1, x2, y2);
    }

    /** drawString(font, text, x, y, color, shadow); returns the x after the text */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        int w = font.m_92895_(text);
        record("text", Font.strip(text), x, y, x + w, y + font.f_92710_);
        return x + w + (shadow ? 1 : 0);
    }

    /** drawString(font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.toLegacyString(), x, y, color, shadow);
    }

    /** drawCenteredString(font, Component, centreX, y, color): with shadow */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.toLegacyString(), centerX, y, color);
    }

    /** drawCenteredString(font, String, centreX, y, color): with shadow */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** enableScissor(x1, y1, x2, y2): clips to the rectangle, intersected with the enclosing one */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            r = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]),
                    Math.max(Math.max(x1, outer[0]), Math.min(x2, outer[2])),
                    Math.max(Math.max(y1, outer[1]), Math.min(y2, outer[3]))};
        }
        scissors.addLast(r);
    }

    /** disableScissor(): back to the enclosing rectangle */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    /** renderItem(stack, x, y): a 16×16 item icon */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        record("item", stack.m_41786_().getString() + " x" + stack.m_41613_(), x, y, x + 16, y + 16);
    }

    /** renderTooltip(font, text, mouseX, mouseY): a tooltip box up and right of the mouse */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        record("tooltip", Font.strip(text.toLegacyString()), x, y, x + font.m_92852_(text), y + font.f_92710_);
    }

    private void record(String kind, String text, float x1, float y1, float x2, float y2) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x1, y1, 0f));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0f));
        int[] s = scissors.peekLast();
        if (s != null && (Math.max(a.x, b.x) <= s[0] || Math.min(a.x, b.x) >= s[2]
                || Math.max(a.y, b.y) <= s[1] || Math.min(a.y, b.y) >= s[3])) {
            return;
        }
        DrawLog.add(kind, text, a.x, a.y);
    }
}
