// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.Button: plain replacement of the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** A push button: a click plays the button sound and runs its OnPress. */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    /** new Button(x, y, width, height, message, onPress) (the game's is protected; use the builder) */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder(message, onPress) */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** onClick(x, y): the click sound, then the OnPress */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.m_203334_(), 1f, 0.25f));
        onPress.onPress(this);
    }

    /** renderWidget: a box (lighter when hovered, dark when inactive) with the centred message */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int bg = !f_93623_ ? 0xFF2A2A2A : m_5953_(mouseX, mouseY) ? 0xFF7A7A7A : 0xFF5A5A5A;
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, bg);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2,
                y + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    /** What a button does when pressed. */
    @FunctionalInterface
    public interface OnPress {
        /** onPress(button) */
        void onPress(Button button);
    }

    /** Builds a Button; default size 150×20 at (0, 0). */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds(x, y, width, height) */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build() */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
