// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.Screen: plain replacement of the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A full-screen GUI. Its widgets are added in {@link #m_7856_()}; by default it draws them, gives a click to
 * the first widget that takes it (which becomes the focused one), keys and characters to the focused widget,
 * and closes on ESC.
 */
public class Screen implements Renderable {
    /** title */
    protected final Component f_96539_;
    /** minecraft (set by init) */
    protected Minecraft f_96541_;
    /** font (set by init) */
    protected Font f_96547_;
    /** width in GUI pixels */
    public int f_96543_;
    /** height in GUI pixels */
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    /** new Screen(title) */
    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(minecraft, width, height): sets the fields, drops the old widgets and calls init() */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7522_(null);
        m_7856_();
    }

    /** init(): adds the widgets; nothing by default */
    protected void m_7856_() {}

    /** render(graphics, mouseX, mouseY, partialTick): draws the added widgets */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground(graphics): darkens the world behind the screen */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    /** addRenderableWidget(widget): drawn and takes input */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** setInitialFocus(listener) */
    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    /** setFocused(listener): unfocuses the old one, focuses the new one */
    public void m_7522_(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    /** mouseClicked(x, y, button): the first widget that takes the click becomes the focused one */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    /** mouseReleased(x, y, button): goes to the widget under the mouse */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return childAt(mouseX, mouseY).filter(c -> c.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    /** mouseDragged(x, y, button, dx, dy): nothing by default (the host does not drag) */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** mouseScrolled(x, y, delta): goes to the widget under the mouse */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return childAt(mouseX, mouseY).filter(c -> c.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    /** keyPressed(key, scan, mods): ESC (256) closes if allowed, other keys go to the focused widget */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    /** charTyped(c, mods): goes to the focused widget */
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    /** onClose(): back to the game */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** removed(): called when another screen replaces this one; nothing by default */
    public void m_7861_() {}

    /** tick(): nothing by default */
    public void m_86600_() {}

    /** isPauseScreen() */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc() */
    public boolean m_6913_() {
        return true;
    }

    /** hasControlDown() */
    public static boolean m_96637_() {
        return keyDown(341) || keyDown(345);
    }

    /** hasShiftDown() */
    public static boolean m_96638_() {
        return keyDown(340) || keyDown(344);
    }

    /** hasAltDown() */
    public static boolean m_96639_() {
        return keyDown(342) || keyDown(346);
    }

    private static boolean keyDown(int key) {
        return Minecraft.m_91087_().f_91068_.isKeyDown(key);
    }

    private Optional<GuiEventListener> childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) if (child.m_5953_(mouseX, mouseY)) return Optional.of(child);
        return Optional.empty();
    }
}
