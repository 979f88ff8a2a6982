// Stand-in for Forge 1.20.1 net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: plain replacement of the members this mod calls.
package net.minecraftforge.client.gui.overlay;

/** The vanilla HUD layers. */
public enum VanillaGuiOverlay {
    CROSSHAIR;

    private final NamedGuiOverlay type = new NamedGuiOverlay();

    /** type(): the layer as posted in RenderGuiOverlayEvent */
    public NamedGuiOverlay type() {
        return type;
    }
}
