// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.block.BlockRenderDispatcher: plain replacement of the members this mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Draws block models; headless it records the block state and where its unit cube's corner lands. */
public class BlockRenderDispatcher {
    /** renderSingleBlock(state, pose, buffers, light, overlay): records a "block" entry */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0f, 0f, 0f));
        DrawLog.add("block", String.valueOf(state), a.x, a.y);
    }
}
