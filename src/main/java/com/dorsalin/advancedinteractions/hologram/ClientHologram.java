/*
 * Builds an immutable client-side snapshot of a hologram from its server definition and answers
 * three questions for rendering and clicking: where it is now, how large its panel is in blocks,
 * and whether the local player may see it. The position follows an anchoring player when one is
 * found in the client level, or uses the stored static position. Panel size comes from the rows,
 * columns and panel style scaled into blocks. The click box is sized separately from boxWidth and
 * boxHeight.
 */
package com.dorsalin.advancedinteractions.hologram;

import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lekki snapshot hologramu dla klienta, budowany z {@link HologramDef}.
 * Daje pozycję (resolvePos), rozmiar panela i hit-box do kliknięć.
 */
public record ClientHologram(
        UUID id,
        String alias,
        Map<String, String> meta,               // m.in. 'attach.mode'
        boolean billboard,
        float fixedYawDeg,                      // obrót płaski (gdy nie billboard)
        HologramDef.AnchorType anchor,
        UUID anchorEntity,
        Vec3 offsetLocal,
        boolean privateToEntity,
        ResourceKey<Level> dim,
        Vec3 posStatic,
        List<String> lines,
        List<ClientHologramButton> buttons,
        List<String> apps,
        float scale,
        double range,
        double boxWidth,
        double boxHeight,
        // ---- 2D panel ----
        int rows,
        int cols,
        PanelStyle panelStyle,                  // padding + uiScale
        List<PanelWidget> widgets
) {
    public ResourceKey<Level> dimension() {
        return dim;
    }

    /**
     * Lists and meta are copied, so later edits to the definition do not reach the snapshot. Rows
     * and columns are raised to at least 1.
     */
    public static ClientHologram fromDef(HologramDef d, List<com.dorsalin.advancedinteractions.panel.PanelWidget> widgets) {
        List<ClientHologramButton> btns = new ArrayList<>();
        for (HologramDef.ButtonDef b : d.buttons) btns.add(new ClientHologramButton(b.id, b.label));
        return new ClientHologram(
                d.id, d.alias, Map.copyOf(d.meta),
                d.billboard, d.fixedYawDeg, d.anchor, d.anchorEntity, new Vec3(d.offX, d.offY, d.offZ),
                d.privateToEntity, d.dim, new Vec3(d.x, d.y, d.z),
                new ArrayList<>(d.lines), btns, new ArrayList<>(d.apps),
                d.scale, d.range, d.boxWidth, d.boxHeight,
                Math.max(1, d.rows), Math.max(1, d.cols), d.panelStyle,
                new ArrayList<>(widgets));
    }

    public Vec3 resolvePos(Minecraft mc) {
        if (anchor == HologramDef.AnchorType.ENTITY && anchorEntity != null && mc.f_91073_ != null) {
            // Only players are looked up by UUID, so an anchor on any other entity falls back to
            // the static position.
            Player player = mc.f_91073_.m_46003_(anchorEntity);
            if (player != null) {
                float pt = mc.m_91296_();
                float yaw = ((Object) player) instanceof LivingEntity le
                        ? Mth.m_14189_(pt, le.f_20884_, le.f_20883_)
                        : player.m_5675_(pt);
                double rad = Math.toRadians(yaw);
                // Forward is the horizontal facing direction from yaw. Right is forward rotated a
                // quarter turn in the horizontal plane, so offsets stay level whatever the pitch.
                Vec3 forward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
                Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
                Vec3 up = new Vec3(0, 1, 0);

                Vec3 base = player.m_20318_(pt);
                String mode = meta == null ? null : meta.get("attach.mode");
                if ("front".equals(mode)) {
                    // FRONT - przed graczem, nieco poniżej oczu; odległość rośnie z rozmiarem panelu.
                    double dist = Math.max(1.6, 0.75 * Math.max(widthBlocks(), heightBlocks()));
                    Vec3 chest = base.m_82520_(0, player.m_20192_() - 0.1, 0);
                    base = chest.m_82549_(forward.m_82490_(dist));
                } else if ("above".equals(mode)) {
                    // ABOVE - nad głową: wysokość bboxa + luz + połowa wysokości panelu.
                    base = base.m_82520_(0, player.m_20206_() + 0.3 + heightBlocks() / 2.0, 0);
                }
                // The local offset is applied last, after any attach mode: z moves along forward,
                // x along right and y straight up.
                return base
                        .m_82549_(forward.m_82490_(offsetLocal.f_82481_))
                        .m_82549_(right.m_82490_(offsetLocal.f_82479_))
                        .m_82549_(up.m_82490_(offsetLocal.f_82480_));
            }
        }
        // Reached when the anchor is not ENTITY, there is no anchor UUID or client level, or the
        // player is not loaded.
        return posStatic;
    }

    // ---- geometria panela ----
    /** Skala piksel→klocek, przez uiScale panela. */
    private double pixelToBlock() {
        // A missing style or a uiScale at or below 0.001 counts as 1. Scale is floored at 0.001,
        // so sizes stay positive; at scale 1 and uiScale 1, 40 pixels make one block.
        float ui = (panelStyle != null && panelStyle.uiScale > 0.001F) ? panelStyle.uiScale : 1.0F;
        return 0.025 * Math.max(0.001F, scale) * ui;
    }

    private int padding() {
        return panelStyle != null ? panelStyle.padding : 6;
    }

    public double widthBlocks() {
        // Example with no style (padding 6) and few columns: max(cols·COL_PX, 64) gives 64, plus
        // 12 is 76 px, or 1.9 blocks. Front mode then uses max(1.6, 0.75·1.9 = 1.425), so the
        // distance is 1.6.
        int w = Math.max(Math.max(1, cols) * PanelUnits.COL_PX, 64) + padding() * 2;
        return w * pixelToBlock();
    }

    public double heightBlocks() {
        int h = Math.max(Math.max(1, rows) * PanelUnits.ROW_PX, 16) + padding() * 2;
        return h * pixelToBlock();
    }

    /** Prywatny hologram widzi tylko właściciel. */
    public boolean visibleForLocalPlayer(Minecraft mc) {
        if (!privateToEntity) return true;
        // With no local player, the hologram stays hidden.
        return mc.f_91074_ != null && anchorEntity != null && anchorEntity.equals(mc.f_91074_.m_20148_());
    }

    public AABB clickBoundsAt(Vec3 p) {
        // Each side is at least 0.2. The box is axis-aligned and centred on p, uses the width on
        // both x and z, and ignores yaw and the computed panel size.
        double w = Math.max(0.2, boxWidth);
        double h = Math.max(0.2, boxHeight);
        return new AABB(
                p.f_82479_ - w / 2.0, p.f_82480_ - h / 2.0, p.f_82481_ - w / 2.0,
                p.f_82479_ + w / 2.0, p.f_82480_ + h / 2.0, p.f_82481_ + w / 2.0
        );
    }

    public record ClientHologramButton(String id, String label) {
    }
}
