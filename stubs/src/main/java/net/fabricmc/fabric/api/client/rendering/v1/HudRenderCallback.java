// Stand-in for Fabric API net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.GuiGraphics;

/** The in-game HUD was drawn (after the vanilla HUD, crosshair included). */
@FunctionalInterface
public interface HudRenderCallback {
    /** EVENT */
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (drawContext, tickDelta) -> {
        for (HudRenderCallback l : ls) l.onHudRender(drawContext, tickDelta);
    });

    void onHudRender(GuiGraphics drawContext, float tickDelta);
}
