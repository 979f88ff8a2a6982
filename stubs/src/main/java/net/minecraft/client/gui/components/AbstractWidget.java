// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.AbstractWidget: plain replacement of the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** A rectangular widget with a message; a left click inside it calls {@link #m_5716_}. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int x;
    private int y;
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    private final Component message;
    /** active: takes clicks */
    public boolean f_93623_ = true;
    /** visible: drawn and takes clicks */
    public boolean f_93624_ = true;
    private boolean focused;

    /** new AbstractWidget(x, y, width, height, message) */
    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** render(graphics, mouseX, mouseY, partialTick): draws the widget when visible */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget(graphics, mouseX, mouseY, partialTick) */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** mouseClicked(x, y, button): a left click inside an active, visible widget calls onClick */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !f_93623_ || !f_93624_ || !inside(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** onClick(x, y): does nothing unless overridden */
    public void m_5716_(double mouseX, double mouseY) {}

    /** isMouseOver(x, y) */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    private boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    /** setFocused(focused) */
    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** isFocused() */
    @Override
    public boolean m_93696_() {
        return focused;
    }

    /** getX() */
    public int m_252754_() {
        return x;
    }

    /** getY() */
    public int m_252907_() {
        return y;
    }

    /** setX(x) */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY(y) */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getWidth() */
    public int m_5711_() {
        return f_93618_;
    }

    /** setWidth(width) */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    /** getMessage() */
    public Component m_6035_() {
        return message;
    }
}
