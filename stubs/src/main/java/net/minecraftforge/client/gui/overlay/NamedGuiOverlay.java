// Stand-in for Forge 1.20.1 net.minecraftforge.client.gui.overlay.NamedGuiOverlay: plain replacement of the members this mod calls.
package net.minecraftforge.client.gui.overlay;

/** One HUD layer; compared by identity. */
public final class NamedGuiOverlay {
}
