// Stand-in for Fabric API net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

/** What a world render event hands its listeners. */
public interface WorldRenderContext {
    /** matrixStack(): the camera's pose */
    PoseStack matrixStack();
}
