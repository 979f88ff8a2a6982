package com.dorsalin.advancedinteractions.client.render;

import com.dorsalin.advancedinteractions.client.HologramClientManager;
import com.dorsalin.advancedinteractions.client.HologramPicker;
import com.dorsalin.advancedinteractions.client.PanelClickCache;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.PanelRenderer;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Orchestrates 3D hologram drawing only.
 *  - Sets up matrices & shaders
 *  - For each visible hologram: delegates to PanelRenderer
 *  - Keeps PanelClickCache up-to-date for picking
 */
public class HologramRenderer {

    // -----------------------
    // Layout & depth tuning
    // -----------------------
    private static final float LINE_PAD_X = 2f;
    private static final float LINE_PAD_Y = 1f;
    private static final float LINE_GAP   = -1f;

    /** Push panels slightly toward the camera. */
    private static final float PANEL_Z_NUDGE_PX = 1f; // in HUD-scaled pixels, ~1.0px

    private static final RenderType HOLO_PANEL_LIT = Types.PANEL_LIT;

    private static final class Types extends RenderType {
        private Types() { super("", DefaultVertexFormat.f_85814_, VertexFormat.Mode.QUADS, 0, false, false, () -> {}, () -> {}); }

        static final RenderType PANEL_LIT = RenderType.m_173215_(
                "ai_holo_panel_lit",
                DefaultVertexFormat.f_85816_,
                VertexFormat.Mode.QUADS,
                256,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172832_))
                        .m_110685_(new RenderStateShard.TransparencyStateShard(
                                "translucent",
                                () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); },
                                () -> { RenderSystem.disableBlend(); }
                        ))
                        .m_110663_(new RenderStateShard.DepthTestStateShard("lequal", 515))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110677_(new RenderStateShard.OverlayStateShard(false))
                        .m_110671_(new RenderStateShard.LightmapStateShard(true)) // use world light
                        .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false)) // write color only, no depth
                        .m_110691_(true)
        );
    }


    // ======================================================================

    public static void onRenderLevel(PoseStack pose) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level or a player there is nothing to draw; returning here, before any render
        // state changes, leaves nothing to restore.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        Camera cam = mc.f_91063_.m_109153_();

        Vec3 camPos = cam.m_90583_();
        Font font = mc.f_91062_;

        // Save shader color & set neutral
        float[] prevShaderColor = RenderSystem.getShaderColor().clone();
        // The clone keeps a private copy of the old color for the restore in the finally block.
        // Neutral white stops panel colors being tinted by whatever the previous pass left set.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();

        // Push a fresh identity modelView
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();

        // The finally block always undoes the model-view change and the color change, even if a
        // panel throws. Otherwise later rendering would inherit the identity model view and the
        // white shader color.
        try {
            renderHolograms(mc, buffer, pose, cam, camPos);
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShaderColor(prevShaderColor[0], prevShaderColor[1], prevShaderColor[2], prevShaderColor[3]);
        }
    }

    /**
     * Draws every visible hologram with a position, farthest first, and refreshes its
     * PanelClickCache probe each frame. The world-space basis computed here must follow the same
     * rotations, scale and nudge as the pose, or clicks land off the drawn panel.
     */
    private static void renderHolograms(Minecraft mc, MultiBufferSource.BufferSource buffer, PoseStack pose, Camera cam, Vec3 camPos) {

        // Update picking hover.
        HologramPicker.updateHover(mc);

        // Draw far to near; holograms without a position are skipped
        List<ClientHologram> ordered = new ArrayList<>(HologramClientManager.visibleNow(256 * 1024.0));
        // This must run before the sort: the comparator dereferences resolvePos without a null
        // check.
        ordered.removeIf(h -> h.resolvePos(mc) == null);
        // Sorting descending by distance to the camera draws far panels first, so nearer
        // translucent panels blend over them.
        ordered.sort((a, b) -> Double.compare(b.resolvePos(mc).m_82557_(camPos), a.resolvePos(mc).m_82557_(camPos)));

        for (ClientHologram h : ordered) {
            Vec3 p = h.resolvePos(mc);
            // resolvePos is called again here, so its result is checked again; skipping happens
            // before the push, keeping push and pop balanced.
            if (p == null) continue;

            // Paired with the pop at the end of the loop; no path between them may leave the
            // iteration early.
            pose.m_85836_();

            // Translate to hologram world pos in camera-relative space
            pose.m_85837_(p.f_82479_ - camPos.f_82479_, p.f_82480_ - camPos.f_82480_, p.f_82481_ - camPos.f_82481_);

            // Orientation: follow the camera when billboarded, otherwise a fixed yaw
            float usedYaw   = h.billboard() ? cam.m_90590_()  : h.fixedYawDeg();
            // A billboard also tilts with the camera pitch. A fixed panel stays upright with pitch
            // 0 and only its yaw applied.
            float usedPitch = h.billboard() ? cam.m_90589_()  : 0f;
            pose.m_252781_(Axis.f_252436_.m_252977_(-usedYaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(usedPitch));

            // Size
            float base = 0.025f * Math.max(0.001f, h.scale());
            float uiScale = 1.0f;
            // A missing style, or a uiScale of 0.001 or less, falls back to 1.
            if (h.panelStyle() != null && h.panelStyle().uiScale > 0.001f) uiScale = h.panelStyle().uiScale;

            // Flip to Minecraft's text space (+X right, -Y up) and applying UI scale on top of base.
            pose.m_85841_(-base, -base, base);
            pose.m_252880_(0f, 0f, 1f);
            pose.m_85841_(uiScale, uiScale, 1f);

            // Build a HologramDef view for renderer modules
            HologramDef view = new HologramDef();
            view.id     = h.id();
            view.alias   = h.alias();
            view.dim   = h.dim();
            view.x= p.f_82479_; view.y = p.f_82480_; view.z = p.f_82481_;
            if (h.meta() != null) view.meta.putAll(h.meta());
            view.rows   = Math.max(1, h.rows());
            view.cols   = Math.max(1, h.cols());
            view.panelStyle    = h.panelStyle() != null ? h.panelStyle() : new PanelStyle();
            view.widgets.clear(); view.widgets.addAll(h.widgets());

            // Panel size in pixels (unscaled HUD-pixels)
            int pad  = view.panelStyle != null ? view.panelStyle.padding : 6;
            // Minimum panel size is 64 by 16 pixels before padding. Example: pxW 64 with padding 6
            // gives totalW 76.
            int pxW  = Math.max(view.cols * PanelUnits.COL_PX, 64);
            int pxH  = Math.max(view.rows * PanelUnits.ROW_PX, 16);
            int totalW = pxW + pad * 2;
            int totalH = pxH + pad * 2;

            // --- Precompute panel basis in WORLD space (yaw around +Y; pitch around +X)
            float yaw   = -usedYaw * 0.017453292F;
            float pitch = usedPitch * 0.017453292F;
            float cy = (float) Math.cos(yaw),  sy = (float) Math.sin(yaw);
            float cx = (float) Math.cos(pitch), sx = (float) Math.sin(pitch);

            // Right (+X axis after pose: model "right")
            Vec3 right = new Vec3(cy, 0, -sy).m_82541_();

            // Up (+Y axis after pose).
            Vec3 up = new Vec3(sy * sx, cx, cy * sx).m_82541_();

            // Forward (+Z axis after pose), the direction of the z nudge.
            Vec3 forward = new Vec3(sy * cx, -sx, cy * cx).m_82541_();

            // The local z nudge converted to world units.
            float zNudgeWorld = PANEL_Z_NUDGE_PX * base;

            // U,V are the **world** direction vectors for +X,+Y in HUD pixels (with pitch/yaw and uiScale).
            Vec3 u = right.m_82490_(-base * uiScale);
            Vec3 v = up.m_82490_(-base * uiScale);

            // The panel plane center in world, with the z nudge forward.
            Vec3 planeCenter = p.m_82549_(forward.m_82490_(zNudgeWorld));
            // Top-left corner position (so we can do fraction math directly)
            Vec3 origin = planeCenter
                    .m_82546_(u.m_82490_(totalW / 2.0))
                    .m_82546_(v.m_82490_(totalH / 2.0));

            // Stash the plane probe for picking
            PanelClickCache.put(h.id(), new PanelClickCache.Probe(
                    origin, u, v, pxW, pxH, pad, mc.f_91073_.m_46467_()
            ));

            // --- Draw with the origin at the panel's top-left, centered on the hologram.
            pose.m_252880_(-totalW / 2f, -totalH / 2f, 0f);
            PanelRenderer.renderPanel(view, pose, buffer, mc.f_91073_, mc.f_91074_);

            pose.m_85849_();
            // Flushing after each hologram draws its batch before the next, nearer one, so
            // blending follows the sorted order.
            buffer.m_109911_();
        }

        // Flush
        buffer.m_109911_();
    }

    private static void drawPanelLit(PoseStack pose, MultiBufferSource buffers,
                                     float x0, float y0, float x1, float y1,
                                     float r, float g, float b, float a) {
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(HOLO_PANEL_LIT);

        // Full-bright lightmap so it doesn't get darkened by the world/AO
        // Pack (blockLight, skyLight) as (15,15) -> 0x00F000F0
        int light = 15728880;

        float z = 0.0f;
        vc.m_252986_(m, x0, y0, z).m_85950_(r,g,b,a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x0, y1, z).m_85950_(r,g,b,a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x1, y1, z).m_85950_(r,g,b,a).m_85969_(light).m_5752_();
        vc.m_252986_(m, x1, y0, z).m_85950_(r,g,b,a).m_85969_(light).m_5752_();
    }

}
