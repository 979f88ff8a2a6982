// Stand-in for Forge 1.20.1 net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: plain replacement of the members this mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD layers. */
public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
    }

    /** type(): the layer as posted in RenderGuiOverlayEvent */
    public NamedGuiOverlay type() {
        return type;
    }
}
