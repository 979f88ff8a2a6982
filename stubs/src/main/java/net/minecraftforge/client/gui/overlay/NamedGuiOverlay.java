// Stand-in for Forge 1.20.1 net.minecraftforge.client.gui.overlay.NamedGuiOverlay: plain replacement of the members this mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One HUD layer, named by id; compared by identity. */
public final class NamedGuiOverlay {
    private final ResourceLocation id;

    /** new NamedGuiOverlay(id) */
    public NamedGuiOverlay(ResourceLocation id) {
        this.id = id;
    }

    /** id() */
    public ResourceLocation id() {
        return id;
    }
}
