// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.ItemRenderer: plain replacement of the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** Draws item models; headless it records the item and where its unit box's corner lands. */
public class ItemRenderer {
    /** renderStatic(stack, context, light, overlay, pose, buffers, level, seed): records an "item" entry */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack == null || stack.m_41619_()) return;
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(-0.5f, -0.5f, 0f));
        DrawLog.add("item", stack.m_41786_().getString() + " x" + stack.m_41613_(), a.x, a.y);
    }
}
