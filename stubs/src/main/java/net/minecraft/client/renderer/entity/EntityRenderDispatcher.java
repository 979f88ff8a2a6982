// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher: plain replacement of the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

/** Draws entities; headless it records the entity and where it stands. */
public class EntityRenderDispatcher {
    private boolean renderShadow = true;

    /** setRenderShadow(flag) */
    public void m_114468_(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }

    /** render(entity, x, y, z, yaw, partialTick, pose, buffers, light): records an "entity" entry at the feet */
    public void m_114384_(Entity entity, double x, double y, double z, float yaw, float partialTick,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f((float) x, (float) y, (float) z));
        DrawLog.add("entity", String.valueOf(entity.m_6095_()) + (renderShadow ? " shadow" : ""), p.x, p.y);
    }
}
