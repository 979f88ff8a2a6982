// Stand-in for Minecraft 1.20.1 net.minecraft.client.MouseHandler: plain replacement of the members this mod calls.
package net.minecraft.client;

import net.fabricmc.loader.impl.Mixins;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/**
 * The mouse: GLFW's button and wheel callbacks, with the pointer kept at a GUI position. As in the game a loader
 * runs, Forge's input events are posted where Forge's patch posts them, and the handlers of mixins that target
 * this class (Fabric) run where they are injected, a cancel returning at once.
 */
public class MouseHandler {
    private double x;
    private double y;

    /** host-side: moves the pointer to GUI position (x, y) */
    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** onPress(window, button, action, modifiers): a button went down or up: the open screen gets the click */
    public void onPress(long window, int button, int action, int modifiers) {
        if (Mixins.inject(this, "onPress", "HEAD", window, button, action, modifiers)) return;
        Minecraft mc = Minecraft.m_91087_();
        if (window != mc.m_91268_().m_85439_()) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action))) return;
        Screen screen = mc.f_91080_;
        if (screen == null) return; // in the world a click is the attack/use key: the host clicks blocks itself
        if (action == GLFW.GLFW_PRESS) screen.m_6375_(x, y, button);
        else if (action == GLFW.GLFW_RELEASE) screen.m_6348_(x, y, button);
    }

    /**
     * onScroll(window, xOffset, yOffset): the wheel turned; the amount is the options' (discrete scroll, wheel
     * sensitivity). The open screen under the pointer gets it, else Forge's scroll event (the hotbar is not kept).
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (Mixins.inject(this, "onScroll", "HEAD", window, xOffset, yOffset)) return;
        Minecraft mc = Minecraft.m_91087_();
        if (window != mc.m_91268_().m_85439_()) return;
        Options options = mc.f_91066_;
        double delta = (options.m_231837_().m_231551_() ? Math.signum(yOffset) : yOffset)
                * options.m_231836_().m_231551_();
        if (mc.f_91080_ != null) mc.f_91080_.m_6050_(x, y, delta);
        else MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
    }
}
