// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.events.GuiEventListener: plain replacement of the members this mod calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and keyboard input; by default it takes none. */
public interface GuiEventListener {
    /** mouseClicked(x, y, button) */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased(x, y, button) */
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled(x, y, delta) */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed(key, scanCode, modifiers) */
    default boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped(char, modifiers) */
    default boolean m_5534_(char c, int modifiers) {
        return false;
    }

    /** isMouseOver(x, y) */
    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused(focused) */
    void m_93692_(boolean focused);

    /** isFocused() */
    boolean m_93696_();
}
