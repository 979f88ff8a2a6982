// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.Renderable: plain replacement of the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something that draws itself each frame. */
public interface Renderable {
    /** render(graphics, mouseX, mouseY, partialTick) */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
