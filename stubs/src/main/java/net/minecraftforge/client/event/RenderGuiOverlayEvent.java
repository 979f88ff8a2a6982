// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.RenderGuiOverlayEvent: plain replacement of the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus events around the drawing of one HUD layer. */
public class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final NamedGuiOverlay overlay;

    private RenderGuiOverlayEvent(GuiGraphics guiGraphics, NamedGuiOverlay overlay) {
        this.guiGraphics = guiGraphics;
        this.overlay = overlay;
    }

    /** getGuiGraphics() */
    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    /** getOverlay(): the layer just drawn */
    public NamedGuiOverlay getOverlay() {
        return overlay;
    }

    /** After the layer was drawn. */
    public static class Post extends RenderGuiOverlayEvent {
        /** new Post(guiGraphics, overlay) (host side) */
        public Post(GuiGraphics guiGraphics, NamedGuiOverlay overlay) {
            super(guiGraphics, overlay);
        }
    }
}
