/*
 * Draws a hologram panel's background and widgets into the world with immediate-mode vertex
 * batches, and publishes a hitbox for every interactive widget so clicks and hovers can be matched
 * later. renderPanel is the entry point: it fills the background, draws shapes, images and charts
 * sorted by layer, then draws text, inputs and buttons in list order. For each widget, fx resolves
 * hover, press and disabled state, and Fx.apply folds that state into the widget's animation
 * frame. The hitboxes collected along the way are stored in PanelClickCache under the panel id.
 * Several static values are shared between calls: alphaMul carries the current widget's fade into
 * every colour helper and has to be reset after each widget, capture turns polygon emitters into
 * outline collectors, and caches keep parsed RichText, icon item stacks and inline entities.
 * widgetBox repeats renderPanel's measuring rules so callers can get a widget's box without
 * drawing it.
 */
package com.dorsalin.advancedinteractions.panel;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.client.PanelClickCache;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.util.TextFmt;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class PanelRenderer {

    /**
     * Entities built for inline entity icons, keyed by the icon token. renderEntityInline empties
     * the map when the client level changes, and every access synchronizes on the map itself.
     */
    private static final java.util.Map<String, net.minecraft.world.entity.Entity> ENTITY_INLINE_CACHE = new java.util.LinkedHashMap<>();
    /**
     * Level that the cached entities were created in. It is compared by reference, so switching
     * worlds throws away every cached entity before the next lookup.
     */
    private static net.minecraft.world.level.Level ENTITY_INLINE_CACHE_LEVEL = null;

    /** GL state for untextured panel geometry: depth test on, depth writes off, blending, position-colour shader. */
    private static void beginPanel2D(float a) {
        // Depth testing stays on but depth writes are turned off, so later panel layers drawn at
        // the same depth are not rejected by the depth values of earlier ones. The shader colour
        // is reset to white so a tint left over from another draw does not multiply into the
        // per-vertex colours.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShader(GameRenderer::m_172811_);
    }

    /**
     * Counterpart of beginPanel2D, called after each batch is flushed: depth writes come back on
     * and blending is switched off, while depth testing is left enabled.
     */
    private static void endPanel2D() {
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    // ===== numeric helpers =====
    private static float clampF(float v, float min, float max) {
        // Used to keep panel brightness in [0, 2] and interpolation factors in [0, 1].
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * Channels scaled by a brightness above 1 can go past 255. For example, 200 * 1.5 = 300 is
     * clamped to 255 here so it cannot spill into the neighbouring byte.
     */
    private static int clamp255(int v) {
        if (v < 0) return 0;
        if (v > 255) return 255;
        return v;
    }

    /** Fade factor applied to alpha by applyBrightnessToArgb / mulAlpha. Set
     *  per widget from its animation frame and reset to 1 afterwards. */
    private static float alphaMul = 1f;

    /**
     * Scales one alpha byte by the current fade. Worked values: alpha 200 at alphaMul 0.5 gives
     * 100, and alpha 10 at alphaMul 0.1 rounds to 1 and is raised to 4. An alpha of 0 stays 0, and
     * when alphaMul is 1 or more the input comes back unchanged.
     */
    private static int mulAlpha(int a) {
        if (alphaMul >= 1f || a == 0) return a;
        // floor of 4 keeps a faded, non-zero alpha from vanishing entirely
        return Math.max(4, Math.round(a * alphaMul));
    }

    /**
     * Alpha goes through mulAlpha, so the current widget fade applies, and each RGB channel is
     * scaled by brightness and clamped. Example with no fade: 0xFF804020 at brightness 1.5 gives r
     * 192, g 96, b 48, so the result is 0xFFC06030.
     */
    private static int applyBrightnessToArgb(int argb, float brightness) {
        if (brightness == 1f && alphaMul >= 1f) return argb;
        int a = mulAlpha((argb >>> 24) & 0xFF);
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;

        r = clamp255(Math.round(r * brightness));
        g = clamp255(Math.round(g * brightness));
        b = clamp255(Math.round(b * brightness));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Same channel scaling as applyBrightnessToArgb, but with no alpha and no fade. The top byte
     * of the result is always zero, so the caller has to add its own alpha, as GradientPart does.
     */
    private static int applyBrightnessToRgb(int rgb, float brightness) {
        if (brightness == 1f) return (rgb & 0xFFFFFF);
        int r = (rgb >>> 16) & 0xFF;
        int g = (rgb >>> 8) & 0xFF;
        int b = rgb & 0xFF;
        r = clamp255(Math.round(r * brightness));
        g = clamp255(Math.round(g * brightness));
        b = clamp255(Math.round(b * brightness));
        return (r << 16) | (g << 8) | b;
    }

    /** When set, {placeholder} text is shown raw instead of resolved. */
    public static boolean rawPlaceholders = false;

    /** Text for display: placeholders resolved (unless raw), then passed
     *  through TextFmt.mc. */
    private static String resolveForDisplay(String text, Placeholders.PHContext ctx) {
        // In raw mode a null text becomes an empty string and placeholders stay as typed. Either
        // way the result goes through TextFmt.mc, so callers always get formatted display text.
        return com.dorsalin.advancedinteractions.util.TextFmt.mc(rawPlaceholders
                ? (text == null ? "" : text)
                : Placeholders.apply(text, ctx));
    }

    /** Approximate local-space box (x, y, w, h) of a widget, using the
     *  renderer's measurement and anchoring. */
    public static float[] widgetBox(HologramDef def, PanelWidget w, net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player viewer) {
        // Padding defaults to 6 when the panel has no style, which is the same fallback
        // renderPanel uses, so boxes from here line up with what gets drawn.
        int pad = def.panelStyle != null ? def.panelStyle.padding : 6;
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        // Inline icon size is at least 16 px, or the font line height plus one if that is larger.
        // renderPanel computes the same value, so RichText measures widths identically in both
        // places.
        int iconPx = Math.max(16, font.f_92715_ + 1);
        Placeholders.PHContext ph = new Placeholders.PHContext(level, viewer, def);
        if (w instanceof TextWidget tw) {
            // Text box: its width is the measured rich-text width. Alignment moves the left edge
            // back by the scaled width; for example, width 40 at scale 0.5 with center alignment
            // moves sx left by 10. The y value includes the same extra 2 px that renderPanel adds
            // to text.
            int textW = RichText.cached(resolveForDisplay(tw.text(), ph)).measureWidth(font, iconPx);
            float s = tw.scale();
            float sx = (float) tw.x() + pad;
            if ("center".equals(tw.align())) sx -= (textW * s) / 2f;
            else if ("right".equals(tw.align())) sx -= (textW * s);
            // The width and height are at least 2, so empty text still yields a box that can be
            // selected.
            return new float[]{ sx, (float) tw.y() + pad + 2f, Math.max(2f, textW * s), Math.max(2f, font.f_92715_ * s) };
        } else if (w instanceof ButtonWidget bw) {
            int textW = RichText.cached(resolveForDisplay(bw.label(), ph)).measureWidth(font, iconPx);
            ButtonStyle st = bw.style();
            // Content width: an icon-only button uses the icon size (at least 2). A button with an
            // icon and a label uses label + icon + ICON_GAP. A button without an icon uses the
            // label width alone.
            float iconW = st.icon.isBlank() ? 0f : Math.max(2f, st.iconSize);
            float contentW = st.icon.isBlank() ? textW
                    : (st.iconPos == ButtonStyle.IconPos.ONLY ? iconW : textW + iconW + ICON_GAP);
            // When w or h is not positive the button sizes itself: content width + 8 by the larger
            // of line height and icon size + 6. For example, a 30 px label with no icon and a 9 px
            // font gives 38 x 15 before scaling.
            double bw0 = bw.w() > 0 ? bw.w() : contentW + 8f;
            double bh0 = bw.h() > 0 ? bw.h() : Math.max(font.f_92715_, iconW) + 6f;
            // The button box is scaled from its top-left corner and ignores the animation offset,
            // unlike the hitbox built in renderPanel.
            return new float[]{ (float) (pad + bw.x()), (float) (pad + bw.y()),
                    (float) (bw0 * bw.scale()), (float) (bh0 * bw.scale()) };
        } else if (w instanceof ShapeWidget sw) {
            return new float[]{ (float) sw.x() + pad, (float) sw.y() + pad,
                    (float) (sw.w() * sw.scale()), (float) (sw.h() * sw.scale()) };
        } else if (w instanceof ImageWidget iw) {
            return new float[]{ (float) iw.x() + pad, (float) iw.y() + pad,
                    (float) (iw.w() * iw.scale()), (float) (iw.h() * iw.scale()) };
        } else if (w instanceof ChartWidget cw) {
            return new float[]{ (float) cw.x() + pad, (float) cw.y() + pad,
                    (float) (cw.w() * cw.scale()), (float) (cw.h() * cw.scale()) };
        } else if (w instanceof InputWidget in) {
            return new float[]{ (float) in.x() + pad, (float) in.y() + pad,
                    (float) (in.w() * in.scale()), (float) (in.h() * in.scale()) };
        } else {
            // Any other widget type gets a 4 x 4 marker box at its padded position.
            return new float[]{ (float) w.x() + pad, (float) w.y() + pad, 4, 4 };
        }
    }

    /**
     * Draws one panel and rebuilds its hitboxes. The order is fixed: background, then layered
     * widgets, then text, inputs and buttons, so later items paint over earlier ones. Each
     * widget's hitbox is recorded even when the widget is faded out.
     */
    public static void renderPanel(HologramDef def, PoseStack pose, MultiBufferSource buffers, net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player viewer) {
        // Single context for all widget resolution in this frame.
        Placeholders.PHContext phCtx = new Placeholders.PHContext(level, viewer, def);

        // Brightness 1 leaves colours unchanged, and the value is limited to [0, 2] before being
        // multiplied into every colour.
        float brightness = def.panelStyle != null ? def.panelStyle.brightness : 1.0f;
        brightness = clampF(brightness, 0f, 2f);

        int pad = def.panelStyle != null ? def.panelStyle.padding : 6;

        // The canvas size comes from the grid: at least 64 px wide and 16 px tall, with padding
        // added on both sides. For example, pxW 100 with pad 6 gives totalW 112. Widget
        // coordinates are offset by pad inside this box.
        int pxW = Math.max(def.cols * PanelUnits.COL_PX, 64);
        int pxH = Math.max(def.rows * PanelUnits.ROW_PX, 16);
        int totalW = pxW + pad * 2;
        int totalH = pxH + pad * 2;

        pose.m_85836_();

        // Panel bg: corner radius or border -> outline polygon fill (+ ring).
        // Plain filled square -> a single quad.
        int bgCol = def.panelStyle != null ? def.panelStyle.bg : 0xAA000000;
        // A rounded or bordered background is drawn as an outline polygon. A plain background is
        // drawn as a single quad from (0,0) to (totalW, totalH).
        PanelStyle ps = def.panelStyle;
        // A corner radius selects the rounded outline. A border without a radius uses the square
        // outline, which keeps body and ring built from the same shape so their vertex counts
        // match, as fillRing requires.
        if (ps != null && (ps.cornerRadius > 0f || ps.borderWidth > 0f)) {
            ButtonStyle.Shape sh = ps.cornerRadius > 0f
                    ? ButtonStyle.Shape.ROUNDED
                    : ButtonStyle.Shape.SQUARE;
            // The body outline has inset 0. The border ring is the band between it and the same
            // outline inset by borderWidth, so the border is drawn inside the panel edge.
            float[] body = bodyOutline(sh, ps.cornerRadius, totalW, totalH, 0f);
            int cT = applyBrightnessToArgb(bgCol, brightness);
            // The same colour for top and bottom turns off fillOutline's vertical gradient.
            fillOutline(pose, body, totalW, totalH, cT, cT);
            if (ps.borderWidth > 0f) {
                float[] ring = bodyOutline(sh, ps.cornerRadius, totalW, totalH, ps.borderWidth);
                fillRing(pose, body, ring, applyBrightnessToArgb(ps.borderColor, brightness));
            }
        } else {
            drawQuad(pose, totalW, totalH, applyBrightnessToArgb(bgCol, brightness));
        }

        pose.m_85849_();

        // The same font is used for measuring and drawing everything below, so text widths and
        // hitboxes agree.
        Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;

        // Hitboxes collected this frame; published to the click cache at the end.
        java.util.List<PanelClickCache.ButtonRect> buttonRects = new java.util.ArrayList<>();

        // Shapes, images and charts draw first, ordered by their `layer`
        // (then list order). Text/buttons/inputs draw after.
        final class LayerEntry { final int index; final PanelWidget w; final int layer; LayerEntry(int index, PanelWidget w, int layer){this.index=index;this.w=w;this.layer=layer;} }
        // Each layered widget keeps its list index so the sort below can break ties in list order.
        List<LayerEntry> shapes = new ArrayList<>();
        for (int i = 0; i < def.widgets.size(); i++) {
            PanelWidget w = def.widgets.get(i);
            if (w instanceof ShapeWidget sw) shapes.add(new LayerEntry(i, sw, sw.layer()));
            else if (w instanceof ImageWidget iw) shapes.add(new LayerEntry(i, iw, iw.layer()));
            else if (w instanceof ChartWidget cw) shapes.add(new LayerEntry(i, cw, cw.layer()));
        }
        // Sort by layer, then by list position. For example, layers [2, 0, 0] at indices 0, 1, 2
        // are drawn in the order 1, 2, 0.
        shapes.sort(java.util.Comparator.comparingInt((LayerEntry e) -> e.layer).thenComparingInt(e -> e.index));
        // Disabled ids are read once per frame from the panel meta and shared by every fx call
        // below.
        java.util.Set<String> disabledIds = disabledIds(def);
        for (LayerEntry e : shapes) {
            // The state overlay is folded into the animation frame here. Everything below,
            // including the hitbox, uses the combined frame.
            Fx fx = fx(def, e.w, disabledIds);
            WidgetAnim.Frame af = fx.apply(animFrame(def, e.w));
            float rot = e.w.rotation() + af.rotation();
            // The hitbox is added before the fade check, so a fully faded layered widget still
            // keeps its click and hover area.
            if (fx.tracked) buttonRects.add(layeredRect(e.w, af, rot, fx));
            // Below 2% alpha nothing is drawn. 0.02 is the same visibility threshold the second
            // pass uses.
            if (af.alpha() < 0.02f) continue;
            // From here until the reset, every colour helper multiplies alpha by this widget's
            // fade. Each branch of this loop sets alphaMul back to 1 before moving on.
            alphaMul = af.alpha();
            float bright = brightness * af.bright();
            if (e.w instanceof ImageWidget iw) {
                drawImageWidget(pose, iw, pad, af, bright, phCtx);
                alphaMul = 1f;
                continue;
            }
            if (e.w instanceof ChartWidget cw) {
                // A panel without an id is drawn in preview mode, where charts show a sample curve
                // instead of live data.
                drawChartWidget(pose, buffers, font, cw, pad, af, bright, phCtx, def.id == null);
                alphaMul = 1f;
                continue;
            }
            ShapeWidget sw = (ShapeWidget) e.w;
            float sx = (float) sw.x() + pad + af.dx();
            float sy = (float) sw.y() + pad + af.dy();
            // Shape sizes are rounded to whole pixels, the same rounding layeredRect uses, so the
            // hit area matches the drawn shape.
            int ww = (int) Math.round(sw.w() * sw.scale());
            int hh = (int) Math.round(sw.h() * sw.scale());
            pose.m_85836_();
            pose.m_252880_(sx, sy, 0f);
            // Rotation and animation scale pivot on the shape's own centre, so the shape spins or
            // grows in place.
            transformAbout(pose, ww, hh, rot, af.scale());
            renderShape(pose, ww, hh, sw, bright);
            RenderSystem.enableDepthTest();
            pose.m_85849_();
            alphaMul = 1f;
        }

        // Second pass over the widgets in list order. Text, inputs and buttons paint over every
        // layered widget, whatever their layer.
        for (PanelWidget w : def.widgets) {
            if (!(w instanceof TextWidget) && !(w instanceof ButtonWidget) && !(w instanceof InputWidget)) continue;

            Fx fx = fx(def, w, disabledIds);
            WidgetAnim.Frame af = fx.apply(animFrame(def, w));
            // A faded widget is skipped only when it has no hitbox. Tracked widgets carry on so
            // their hitbox is still recorded.
            if (af.alpha() < 0.02f && !fx.tracked) continue;
            // Fade the whole widget through the alpha factor.
            alphaMul = Math.min(1f, af.alpha());

            if (w instanceof TextWidget tw) {
                // Text sits 2 px below its padded position, the same offset widgetBox uses.
                float sx = (float) tw.x() + pad + af.dx();
                float sy = (float) tw.y() + pad + 2 + af.dy();
                float scale = tw.scale();
                int iconPx = Math.max(16, font.f_92715_ + 1);
                // Placeholders are resolved first, then the animation's text effect is applied.
                // The parse cache is keyed by the final string, so text that changes every frame
                // creates new cache entries.
                String resolved = animText(def, tw, resolveForDisplay(tw.text(), phCtx));
                RichText rich = RichText.cached(resolved);
                int textW = rich.measureWidth(font, iconPx);
                int textH = font.f_92715_;

                String align = tw.align();
                if ("center".equals(align)) {
                    sx -= (textW * scale) / 2f;
                } else if ("right".equals(align)) {
                    sx -= (textW * scale);
                }

                float rot = tw.rotation() + af.rotation();
                // Hitbox coordinates are canvas-local without padding, so pad is subtracted from
                // sx and sy, which already include the alignment shift, the 2 px offset and the
                // animation offset. The box is the unscaled text size, and the scale is passed
                // separately.
                if (fx.tracked) buttonRects.add(rect(tw.id(),
                        com.dorsalin.advancedinteractions.panel.ClickSettings.primaryAction(tw),
                        sx - pad, sy - pad,
                        Math.max(2, textW), textH, Math.max(2, textW), textH,
                        scale, rot, af.scale(),
                        PanelClickCache.ButtonRect.RECT, 0.0, 0, fx));
                // This check runs only after the hitbox has been recorded, so invisible text can
                // still be hovered and clicked.
                if (af.alpha() < 0.02f) { alphaMul = 1f; continue; }
                pose.m_85836_();
                pose.m_252880_(sx, sy, 0f);
                // The transform pivots on the unscaled text box, and the widget scale is applied
                // after it, so the scale works from the pivoted origin.
                transformAbout(pose, textW, textH, rot, af.scale());
                pose.m_85841_(scale, scale, 1f);
                RenderSystem.enableDepthTest();

                // The animation colour effect applies to the widget's base colour. The RichText
                // parts can still override it with § tints or gradients.
                int textColor = animColor(def, tw, tw.color());
                rich.render(pose, buffers, font, 0f, 0f, textColor, iconPx, brightness * af.bright());

                pose.m_85849_();
            } else if (w instanceof InputWidget in) {
                // Whole rect is the click target.
                float s = in.scale();
                float iw = (float) in.w(), ih = (float) in.h();
                float rot = in.rotation() + af.rotation();
                buttonRects.add(rect(in.id(), "", in.x() + af.dx(), in.y() + af.dy(),
                        iw, ih, iw, ih, s, rot, af.scale(),
                        PanelClickCache.ButtonRect.ROUNDED, 2.0, 0, fx));
                if (af.alpha() < 0.02f) { alphaMul = 1f; continue; }
                pose.m_85836_();
                // The drawing position adds pad, but the hitbox above does not, because hitboxes
                // are stored in canvas-local space.
                pose.m_252880_((float) (pad + in.x()) + af.dx(), (float) (pad + in.y()) + af.dy(), 0f);
                transformAbout(pose, iw, ih, rot, af.scale());
                pose.m_85841_(s, s, 1f);
                // The hover state is passed through so drawInput can draw a thicker, fully opaque
                // accent ring while the input is hovered.
                drawInput(pose, buffers, font, def, in, phCtx, iw, ih, brightness * af.bright(), fx.hovered);
                pose.m_85849_();
            } else {
                ButtonWidget bw = (ButtonWidget) w;
                ButtonStyle st = bw.style();
                String label = animText(def, bw, resolveForDisplay(bw.label(), phCtx));
                int iconPx = Math.max(16, font.f_92715_ + 1);
                RichText rich = RichText.cached(label);
                int textW = rich.measureWidth(font, iconPx);
                int textH = font.f_92715_;

                boolean hasIcon = !st.icon.isBlank();
                // An icon-only layout needs both an icon and IconPos.ONLY. Without an icon the
                // position setting has no effect.
                boolean iconOnly = hasIcon
                        && st.iconPos == ButtonStyle.IconPos.ONLY;
                float iconW = hasIcon ? Math.max(2f, st.iconSize) : 0f;
                float contentW = iconOnly ? iconW
                        : textW + (hasIcon ? iconW + ICON_GAP : 0f);

                float bx0 = (float) (pad + bw.x()) + af.dx();
                float by0 = (float) (pad + bw.y()) + af.dy();
                // When w or h is not positive, the button uses the same automatic size as
                // widgetBox, so both report the same box.
                double baseW = bw.w() > 0 ? bw.w() : contentW + 8;
                double baseH = bw.h() > 0 ? bw.h() : Math.max(textH, iconW) + 6;
                float s = bw.scale();

                // State colours: hover, press, disabled.
                com.dorsalin.advancedinteractions.panel.ClickSettings cs = bw.interaction();
                // Without ClickSettings, hover effects are on by default.
                boolean hoverFx = cs == null || cs.hoverEffect;
                int fill = bw.color();
                if (fx.hovered) {
                    // Hover colour rules: if the hover colour has a non-zero alpha it replaces the
                    // fill. If it is exactly 0 and hover effects are on, a translucent white is
                    // blended over the fill; for example 0xFF202020 becomes 0xFF4A4A4A. A hover
                    // colour with zero alpha but non-zero RGB leaves the fill as it is.
                    int hov = bw.colorHover(); // own alpha decides whether hover replaces the fill
                    if (((hov >>> 24) & 0xFF) > 0) fill = hov;
                    else if (hov == 0 && hoverFx) fill = blendOver(fill, 0x30FFFFFF); // white tint
                }
                // Press is applied after hover, so a pressed, hovered button starts from the hover
                // colour. Without a press colour the overlay alpha is press * 80; for example
                // press 0.5 gives white at alpha 40.
                if (fx.press > 0f) {
                    // No press colour -> generic brighten, otherwise lerp to it.
                    fill = st.pressedColor != 0 ? lerpArgb(fill, st.pressedColor, fx.press)
                            : blendOver(fill, ((int) (fx.press * 80f) << 24) | 0xFFFFFF);
                }
                // The label starts as opaque white, and only the animation colour effect can
                // change it.
                int labelColor = animColor(def, bw, 0xFFFFFFFF);
                if (fx.disabled) {
                    // Disabled overrides hover and press: the disabled colour
                    // if set, otherwise a greyed-out version of the fill.
                    fill = st.disabledColor != 0 ? st.disabledColor : greyOut(fill);
                    labelColor = 0xFFA0A0A0;
                }

                // The final scale multiplies the animation scale, the hover scale (only when hover
                // effects are on) and a press factor that moves from 1 toward pressedScale. For
                // example, pressedScale 0.9 at press 0.5 gives a factor of 0.95.
                float k = af.scale();
                if (fx.hovered && hoverFx) k *= st.hoverScale;
                if (fx.press > 0f)
                    k *= 1f - (1f - st.pressedScale) * fx.press; // lerp 1->pressedScale

                // Click area may differ from the drawn size.
                double clickW = bw.boundsW() > 0 ? bw.boundsW() : baseW;
                // The click area can differ from the drawn size. rect scales the click area about
                // the centre with the same factor k used for drawing.
                double clickH = bw.boundsH() > 0 ? bw.boundsH() : baseH;
                float rot = bw.rotation() + af.rotation();
                // The hit test shape follows the button shape. SQUARE maps to a rectangle, CIRCLE
                // to an ellipse, and every other shape, including PILL, to a rounded rectangle.
                int hs = switch (st.shape) {
                    case SQUARE -> PanelClickCache.ButtonRect.RECT;
                    case CIRCLE -> PanelClickCache.ButtonRect.ELLIPSE;
                    default -> PanelClickCache.ButtonRect.ROUNDED;
                };
                // ROUNDED buttons use the style radius for hit testing. Other shapes use half the
                // smaller click side, which turns a rounded hit shape into pill ends.
                double rad = st.shape == ButtonStyle.Shape.ROUNDED
                        ? st.radius : Math.min(clickW, clickH) / 2;
                buttonRects.add(rect(bw.id(), bw.actionId(),
                        bw.x() + af.dx(), bw.y() + af.dy(), baseW, baseH, clickW, clickH,
                        s, rot, k, hs, rad, 0, fx));
                if (af.alpha() < 0.02f) { alphaMul = 1f; continue; }
                pose.m_85836_();
                pose.m_252880_(bx0, by0, 0f);
                // Pivot about the button centre -> grows in place.
                transformAbout(pose, (float) baseW, (float) baseH, rot, k);
                pose.m_85841_(s, s, 1f);

                // Glow, body fill, then border.
                float bright = brightness * af.bright();
                // The glow rings are drawn only when the button is hovered and its style enables
                // hover glow.
                drawButtonBody(pose, st, (float) baseW, (float) baseH, fill, bright, fx.hovered && st.hoverGlow);

                // Content centred as a group: [icon][gap][label].
                float cx0 = ((float) baseW - contentW) / 2f;
                RenderSystem.enableDepthTest();

                if (hasIcon) {
                    // An icon placed on the RIGHT starts after the label and the gap. Any other
                    // placement starts the icon at the group's left edge.
                    float ix = st.iconPos == ButtonStyle.IconPos.RIGHT
                            ? cx0 + textW + ICON_GAP : cx0;
                    drawButtonIcon(pose, buffers, font, st, ix, ((float) baseH - iconW) / 2f, iconW,
                            fx.disabled ? 0xFFA0A0A0 : 0xFFFFFFFF, bright);
                }
                if (!iconOnly) {
                    // The label moves right past the icon only for LEFT placement. With RIGHT
                    // placement, or with no icon, it starts at the group's left edge.
                    float tx = (hasIcon && st.iconPos == ButtonStyle.IconPos.LEFT)
                            ? cx0 + iconW + ICON_GAP : cx0;
                    float ty = ((float) baseH - textH) / 2f;
                    pose.m_85836_();
                    pose.m_252880_(tx, ty, 0f);
                    rich.render(pose, buffers, font, 0f, 0f, labelColor, iconPx, bright);
                    pose.m_85849_();
                }
                pose.m_85849_();
            }
            // Reset after each widget so the next widget's colours do not pick up this fade.
            alphaMul = 1f;
        }
        alphaMul = 1f; // never leak the fade past this panel

        // Publish hitboxes in canvas-local space.
        if (def.id != null) {
            PanelClickCache.putButtons(def.id, buttonRects);
        }
    }

    /** Current value of an input ({input.<name>}), falling back to its initial value. */
    public static String inputValue(HologramDef def, InputWidget in, Placeholders.PHContext ph) {
        // The live value comes from the {input.<name>} placeholder. A null or empty result counts
        // as unset and falls back to the initial value, and so does raw-placeholder mode or a
        // panel without an id.
        if (def.id != null && !rawPlaceholders) {
            String v = Placeholders.apply("{input." + in.name() + "}", ph);
            if (v != null && !v.isEmpty()) return v;
        }
        return in.initialValue();
    }

    /**
     * Pixel gap between a button's icon and its label. Inside RichText, a separate ICON_GAP field
     * of 1 hides this one.
     */
    private static final float ICON_GAP = 3f;
    private static void drawInput(PoseStack pose, MultiBufferSource buffers, Font font,
                                  HologramDef def, InputWidget in, Placeholders.PHContext ph,
                                  float w, float h, float bright, boolean hovered) {
        // Input body: a rounded box with radius 2. The accent ring is the band between this box
        // and the same outline inset by 1 px when hovered or 0.6 px otherwise, drawn at full
        // accent alpha when hovered and at half alpha otherwise.
        float[] box = bodyOutline(ButtonStyle.Shape.ROUNDED,
                2f, w, h, 0f);
        int fill = applyBrightnessToArgb(in.fill(), bright);
        int accent = applyBrightnessToArgb(in.accent(), bright);
        int textCol = applyBrightnessToArgb(in.textColor(), bright);
        // The muted colour keeps the text colour's alpha but replaces its RGB with a fixed grey.
        // It is used for hints and secondary labels.
        int muted = applyBrightnessToArgb((in.textColor() & 0xFF000000) | 0x9A9AA8, bright);

        fillOutline(pose, box, w, h, fill, fill);
        fillRing(pose, box, bodyOutline(ButtonStyle.Shape.ROUNDED,
                        2f, w, h, hovered ? 1f : 0.6f),
                hovered ? accent : withAlphaF(accent, 0.5f));

        String value = inputValue(def, in, ph);
        String label = resolveForDisplay(in.label(), ph);
        // The vertical text position centres one font line in the box and moves it down by 1 px.
        float ty = (h - font.f_92715_) / 2f + 1f;
        float lx = 4f;
        RenderSystem.enableDepthTest();

        switch (in.type()) {
            case TOGGLE -> {
                // A toggle counts as on only when its value is "true", ignoring case. Any other
                // value, including an empty one, shows it as off.
                boolean on = "true".equalsIgnoreCase(value);
                if (!label.isEmpty()) drawText(pose, buffers, font, label, lx, ty, textCol);
                // pill switch at the right
                float sw = Math.min(18f, h * 1.4f), sh = Math.min(h - 4f, 9f);
                float sx = w - sw - 4f, sy = (h - sh) / 2f;
                pose.m_85836_();
                pose.m_252880_(sx, sy, 0f);
                float[] pill = bodyOutline(ButtonStyle.Shape.PILL,
                        0f, sw, sh, 0f);
                int track = on ? accent : applyBrightnessToArgb(0xFF555560, bright);
                fillOutline(pose, pill, sw, sh, track, track);
                // The knob sits at the right end of the pill when the toggle is on. It is inset by
                // 1 px, so it shows as a smaller circle inside the track.
                pose.m_252880_(on ? sw - sh : 0f, 0f, 0f); // knob end
                float[] knob = bodyOutline(ButtonStyle.Shape.CIRCLE,
                        0f, sh, sh, 1f);
                int white = applyBrightnessToArgb(0xFFF0F0F0, bright);
                fillOutline(pose, knob, sh, sh, white, white);
                pose.m_85849_();
            }
            case SLIDER -> {
                // The bounds may contain placeholders. Unparseable bounds fall back to 0 and 100,
                // and an unparseable value falls back to the lower bound.
                double lo = parseD(resolveForDisplay(in.min(), ph), 0), hi = parseD(resolveForDisplay(in.max(), ph), 100);
                double v = parseD(value, lo);
                // Fill fraction, limited to [0, 1]. For example, lo 0, hi 200 and value 50 give
                // 0.25. If hi is not above lo the fraction is 0.
                float f = hi > lo ? (float) Math.max(0, Math.min(1, (v - lo) / (hi - lo))) : 0f;
                String txt = (label.isEmpty() ? "" : label + ": ") + value;
                float tx0 = lx, tw = font.m_92895_(txt);
                // The track runs 4 px in from each side and sits 4 px above the bottom edge. The
                // caption is drawn 3 px higher than centred text, but never above y = 1.
                float trackX = 4f, trackW = w - 8f, trackY = h - 4f;
                drawText(pose, buffers, font, txt, tx0, Math.max(1f, ty - 3f), textCol);
                pose.m_85836_();
                pose.m_252880_(trackX, trackY, 0f);
                // The grey full-width track is drawn first, then the accent part from the left up
                // to the fraction.
                drawQuad(pose, Math.max(1, Math.round(trackW)), 1, applyBrightnessToArgb(0xFF555560, bright));
                drawQuad(pose, Math.max(0, Math.round(trackW * f)), 1, accent);
                // A 4 x 4 knob is centred on the end of the filled part: 2 px back in x and 1.5 px
                // up from the 1 px track.
                pose.m_252880_(trackW * f - 2f, -1.5f, 0f);
                float[] knob = bodyOutline(ButtonStyle.Shape.CIRCLE,
                        0f, 4f, 4f, 0f);
                int white = applyBrightnessToArgb(0xFFF0F0F0, bright);
                fillOutline(pose, knob, 4f, 4f, white, white);
                pose.m_85849_();
            }
            case DROPDOWN -> {
                String txt = (label.isEmpty() ? "" : label + ": ") + value;
                drawText(pose, buffers, font, txt, lx, ty, textCol);
                // The dropdown marker sits 9 px from the right edge, in the accent colour.
                drawText(pose, buffers, font, "▼", w - 9f, ty, accent);
            }
            case TEXT -> {
                // An empty text input shows its label as a muted hint, or "..." when it has no
                // label either.
                if (value.isEmpty()) drawText(pose, buffers, font, label.isEmpty() ? "..." : label, lx, ty, muted);
                else drawText(pose, buffers, font, value, lx, ty, textCol);
            }
            // Other input types show the value right-aligned 12 px from the edge, with an accent
            // marker in the last 9 px.
            default -> { // other types: label + value + ± marker
                if (!label.isEmpty()) drawText(pose, buffers, font, label, lx, ty, muted);
                drawText(pose, buffers, font, value, w - 12f - font.m_92895_(value), ty, textCol);
                drawText(pose, buffers, font, "±", w - 9f, ty, accent);
            }
        }
    }

    /** Full-bright text without shadow. */
    private static void drawText(PoseStack pose, MultiBufferSource buffers, Font font, String s, float x, float y, int argb) {
        // The text is drawn into the shared buffer source, not a batch of its own, so it does not
        // flush the way the geometry helpers do.
        font.m_271703_(s, x, y, argb, false, pose.m_85850_().m_252922_(), buffers,
                net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0, 15728880);
    }

    /**
     * Commas are removed before parsing, so "1,250" reads as 1250. A null string or any parse
     * failure returns the default, because every Exception is caught.
     */
    private static double parseD(String s, double def) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (Exception e) {
            return def;
        }
    }

    // === Animation / state-effect resolver ===
    // Combines hover/disabled/press with the widget's animation into one
    // frame; the widget branches call fx() + apply() once and render from it.

    /** Resolved per-widget state for this frame. {@link #tracked} = a hitbox
     *  is emitted; {@link #generic} = the generic hover/press/disabled
     *  transform applies (everything except buttons, which draw their own
     *  state colours). */
    private static final class Fx {
        /**
         * Shared state for widgets that need no tracking: no hitbox, not clickable, and apply
         * returns the frame unchanged because generic is false.
         */
        static final Fx NONE = new Fx(false, false, false, false, 0f, false);
        final boolean tracked;
        final boolean clickable;
        final boolean hovered;
        final boolean disabled;
        final float press;
        final boolean generic;

        /**
         * press is used as an interpolation weight: lerpArgb clamps it to [0, 1], while the scale
         * formulas use it as given.
         */
        Fx(boolean tracked, boolean clickable, boolean hovered, boolean disabled, float press, boolean generic) {
            this.tracked = tracked; this.clickable = clickable; this.hovered = hovered;
            this.disabled = disabled; this.press = press; this.generic = generic;
        }

        /** The animation frame with the state overlay (disabled dim, hover
         *  grow/brighten, press shrink/brighten) folded in. */
        WidgetAnim.Frame apply(WidgetAnim.Frame f) {
            // A disabled widget is dimmed to brightness 0.55 and alpha 0.6 with no scale change,
            // and hover and press are ignored. Otherwise hover grows it to 1.03 and brightens it
            // by 1.25, and press shrinks it by up to 6% and brightens it by up to 30%. For
            // example, hovered with press 1 gives scale 1.03 * 0.94 = 0.9682 and brightness 1.25 *
            // 1.3 = 1.625.
            if (!generic) return f;
            float k = 1f, b = 1f, a = 1f;
            if (disabled) {
                b = 0.55f;
                a = 0.6f;
            } else {
                if (hovered) {
                    k *= 1.03f;
                    b *= 1.25f;
                }
                if (press > 0f) {
                    k *= 1f - 0.06f * press;
                    b *= 1f + 0.30f * press;
                }
            }
            // When no factor changed, the input frame object itself is returned.
            if (k == 1f && b == 1f && a == 1f) return f;
            return new WidgetAnim.Frame(f.alpha() * a, f.dx(), f.dy(), f.rotation(),
                    f.scale() * k, f.bright() * b);
        }
    }

    /** State of a widget for this frame; NONE when it has no id, click,
     *  hover animation or tooltip. */
    private static Fx fx(HologramDef def, PanelWidget w, java.util.Set<String> disabledIds) {
        // Panels without an id have no click cache key, so every widget is static.
        if (def.id == null) return Fx.NONE; // no id: widgets stay static
        boolean clickable = com.dorsalin.advancedinteractions.panel.ClickSettings.isClickable(w);
        // hover animations and tooltips need a hitbox even on a non-clickable widget
        WidgetAnim a = w.anim();
        boolean hoverAnim = a != null && a.active() && a.onHover;
        com.dorsalin.advancedinteractions.panel.ClickSettings tipOf = w.interaction();
        boolean hoverText = tipOf != null && tipOf.tooltip != null && !tipOf.tooltip.isBlank();
        // Widgets that are not clickable, have no hover animation and have no tooltip get no
        // hitbox.
        if (!clickable && !hoverAnim && !hoverText) return Fx.NONE;
        // Only clickable widgets can be disabled, and a disabled widget is never reported as
        // hovered.
        boolean disabled = clickable && disabledIds.contains(w.id());
        boolean hovered = !disabled && PanelClickCache.isHovered(def.id, w.id());
        // A hover-only widget is tracked so its hover state can drive its animation or tooltip.
        // Its frame is never changed by the generic overlay.
        if (!clickable) return new Fx(true, false, hovered, false, 0f, false);
        com.dorsalin.advancedinteractions.panel.ClickSettings cs = w.interaction();
        boolean pressAnim = cs == null || cs.pressAnimation;
        // Press is read from the click cache only for enabled widgets whose press animation is on.
        // It defaults to on when the widget has no ClickSettings.
        float press = (!disabled && pressAnim) ? PanelClickCache.pressAmount(def.id, w.id()) : 0f;
        // Buttons draw their own state colours, so the generic overlay applies to other widgets
        // only. It does so when they are disabled, have no settings, have hover effects on, or are
        // being pressed.
        boolean generic = !(w instanceof ButtonWidget)
                && (disabled || cs == null || cs.hoverEffect || press > 0f);
        return new Fx(true, true, hovered, disabled, press, generic);
    }

    /**
     * Ids come from the comma-separated "ui.disabled" meta entry and are split exactly as written.
     * For example, "a,b" disables ids a and b. A missing or blank entry yields an empty set.
     */
    private static java.util.Set<String> disabledIds(HologramDef def) {
        String s = def.meta == null ? null : def.meta.get("ui.disabled");
        if (s == null || s.isBlank()) return java.util.Set.of();
        return new java.util.HashSet<>(java.util.Arrays.asList(s.split(",")));
    }

    /**
     * Scale of a layered widget. Any other widget type counts as 1, since its size is not scaled
     * here.
     */
    private static float layerScale(PanelWidget w) {
        if (w instanceof ShapeWidget sw) return sw.scale();
        if (w instanceof ImageWidget iw) return iw.scale();
        if (w instanceof ChartWidget cw) return cw.scale();
        return 1f;
    }

    /** Hitbox for layered widgets, approximated by shape (rect, ellipse,
     *  rounded rect or triangle). */
    private static PanelClickCache.ButtonRect layeredRect(PanelWidget w, WidgetAnim.Frame af, float rot, Fx fx) {
        // Shapes round to whole pixels, as renderPanel does when drawing them. Images and charts
        // keep fractional sizes.
        float sc = layerScale(w);
        double ww = w instanceof ShapeWidget ? Math.round(w.w() * sc) : w.w() * sc; // shapes snap to whole px
        double hh = w instanceof ShapeWidget ? Math.round(w.h() * sc) : w.h() * sc;
        double x = w.x() + af.dx(), y = w.y() + af.dy();
        int hs = PanelClickCache.ButtonRect.RECT, dir = 0;
        double rad = 0;
        if (w instanceof ShapeWidget sw) {
            switch (sw.type()) {
                // Pentagons, hexagons and stars are hit-tested against their bounding ellipse, not
                // their exact outline.
                case OVAL, PENTAGON, HEXAGON, STAR -> hs = PanelClickCache.ButtonRect.ELLIPSE; // bounding-ellipse approx
                case CIRCLE, SQUARE -> {
                    double side = Math.min(ww, hh);
                    // Circles and squares are drawn in the centred square of the smaller side, so
                    // the hitbox shrinks to match. For example, a 40 x 20 box becomes a 20 x 20
                    // square with x moved right by 10.
                    x += (ww - side) / 2; y += (hh - side) / 2; ww = side; hh = side;
                    if (sw.type() == ShapeWidget.Type.CIRCLE) hs = PanelClickCache.ButtonRect.ELLIPSE;
                }
                // The rounded hitbox uses the same cornerRadius call as drawShape, so the corners
                // match the drawn ones.
                case RRECT -> { hs = PanelClickCache.ButtonRect.ROUNDED; rad = cornerRadius(sw, (int) ww, (int) hh); }
                // Triangle hitboxes take the direction's ordinal, so the hit test knows which side
                // the tip is on.
                case TRIANGLE, RTRIANGLE -> { hs = PanelClickCache.ButtonRect.TRIANGLE; dir = sw.dir().ordinal(); }
                default -> {} // rectangular shapes + image + chart
            }
        }
        // The scale is passed as 1 because ww and hh already include the widget scale. Only the
        // animation scale k still needs to be applied.
        return rect(w.id(), com.dorsalin.advancedinteractions.panel.ClickSettings.primaryAction(w),
                x, y, ww, hh, ww, hh, 1f, rot, af.scale(), hs, rad, dir, fx);
    }

    /** One hitbox for the click cache, with the animation scale k applied
     *  about the box centre so the click area matches the drawn one. */
    private static PanelClickCache.ButtonRect rect(String id, String action, double x, double y,
                                                   double baseW, double baseH, double clickW, double clickH, float s, float rot, float k,
                                                   int hitShape, double radius, int dir, Fx fx) {
        // The animation scale k is applied about the box centre. For example, x 10, width 40 and k
        // 1.1 give x 8 and width 44. The click size is passed through unchanged, with s * k as its
        // scale factor.
        return new PanelClickCache.ButtonRect(id, action,
                x + baseW * (1f - k) / 2, y + baseH * (1f - k) / 2,
                baseW * k, baseH * k, clickW, clickH, s * k, rot, hitShape, radius, dir,
                fx.disabled, !fx.clickable);
    }

    /** Rotate and scale about the centre of a w×h box, so the widget spins /
     *  grows in place. */
    private static void transformAbout(PoseStack pose, float w, float h, float deg, float k) {
        // The pose is only touched when there is something to do. The steps translate to the box
        // centre, rotate about Z, scale x and y, and translate back; that order keeps the centre
        // fixed.
        if (deg == 0f && k == 1f) return;
        pose.m_252880_(w / 2f, h / 2f, 0f);
        if (deg != 0f) pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(deg));
        if (k != 1f) pose.m_85841_(k, k, 1f);
        pose.m_252880_(-w / 2f, -h / 2f, 0f);
    }

    // === Body shapes (glow / fill / border) + per-state colours ===

    private static int lerpArgb(int a, int b, float t) {
        // Each of the four bytes is interpolated separately, alpha included, and t is clamped to
        // [0, 1]. For example, 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF808080.
        t = clampF(t, 0f, 1f);
        int out = 0;
        for (int sh = 0; sh <= 24; sh += 8) {
            int ca = (a >>> sh) & 0xFF, cb = (b >>> sh) & 0xFF;
            out |= clamp255(Math.round(ca + (cb - ca) * t)) << sh;
        }
        return out;
    }

    /** Disabled fallback colour: desaturated and darkened, alpha reduced. */
    private static int greyOut(int argb) {
        // Grey level: a weighted RGB luminance scaled by 0.6 plus 30. Alpha is reduced to 75%. For
        // example, 0xFFFF0000 gives grey 76 and alpha 191, which is 0xBF4C4C4C.
        int r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb & 0xFF;
        int l = clamp255(Math.round((0.3f * r + 0.59f * g + 0.11f * b) * 0.6f + 30f));
        int a = Math.round(((argb >>> 24) & 0xFF) * 0.75f);
        return (a << 24) | (l << 16) | (l << 8) | l;
    }

    /** Outline of a body shape inset by {@code inset} (negative grows it),
     *  as x,y pairs; empty when the inset box collapses. */
    private static float[] bodyOutline(ButtonStyle.Shape shape,
                                       float radius, float w, float h, float inset) {
        // The inset is taken off all four sides. A negative inset grows the box, which
        // drawButtonBody uses for glow rings.
        float x = inset, y = inset, ww = w - 2 * inset, hh = h - 2 * inset;
        if (ww < 0.01f || hh < 0.01f) return new float[0];
        if (shape == ButtonStyle.Shape.CIRCLE) {
            // Circles are 40-point ellipses that fill the inset box, so a non-square box gives an
            // oval.
            int n = 40;
            float[] p = new float[n * 2];
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n;
                p[i * 2] = x + ww / 2 + (float) Math.cos(a) * ww / 2;
                p[i * 2 + 1] = y + hh / 2 + (float) Math.sin(a) * hh / 2;
            }
            return p;
        }
        if (shape == ButtonStyle.Shape.SQUARE) {
            // Square outlines have 4 points, clockwise in the y-down panel space.
            return new float[]{ x, y, x + ww, y, x + ww, y + hh, x, y + hh };
        }
        // The corner radius is reduced by the inset so inner outlines stay concentric with the
        // outer one, and it is limited to half the smaller inset side. For example, radius 6 with
        // inset 2 gives 4. A pill uses half the smaller uninset side as its radius.
        float r = shape == ButtonStyle.Shape.PILL
                ? Math.min(w, h) / 2f : radius;
        r = Math.max(0f, Math.min(r - inset, Math.min(ww, hh) / 2f));
        // Each corner takes 9 points, so every rounded or pill outline has 36 points whatever its
        // radius. Outlines of the same shape therefore always pair up in fillRing.
        int seg = 8;
        float[] p = new float[4 * (seg + 1) * 2];
        float[][] corners = { // TR, BR, BL, TL
                { x + ww - r, y + r }, { x + ww - r, y + hh - r },
                { x + r, y + hh - r }, { x + r, y + r } };
        int k = 0;
        for (int c = 0; c < 4; c++) {
            // Arcs go clockwise in y-down space, starting at -90 degrees for the top-right corner
            // and adding 90 degrees for each following corner.
            double start = -Math.PI / 2 + c * Math.PI / 2;
            for (int i = 0; i <= seg; i++) {
                double a = start + (Math.PI / 2) * i / seg;
                p[k++] = corners[c][0] + (float) Math.cos(a) * r;
                p[k++] = corners[c][1] + (float) Math.sin(a) * r;
            }
        }
        return p;
    }

    /** Polygon fill as a centre-fan with a per-vertex vertical gradient
     *  (top..bottom over the local h). */
    private static void fillOutline(PoseStack pose, float[] p, float w, float h, int top, int bottom) {
        // Fewer than 3 points draws nothing. The fan is centred on (w/2, h/2), the box centre,
        // which covers the outline correctly for convex outlines centred in the box. Culling is
        // turned off so the winding does not matter.
        if (p.length < 6) return;
        beginPanel2D(1f);
        RenderSystem.disableCull();
        Matrix4f m = pose.m_85850_().m_252922_();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        float cx = w / 2f, cy = h / 2f;
        int n = p.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            vtx(bb, m, cx, cy, top, bottom, h);
            vtx(bb, m, p[i * 2], p[i * 2 + 1], top, bottom, h);
            vtx(bb, m, p[j * 2], p[j * 2 + 1], top, bottom, h);
        }
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        endPanel2D();
    }

    /** Band between an outer ring {@code outer} and an inner ring
     *  {@code inner} with the same vertex count (see {@link #bodyOutline}). */
    private static void fillRing(PoseStack pose, float[] outer, float[] inner, int argb) {
        // Outlines with different lengths draw nothing. Each segment between matching points
        // becomes two triangles, which form one quad of the band.
        if (outer.length < 6 || outer.length != inner.length) return;
        beginPanel2D(1f);
        RenderSystem.disableCull();
        Matrix4f m = pose.m_85850_().m_252922_();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        int n = outer.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // The colour is the same for top and bottom, so the h argument of 1 has no effect on
            // colour.
            vtx(bb, m, outer[i * 2], outer[i * 2 + 1], argb, argb, 1f);
            vtx(bb, m, outer[j * 2], outer[j * 2 + 1], argb, argb, 1f);
            vtx(bb, m, inner[j * 2], inner[j * 2 + 1], argb, argb, 1f);
            vtx(bb, m, outer[i * 2], outer[i * 2 + 1], argb, argb, 1f);
            vtx(bb, m, inner[j * 2], inner[j * 2 + 1], argb, argb, 1f);
            vtx(bb, m, inner[i * 2], inner[i * 2 + 1], argb, argb, 1f);
        }
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        endPanel2D();
    }

    private static void vtx(BufferBuilder bb, Matrix4f m, float x, float y, int top, int bottom, float h) {
        // The gradient colour comes from y / h. Points outside [0, h] are clamped by lerpArgb. The
        // colours are used as given, so callers apply brightness and fade first.
        int c = top == bottom ? top : lerpArgb(top, bottom, h <= 0 ? 0f : y / h);
        bb.m_252986_(m, x, y, 0f).m_6122_((c >>> 16) & 0xFF, (c >>> 8) & 0xFF, c & 0xFF, (c >>> 24) & 0xFF).m_5752_();
    }

    /**
     * Scales only the alpha byte and keeps the RGB. For example, 0xFF336699 at 0.5 gives
     * 0x80336699. The global widget fade is not applied here.
     */
    private static int withAlphaF(int argb, float mul) {
        int a = clamp255(Math.round(((argb >>> 24) & 0xFF) * mul));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Glow -> body fill -> border of a button. */
    private static void drawButtonBody(PoseStack pose, ButtonStyle st,
                                       float w, float h, int fill, float bright, boolean glow) {
        // Fast path: a plain solid square -> one flat quad.
        if (st.shape == ButtonStyle.Shape.SQUARE
                && st.fill == ButtonStyle.Fill.SOLID
                && st.borderWidth <= 0f && !glow) {
            // A plain solid square without border or glow is drawn as one quad, skipping the
            // outline path.
            drawQuad(pose, Math.max(0, Math.round(w)), Math.max(0, Math.round(h)), applyBrightnessToArgb(fill, bright));
            return;
        }
        // Brightness and fade are applied once here, and every later colour for this button
        // derives from c.
        int c = applyBrightnessToArgb(fill, bright);
        // hover glow: outer rings whose alpha rises toward the body
        if (glow) {
            // Four glow rings, each 1 px wide, run outward from the body. Alpha factors are 0.08,
            // 0.16, 0.24 and 0.32 from the outermost ring to the innermost. The negative insets
            // grow the outline, and bodyOutline enlarges the corner radius to match.
            for (int i = 4; i >= 1; i--) { // widest/faintest first
                fillRing(pose, bodyOutline(st.shape, st.radius, w, h, -(i)),
                        bodyOutline(st.shape, st.radius, w, h, -(i - 1)),
                        withAlphaF(c, 0.08f * (5 - i)));
            }
        }
        // The body outline is computed once and reused by both the fill and the border ring.
        float[] body = bodyOutline(st.shape, st.radius, w, h, 0f);
        switch (st.fill) {
            case SOLID -> fillOutline(pose, body, w, h, c, c);
            case GRADIENT -> fillOutline(pose, body, w, h, c, applyBrightnessToArgb(st.gradientTo, bright));
            // A transparent fill keeps 20% of the fill alpha at both ends of the gradient.
            case TRANSPARENT -> fillOutline(pose, body, w, h, withAlphaF(c, 0.2f), withAlphaF(c, 0.2f));
            case OUTLINE -> { // ring only, no fill
                // An outline-only button draws a ring at least 1 px wide in the fill colour and
                // returns, so no separate border is added.
                float bw = Math.max(1f, st.borderWidth);
                fillRing(pose, body, bodyOutline(st.shape, st.radius, w, h, bw), c);
                return;
            }
        }
        if (st.borderWidth > 0f) {
            fillRing(pose, body,
                    bodyOutline(st.shape, st.radius, w, h, st.borderWidth),
                    applyBrightnessToArgb(st.borderColor, bright));
        }
    }

    /** Button icon: an item model, or an image texture tinted with {@code color}. */
    private static void drawButtonIcon(PoseStack pose, MultiBufferSource buffers, Font font,
                                       ButtonStyle st, float x, float y, float size, int color, float bright) {
        // Item icons are rendered as 3D item models. Other icons are looked up as images, and
        // nothing is drawn while an image cannot be resolved.
        if (st.iconIsItem()) {
            ItemStack stack = iconStack(st.icon);
            if (stack.m_41619_()) return;
            renderItemBox(pose, buffers, stack, x, y, size);
        } else {
            net.minecraft.resources.ResourceLocation tex =
                    com.dorsalin.advancedinteractions.client.ClientImages.resolve(st.icon);
            if (tex == null) return;
            int c = applyBrightnessToArgb(color, bright);
            drawTexture(pose, tex, x, y, size, size, c);
        }
    }

    /** Item stacks for button icons, cached per id (EMPTY when unknown). */
    private static final java.util.Map<String, ItemStack> ICON_STACKS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Each id is resolved once and the result is cached, including EMPTY for ids that cannot be
     * parsed or are not registered, so unknown ids are not looked up again every frame.
     */
    private static ItemStack iconStack(String id) {
        return ICON_STACKS.computeIfAbsent(id, k -> {
            ResourceLocation rl = ResourceLocation.m_135820_(k.trim().toLowerCase(java.util.Locale.ROOT));
            Item item = rl == null ? null : BuiltInRegistries.f_257033_.m_7745_(rl);
            // The air item counts as unknown and produces the empty stack, which drawButtonIcon
            // then skips.
            return item == null || item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
        });
    }

    /** Textured quad at (x, y) of size w×h, tinted with ARGB {@code c}. */
    private static void drawTexture(PoseStack pose, net.minecraft.resources.ResourceLocation tex, float x, float y, float w, float h, int c) {
        // The tint is split into float channels for the vertex colour. The texture is mapped over
        // the whole quad with UVs 0..1, and depth writes are off only while the quad is drawn.
        float a = ((c >>> 24) & 0xFF) / 255f, r = ((c >> 16) & 0xFF) / 255f,
                g = ((c >> 8) & 0xFF) / 255f, b = (c & 0xFF) / 255f;
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, tex);
        Matrix4f mat = pose.m_85850_().m_252922_();
        BufferBuilder bb = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        bb.m_252986_(mat, x, y, 0f).m_7421_(0f, 0f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, x, y + h, 0f).m_7421_(0f, 1f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, x + w, y + h, 0f).m_7421_(1f, 1f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, x + w, y, 0f).m_7421_(1f, 0f).m_85950_(r, g, b, a).m_5752_();
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /** Animation frame for a widget, timed from its appearance; hover
     *  animations run only while hovered, timed from the hover start.
     *  No active animation -> identity. */
    private static WidgetAnim.Frame animFrame(HologramDef def, PanelWidget w) {
        // Without an active animation the frame is the identity. A hover-only animation is the
        // identity while not hovered, and while hovered it runs on a clock keyed by "<id>#hover",
        // separate from the appearance clock.
        WidgetAnim a = w.anim();
        if (a == null || !a.active()) return WidgetAnim.Frame.IDENTITY;
        if (a.onHover && def.id != null) {
            if (!PanelClickCache.isHovered(def.id, w.id())) return WidgetAnim.Frame.IDENTITY;
            return a.frame(WidgetAnim.sinceAppear(def.id + "#hover", w.id()));
        }
        // Preview panels without an id share the "canvas" clock key.
        return a.frame(WidgetAnim.sinceAppear(def.id == null ? "canvas" : def.id, w.id()));
    }

    /** Rotate about the centre of a w×h box. */
    private static void rotateAboutCentre(PoseStack pose, float w, float h, float deg) {
        if (deg == 0f) return;
        pose.m_252880_(w / 2f, h / 2f, 0f);
        pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(deg));
        pose.m_252880_(-w / 2f, -h / 2f, 0f);
    }

    /** Image widget as a textured quad in local coords, tinted and animated
     *  like any other widget. */
    private static void drawImageWidget(PoseStack pose, ImageWidget iw, int pad, WidgetAnim.Frame af,
                                        float brightness, Placeholders.PHContext ph) {
        // The image size includes its scale. The position adds padding and the animation offset,
        // and rotation and animation scale pivot on the image centre.
        float w = (float) (iw.w() * iw.scale()), h = (float) (iw.h() * iw.scale());
        pose.m_85836_();
        pose.m_85837_(iw.x() + pad + af.dx(), iw.y() + pad + af.dy(), 0.0);
        transformAbout(pose, w, h, iw.rotation() + af.rotation(), af.scale());

        String src = resolveForDisplay(iw.source(), ph);
        // In raw mode a source that still contains a placeholder is not looked up and is shown as
        // the placeholder quad.
        net.minecraft.resources.ResourceLocation tex =
                (rawPlaceholders && src.contains("{"))
                ? null
                : com.dorsalin.advancedinteractions.client.ClientImages.resolve(src);
        if (tex == null) {
            // Placeholder quad while the image is missing (red) or not loaded yet.
            boolean missing = com.dorsalin.advancedinteractions.client.ClientImages.missing(src);
            // Placeholder quad: a translucent red tint when the image is known to be missing,
            // otherwise a faint white while it loads.
            drawQuad(pose, (int) w, (int) h, applyBrightnessToArgb(missing ? 0x66AA2222 : 0x44FFFFFF, brightness));
            pose.m_85849_();
            return;
        }
        // The tint goes through brightness and the current fade, and it multiplies the texture
        // colour through the vertex colour.
        int c = applyBrightnessToArgb(iw.tint(), brightness);
        float a = ((c >>> 24) & 0xFF) / 255f, r = ((c >> 16) & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = (c & 0xFF) / 255f;
        RenderSystem.enableDepthTest();

        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, tex);

        Matrix4f mat = pose.m_85850_().m_252922_();
        BufferBuilder bb = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        bb.m_252986_(mat, 0f, 0f, 0f).m_7421_(0f, 0f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, 0f, h, 0f).m_7421_(0f, 1f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, w, h, 0f).m_7421_(1f, 1f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, w, 0f, 0f).m_7421_(1f, 0f).m_85950_(r, g, b, a).m_5752_();
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();

        pose.m_85849_();
    }

    /** Line / area / bar chart. Data comes from the {chart.data:<id>}
     *  placeholder; in preview mode a sample curve is drawn. Labels are text
     *  at 0.5 scale. */
    private static void drawChartWidget(PoseStack pose, MultiBufferSource buffers, Font font,
                                        ChartWidget cw, int pad, WidgetAnim.Frame af, float brightness, Placeholders.PHContext ph,
                                        boolean preview) {
        // The chart size includes its scale, and points are placed in that scaled box.
        float w = (float) (cw.w() * cw.scale()), h = (float) (cw.h() * cw.scale());
        double[] data = chartData(cw, ph, preview);
        pose.m_85836_();
        pose.m_85837_(cw.x() + pad + af.dx(), cw.y() + pad + af.dy(), 0.0);
        transformAbout(pose, w, h, cw.rotation() + af.rotation(), af.scale());
        // With no data, a 1 px baseline and a half-scale waiting message are drawn, and both
        // pushed poses are popped before returning.
        if (data.length == 0) {
            drawQuad(pose, (int) w, 1, applyBrightnessToArgb(cw.lineColor(), brightness));
            // shown while no data is available
            pose.m_85836_();
            pose.m_252880_(2f, h / 2f - 4f, 0f);
            pose.m_85841_(0.5f, 0.5f, 1f);
            font.m_271703_("waiting for data...", 0, 0, applyBrightnessToArgb(0xFFAAAAAA, brightness), false,
                    pose.m_85850_().m_252922_(), buffers, net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0, 15728880);
            pose.m_85849_();
            pose.m_85849_();
            return;
        }

        // The data extremes are kept separately, so labels can show them even when a fixed bound
        // changes the plotted range.
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
        for (double v : data) { lo = Math.min(lo, v); hi = Math.max(hi, v); }
        double dataLo = lo, dataHi = hi;
        if (!cw.autoMin()) lo = cw.min();
        if (!cw.autoMax()) hi = cw.max();
        // A flat range is widened so the division below stays valid. For example, all values 5
        // with auto min give [4, 6], while a fixed min of 5 gives [5, 6].
        if (hi - lo < 1e-9) { hi = lo + 1; lo = lo - (cw.autoMin() ? 1 : 0); }

        int n = data.length;
        float[] xs = new float[n], ys = new float[n];
        for (int i = 0; i < n; i++) {
            // right-aligned: the last value sits at w
            xs[i] = n == 1 ? w / 2f : (w * i / (cw.points() - 1)) + (w * (cw.points() - n) / (cw.points() - 1));
            double k = (data[i] - lo) / (hi - lo);
            // Screen y grows downward, so the value fraction is inverted and clamped, and
            // out-of-range values stick to the top or bottom edge.
            ys[i] = (float) (h - Math.max(0, Math.min(1, k)) * h);
        }

        int line = applyBrightnessToArgb(cw.lineColor(), brightness);
        int fill = applyBrightnessToArgb(cw.fillColor(), brightness);
        beginPanel2D(1f);
        RenderSystem.disableCull();
        Matrix4f m = pose.m_85850_().m_252922_();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        // Every chart style is emitted into one QUADS batch: bars, area trapezoids and line
        // segments as four vertices each.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        switch (cw.style()) {
            case BAR -> {
                // Bars take the slot width minus 1 px, but at least 1 px. Each bar runs from its
                // value down to the bottom edge.
                float bw = Math.max(1f, w / cw.points() - 1);
                for (int i = 0; i < n; i++) quad(bb, m, xs[i] - bw / 2, ys[i], xs[i] + bw / 2, h, line);
            }
            case AREA, LINE -> {
                if (cw.style() == ChartWidget.Style.AREA) {
                    // Area charts draw one trapezoid per segment, down to the bottom edge, under
                    // the line.
                    for (int i = 0; i + 1 < n; i++) { // fill trapezoids down to the baseline
                        vtx(bb, m, xs[i], ys[i], fill); vtx(bb, m, xs[i], h, fill);
                        vtx(bb, m, xs[i + 1], h, fill); vtx(bb, m, xs[i + 1], ys[i + 1], fill);
                    }
                }
                float t = 0.75f; // line half-thickness
                for (int i = 0; i + 1 < n; i++) { // thick line as quads along each normal
                    float dx = xs[i + 1] - xs[i], dy = ys[i + 1] - ys[i];
                    float len = (float) Math.sqrt(dx * dx + dy * dy);
                    if (len < 1e-4f) continue;
                    // Each segment is widened by 0.75 px on both sides of its normal, so lines are
                    // about 1.5 px thick. Zero-length segments are skipped.
                    float nx = -dy / len * t, ny = dx / len * t;
                    vtx(bb, m, xs[i] + nx, ys[i] + ny, line); vtx(bb, m, xs[i] - nx, ys[i] - ny, line);
                    vtx(bb, m, xs[i + 1] - nx, ys[i + 1] - ny, line); vtx(bb, m, xs[i + 1] + nx, ys[i + 1] + ny, line);
                }
                // A single value has no segment, so it is shown as a 2 x 2 dot.
                if (n == 1) quad(bb, m, xs[0] - 1, ys[0] - 1, xs[0] + 1, ys[0] + 1, line);
            }
        }
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        endPanel2D();
        if (cw.labels()) {
            int lc = applyBrightnessToArgb(0xFFDDDDDD, brightness);
            // The latest value is drawn top-right; its half-scale width is subtracted so it ends 1
            // px from the right edge. The top-left and bottom-left labels show the data extremes
            // for auto bounds and the fixed bounds otherwise.
            label(pose, buffers, font, fmt(data[n - 1]), w - font.m_92895_(fmt(data[n - 1])) * 0.5f - 1, 1f, lc);
            label(pose, buffers, font, fmt(cw.autoMax() ? dataHi : hi), 1f, 1f, 0xFF888888);
            label(pose, buffers, font, fmt(cw.autoMin() ? dataLo : lo), 1f, h - 5f, 0xFF888888);
        }
        pose.m_85849_();
    }

    /**
     * Flat-colour vertex with no gradient and no fade. Callers pass colours that have already been
     * through applyBrightnessToArgb.
     */
    private static void vtx(BufferBuilder bb, Matrix4f m, float x, float y, int argb) {
        bb.m_252986_(m, x, y, 0f).m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24)
                .m_5752_();
    }

    private static void quad(BufferBuilder bb, Matrix4f m, float x0, float y0, float x1, float y1, int argb) {
        vtx(bb, m, x0, y0, argb); vtx(bb, m, x0, y1, argb);
        vtx(bb, m, x1, y1, argb); vtx(bb, m, x1, y0, argb);
    }

    /**
     * Half-scale label at (x, y), inside its own push and pop so the scale does not leak into
     * later drawing.
     */
    private static void label(PoseStack pose, MultiBufferSource buffers, Font font, String s, float x, float y, int color) {
        pose.m_85836_();
        pose.m_252880_(x, y, 0f);
        pose.m_85841_(0.5f, 0.5f, 1f);
        font.m_271703_(s, 0, 0, color, false, pose.m_85850_().m_252922_(), buffers,
                net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0, 15728880);
        pose.m_85849_();
    }

    /**
     * Values of 1000 or more in magnitude drop the decimals, whole numbers print without decimals,
     * and everything else gets one decimal. For example, 2500.7 gives "2501", 12.0 gives "12" and
     * 3.14 gives "3.1".
     */
    private static String fmt(double v) {
        if (Math.abs(v) >= 1000) return String.format(java.util.Locale.ROOT, "%.0f", v);
        if (v == Math.rint(v)) return Long.toString((long) v);
        return String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    /**
     * Preview mode never reads placeholders. It returns at most 40 samples of a fixed sum of two
     * sine waves.
     */
    private static double[] chartData(ChartWidget cw, Placeholders.PHContext ph, boolean preview) {
        if (preview) { // preview: a sample curve
            int n = Math.min(cw.points(), 40);
            double[] d = new double[n];
            for (int i = 0; i < n; i++) d[i] = 10 + 6 * Math.sin(i / 4.0) + 3 * Math.sin(i / 1.7);
            return d;
        }
        // Live data is a comma-separated list from the chart.data:<widget id> token. Entries that
        // fail to parse are skipped and the array is trimmed, so "1, x, 3" gives [1, 3].
        String csv = com.dorsalin.advancedinteractions.api.Placeholders.resolveToken("chart.data:" + cw.id(), ph);
        if (csv == null || csv.isBlank()) return new double[0]; // no data -> renderer shows the waiting line
        String[] parts = csv.split(",");
        double[] out = new double[parts.length];
        int k = 0;
        for (String p : parts) {
            try { out[k++] = Double.parseDouble(p.trim()); } catch (NumberFormatException ignored) {}
        }
        return k == out.length ? out : java.util.Arrays.copyOf(out, k);
    }

    /** A widget's text for this frame after its animation's text effect. */
    private static String animText(HologramDef def, PanelWidget w, String text) {
        // A negative time means a hover-only animation is not hovered, so the text is returned
        // unchanged.
        WidgetAnim a = w.anim();
        if (a == null || !a.active()) return text;
        float t = animTime(def, w, a);
        return t < 0 ? text : a.text(text, t);
    }

    /** A widget's text colour for this frame after its animation's colour effect. */
    private static int animColor(HologramDef def, PanelWidget w, int argb) {
        // The same time rule as animText, applied to the colour effect. Without an active
        // animation the colour passes through.
        WidgetAnim a = w.anim();
        if (a == null || !a.active()) return argb;
        float t = animTime(def, w, a);
        return t < 0 ? argb : a.color(argb, t);
    }

    /** Seconds on the animation's clock: since the widget appeared, or, hover-only, since hovered (-1 if not). */
    private static float animTime(HologramDef def, PanelWidget w, WidgetAnim a) {
        // The clock keys match animFrame: "<id>#hover" for hover animations, otherwise the panel
        // id or "canvas". Keeping them the same keeps text, colour and transform effects in step.
        if (a.onHover && def.id != null) {
            if (!PanelClickCache.isHovered(def.id, w.id())) return -1f;
            return WidgetAnim.sinceAppear(def.id + "#hover", w.id());
        }
        return WidgetAnim.sinceAppear(def.id == null ? "canvas" : def.id, w.id());
    }

    /** Source-over blend of ARGB {@code over} onto ARGB {@code base}. */
    private static int blendOver(int base, int over) {
        // Straight-alpha source-over. The result alpha is oa + ba * (1 - oa), and each channel is
        // the alpha-weighted mix divided by that. If both alphas are zero the result is 0.
        float oa = ((over >>> 24) & 0xFF) / 255f;
        float ba = ((base >>> 24) & 0xFF) / 255f;
        float outA = oa + ba * (1f - oa);
        if (outA <= 0f) return 0;
        int r = Math.round((((over >>> 16) & 0xFF) * oa + ((base >>> 16) & 0xFF) * ba * (1f - oa)) / outA);
        int g = Math.round((((over >>> 8) & 0xFF) * oa + ((base >>> 8) & 0xFF) * ba * (1f - oa)) / outA);
        int b = Math.round(((over & 0xFF) * oa + (base & 0xFF) * ba * (1f - oa)) / outA);
        return (clamp255(Math.round(outA * 255f)) << 24) | (clamp255(r) << 16) | (clamp255(g) << 8) | clamp255(b);
    }

    /**
     * Zero border alpha means no border even when a width is set. The border is stroked inside the
     * fill outline and is at most half the smaller side wide.
     */
    private static void renderShape(PoseStack pose, int w, int h, ShapeWidget sw, float brightness) {
        double bw = sw.borderWidth();
        boolean hasBorder = bw > 0 && ((sw.border() >>> 24) & 0xFF) > 0; // alpha==0 here = explicit no border
        if (!hasBorder) {
            drawShape(pose, w, h, sw, applyBrightnessToArgb(sw.fill(), brightness));
            return;
        }
        drawShape(pose, w, h, sw, applyBrightnessToArgb(sw.fill(), brightness));
        java.util.List<V2> outline = shapeOutline(sw, w, h);
        float bwf = (float) Math.min(bw, Math.min(w, h) / 2.0);
        strokeInside(pose, outline, bwf, applyBrightnessToArgb(sw.border(), brightness));
        RenderSystem.enableDepthTest();
    }

    // ===== Shape engine =====
    // Every vector shape is a polygon in panel px with its box at (0,0)..(w,h).

    /** Non-null while shapeOutline re-runs drawShape: polygon emitters append
     *  their vertices here instead of drawing. */
    private static java.util.List<V2> capture = null;

    /** Outline polygon of a shape, used for its inside border. */
    private static java.util.List<V2> shapeOutline(ShapeWidget sw, float w, float h) {
        // Outlines used for the inside border. Squares, triangles, rectangles, lines and arrows
        // are built directly. Every other type reruns drawShape with capture set, so its polygon
        // emitters record points instead of drawing.
        int wi = Math.max(0, Math.round(w)), hi = Math.max(0, Math.round(h));
        float cx = wi / 2f, cy = hi / 2f;
        switch (sw.type()) {
            // The centred square of the smaller side, the same box drawShape fills.
            case SQUARE -> { int s = Math.min(wi, hi); return rectPts((wi - s) / 2f, (hi - s) / 2f, s, s); }
            case TRIANGLE -> { return trianglePts(0, 0, wi, hi, sw.dir()); }
            case RECT, LINE -> { return rectPts(0, 0, wi, hi); }
            case ARROW -> {
                // Seven points trace the head and the shaft. The head is at least 4 px, or a third
                // of the length along the arrow, and the shaft covers the middle half of the cross
                // size.
                java.util.List<V2> p = new java.util.ArrayList<>(7); // same head/shaft as drawArrowAt
                switch (sw.dir()) {
                    case LEFT -> { int hw = Math.max(4, wi / 3); p.add(new V2(0, cy)); p.add(new V2(hw, 0));
                        p.add(new V2(hw, hi * 0.25f)); p.add(new V2(wi, hi * 0.25f)); p.add(new V2(wi, hi * 0.75f));
                        p.add(new V2(hw, hi * 0.75f)); p.add(new V2(hw, hi)); }
                    case UP -> { int hh = Math.max(4, hi / 3); p.add(new V2(cx, 0)); p.add(new V2(wi, hh));
                        p.add(new V2(wi * 0.75f, hh)); p.add(new V2(wi * 0.75f, hi)); p.add(new V2(wi * 0.25f, hi));
                        p.add(new V2(wi * 0.25f, hh)); p.add(new V2(0, hh)); }
                    case DOWN -> { int hh = Math.max(4, hi / 3); p.add(new V2(wi * 0.25f, 0)); p.add(new V2(wi * 0.75f, 0));
                        p.add(new V2(wi * 0.75f, hi - hh)); p.add(new V2(wi, hi - hh)); p.add(new V2(cx, hi));
                        p.add(new V2(0, hi - hh)); p.add(new V2(wi * 0.25f, hi - hh)); }
                    default -> { int hw = Math.max(4, wi / 3); p.add(new V2(0, hi * 0.25f)); p.add(new V2(wi - hw, hi * 0.25f));
                        p.add(new V2(wi - hw, 0)); p.add(new V2(wi, cy)); p.add(new V2(wi - hw, hi));
                        p.add(new V2(wi - hw, hi * 0.75f)); p.add(new V2(0, hi * 0.75f)); }
                }
                return p;
            }
            default -> {
                java.util.List<V2> out = new java.util.ArrayList<>();
                capture = out;
                // drawShape is called with a null pose. A path that reaches a direct draw, such as
                // a rounded triangle falling back to drawTriangleAt, throws; the exception clears
                // the partial outline. The finally block clears capture so later draws paint
                // again.
                try { drawShape(null, w, h, sw, 0); } catch (RuntimeException ignored) { out.clear(); } finally { capture = null; }
                // With fewer than 3 captured points, a rounded triangle falls back to its sharp
                // triangle and any other shape to its full box.
                if (out.size() < 3) return sw.type() == ShapeWidget.Type.RTRIANGLE
                        ? trianglePts(0, 0, wi, hi, sw.dir()) : rectPts(0, 0, wi, hi);
                return out;
            }
        }
    }

    private static java.util.List<V2> rectPts(float x, float y, float w, float h) {
        return new java.util.ArrayList<>(java.util.List.of(new V2(x, y), new V2(x + w, y), new V2(x + w, y + h), new V2(x, y + h)));
    }

    /**
     * Triangle vertices in the same tip-and-base layout as drawTriangleAt for each direction.
     */
    private static java.util.List<V2> trianglePts(float x, float y, int w, int h, ShapeWidget.Dir dir) {
        float x1 = x + w, y1 = y + h, cx = x + w / 2f, cy = y + h / 2f;
        return new java.util.ArrayList<>(switch (dir) {
            case LEFT -> java.util.List.of(new V2(x, cy), new V2(x1, y), new V2(x1, y1));
            case UP -> java.util.List.of(new V2(cx, y), new V2(x1, y1), new V2(x, y1));
            case DOWN -> java.util.List.of(new V2(cx, y1), new V2(x, y), new V2(x1, y));
            default -> java.util.List.of(new V2(x1, cy), new V2(x, y1), new V2(x, y));
        });
    }

    /** Stroke the INSIDE of the shape: the outline offset inward by bw,
     *  miter-clamped per vertex, drawn as a ring over the body fill. */
    private static void strokeInside(PoseStack pose, java.util.List<V2> raw, float bw, int argb) {
        // Nothing is drawn for a null outline or a non-positive width.
        if (raw == null || bw <= 0f) return;
        // Neighbouring points closer than 0.001 in summed x and y distance are merged, so captured
        // arcs and repeated vertices do not produce zero-length edges.
        java.util.List<V2> p = new java.util.ArrayList<>(raw.size()); // dedupe closed/duplicate vertices
        for (V2 v : raw) {
            V2 last = p.isEmpty() ? null : p.get(p.size() - 1);
            if (last == null || Math.abs(last.x - v.x) + Math.abs(last.y - v.y) > 1e-3f) p.add(v);
        }
        // Trailing points equal to the first are dropped, so an outline given as closed does not
        // repeat its start.
        while (p.size() > 2) {
            V2 a = p.get(0), b = p.get(p.size() - 1);
            if (Math.abs(a.x - b.x) + Math.abs(a.y - b.y) > 1e-3f) break;
            p.remove(p.size() - 1);
        }
        int n = p.size();
        if (n < 3) return;
        // Twice the signed area from the shoelace sum. Its sign gives the winding, so the offset
        // normals can be flipped to point inward whichever way the outline runs.
        float area2 = 0f;
        for (int i = 0; i < n; i++) {
            V2 a = p.get(i), b = p.get((i + 1) % n); area2 += a.x * b.y - b.x * a.y;
        }
        float sgn = area2 > 0 ? 1f : -1f; // winding sign -> normals point inward
        float[] outer = new float[n * 2], inner = new float[n * 2];
        for (int i = 0; i < n; i++) {
            V2 prev = p.get((i - 1 + n) % n), cur = p.get(i), next = p.get((i + 1) % n);
            // Unit edge directions into and out of the vertex, rotated 90 degrees and signed by
            // the winding to give inward normals.
            float e0x = cur.x - prev.x, e0y = cur.y - prev.y, e1x = next.x - cur.x, e1y = next.y - cur.y;
            float l0 = (float) Math.hypot(e0x, e0y), l1 = (float) Math.hypot(e1x, e1y);
            e0x /= l0; e0y /= l0; e1x /= l1; e1y /= l1;
            float n0x = -e0y * sgn, n0y = e0x * sgn, n1x = -e1y * sgn, n1y = e1x * sgn;
            float mx = n0x + n1x, my = n0y + n1y, ml = (float) Math.hypot(mx, my);
            // The miter direction is the normalised sum of the two normals. When the edges double
            // back, the sum vanishes and the previous edge's normal is used.
            if (ml < 1e-4f) { mx = n0x; my = n0y; } else { mx /= ml; my /= ml; } // antiparallel -> plain prev-edge normal
            float cos = mx * n0x + my * n0y;
            // Miter length is bw / cos, with cos floored at 0.3, so sharp corners reach at most
            // about 3.3 times bw. At a square corner cos is 0.707, giving 1.414 * bw and an inner
            // corner at (bw, bw).
            float len = bw / Math.max(cos, 0.3f); // miter clamp
            outer[i * 2] = cur.x; outer[i * 2 + 1] = cur.y;
            inner[i * 2] = cur.x + mx * len; inner[i * 2 + 1] = cur.y + my * len;
        }
        // The outer ring is the outline itself and the inner ring is the offset one. Both have n
        // points, so fillRing can pair them.
        fillRing(pose, outer, inner, argb);
    }

    /**
     * Every shape fills its box from (0,0) to (w,h), rounded to whole pixels. Callers translate
     * and transform the pose beforehand.
     */
    private static void drawShape(PoseStack pose, float w, float h, ShapeWidget sw, int argb) {
        int wi = Math.max(0, Math.round(w)), hi = Math.max(0, Math.round(h));
        switch (sw.type()) {
            case OVAL -> drawOvalAt(pose, 0, 0, wi, hi, argb);
            case PENTAGON -> drawRegularPolygonAt(pose, 0, 0, wi, hi, 5, argb);
            case HEXAGON -> drawRegularPolygonAt(pose, 0, 0, wi, hi, 6, argb);
            case STAR -> drawStarAt(pose, 0, 0, wi, hi, argb);
            case CIRCLE -> {
                // circle inscribed in the centred square of the smaller side
                int s = Math.min(wi, hi); int ox = (wi - s) / 2, oy = (hi - s) / 2;
                drawOvalAt(pose, ox, oy, s, s, argb);
            }
            case SQUARE -> { int s = Math.min(wi, hi); int ox = (wi - s) / 2, oy = (hi - s) / 2; drawQuadAt(pose, ox, oy, s, s, argb); }
            // The corner radius is shared with layeredRect through cornerRadius, so the drawn
            // corners match the hit area.
            case RRECT -> { float r = cornerRadius(sw, wi, hi); drawRoundedRect(pose, wi, hi, r, argb); }
            case TRIANGLE -> drawTriangleAt(pose, 0, 0, wi, hi, argb, sw.dir());
            case RTRIANGLE -> { float r = cornerRadius(sw, wi, hi); drawRoundedTriangleAt(pose, 0, 0, wi, hi, r, argb, sw.dir()); }
            case RECT, LINE -> drawQuad(pose, wi, hi, argb);
            case ARROW -> drawArrowAt(pose, 0, 0, wi, hi, argb, sw.dir());
            case CHEVRON -> drawChevronAt(pose, 0, 0, wi, hi, argb, sw.dir());
            case ROUTE_SHIELD -> drawRouteShieldAt(pose, 0, 0, wi, hi, argb);
            case INTERSTATE_SHIELD -> drawInterstateShieldAt(pose, 0, 0, wi, hi, argb);
        }
    }

    /**
     * Ten-point symmetric outline; all positions are fractions of the box, starting at the top
     * centre. It is drawn as a fan from that first point.
     */
    private static void drawRouteShieldAt(PoseStack pose, float x, float y, int w, int h, int argb) {
        float x0 = x, y0 = y, x1 = x + w, y1 = y + h;
        float cx = x + w * 0.5f;
        float top = y0;
        float top2 = y0 + h * 0.07f;
        float shoulderY = y0 + h * 0.22f;
        float midY = y0 + h * 0.68f;
        float bottomY = y0 + h * 0.95f;
        float topInset = w * 0.18f;
        float shoulderInset = w * 0.06f;
        float midInset = w * 0.22f;

        java.util.List<V2> pts = new java.util.ArrayList<>(32);
        pts.add(new V2(cx, top));
        pts.add(new V2(x1 - topInset, top2));
        pts.add(new V2(x1 - shoulderInset, shoulderY));
        pts.add(new V2(x1 - midInset * 0.55f, y0 + h * 0.45f));
        pts.add(new V2(x1 - midInset, midY));
        pts.add(new V2(cx, bottomY));
        pts.add(new V2(x0 + midInset, midY));
        pts.add(new V2(x0 + midInset * 0.55f, y0 + h * 0.45f));
        pts.add(new V2(x0 + shoulderInset, shoulderY));
        pts.add(new V2(x0 + topInset, top2));

        drawPolygon(pose, pts, argb);
    }

    /**
     * Twelve-point outline whose top edge has two points reaching y0 on either side of a centre
     * dip at crownY. Its sides narrow toward a bottom point at 95% of the height.
     */
    private static void drawInterstateShieldAt(PoseStack pose, float x, float y, int w, int h, int argb) {
        float x0 = x, y0 = y, x1 = x + w, y1 = y + h;
        float cx = x + w * 0.5f;
        float top = y0;
        float crownY = y0 + h * 0.10f;
        float topBandY = y0 + h * 0.22f;
        float sideY = y0 + h * 0.40f;
        float midY = y0 + h * 0.72f;
        float bottomY = y0 + h * 0.95f;
        float crownInset = w * 0.12f;
        float topCornerInset = w * 0.08f;
        float sideInset = w * 0.04f;
        float midInset = w * 0.20f;
        float pipW = w * 0.14f;

        java.util.List<V2> pts = new java.util.ArrayList<>(40);
        pts.add(new V2(x0 + crownInset, crownY));
        pts.add(new V2(cx - pipW, top));
        pts.add(new V2(cx, crownY));
        pts.add(new V2(cx + pipW, top));
        pts.add(new V2(x1 - crownInset, crownY));
        pts.add(new V2(x1 - topCornerInset, topBandY));
        pts.add(new V2(x1 - sideInset, sideY));
        pts.add(new V2(x1 - midInset, midY));
        pts.add(new V2(cx, bottomY));
        pts.add(new V2(x0 + midInset, midY));
        pts.add(new V2(x0 + sideInset, sideY));
        pts.add(new V2(x0 + topCornerInset, topBandY));

        drawPolygon(pose, pts, argb);
    }

    /** Corner radius: >0 = px (clamped to half the smaller side), <=0 =
     *  default 25% of the smaller side. */
    private static float cornerRadius(ShapeWidget sw, int w, int h) {
        // For example, a 40 x 20 box with radius 0 gets 25% of 20, which is 5. A requested 30 is
        // limited to half of 20, which is 10.
        float r = (float) sw.cornerRadius(), max = Math.min(w, h) / 2f;
        if (r <= 0f) r = Math.min(w, h) * 0.25f;
        if (r > max) r = max;
        if (r < 0f) r = 0f;
        return r;
    }

    /** 2D point in panel px. */
    private record V2(float x, float y) {}

    /** Reverses polygons with positive signed area so all fills share one winding. */
    private static java.util.List<V2> ensureFrontWinding(java.util.List<V2> pts) {
        // In y-down panel space, outlines with a positive signed area are reversed, so every fill
        // sent through drawPolygon or drawFan has a non-positive area. These two methods leave
        // face culling as it is, so the winding decides which triangles face the camera.
        if (pts == null || pts.size() < 3) return pts;
        float area2 = 0;
        for (int i = 0; i < pts.size(); i++) {
            V2 a = pts.get(i), b = pts.get((i + 1) % pts.size());
            area2 += a.x * b.y - b.x * a.y;
        }
        if (area2 <= 0) return pts;
        java.util.List<V2> rev = new java.util.ArrayList<>(pts.size());
        for (int i = pts.size() - 1; i >= 0; i--) rev.add(pts.get(i));
        return rev;
    }

    private static void drawPolygon(PoseStack pose, java.util.List<V2> pts, int argb) {
        if (pts == null || pts.size() < 3) return;
        // While an outline is being captured, the points are only recorded and the pose is never
        // touched, which is why shapeOutline can pass a null pose.
        if (capture != null) { capture.addAll(pts); return; } // outline capture: collect, don't paint
        pts = ensureFrontWinding(pts);
        float a = ((argb >>> 24) & 0xFF) / 255f, r = ((argb >> 16) & 0xFF) / 255f,
                g = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        beginPanel2D(a);
        Matrix4f m = pose.m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.Tesselator tess = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        V2 v0 = pts.get(0);
        // A fan from the first vertex gives n - 2 triangles. It covers the polygon correctly when
        // every vertex is visible from the first one, as with convex outlines.
        for (int i = 1; i < pts.size() - 1; i++) { // fan from the first vertex
            V2 v1 = pts.get(i), v2 = pts.get(i + 1);
            bb.m_252986_(m, v0.x, v0.y, 0f).m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, v1.x, v1.y, 0f).m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, v2.x, v2.y, 0f).m_85950_(r, g, b, a).m_5752_();
        }
        tess.m_85914_();
        endPanel2D();
    }

    /** Fan from {@code center} over a closed ring (for concave shapes like the star). */
    private static void drawFan(PoseStack pose, V2 center, java.util.List<V2> ring, int argb) {
        // Like drawPolygon, but the fan starts from a given centre and wraps around the whole
        // ring, giving n triangles. This covers shapes such as the star, where a fan from a vertex
        // would be wrong.
        if (ring == null || ring.size() < 3) return;
        if (capture != null) { capture.addAll(ring); return; }
        ring = ensureFrontWinding(ring);
        float a = ((argb >>> 24) & 0xFF) / 255f, r = ((argb >> 16) & 0xFF) / 255f,
                g = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        beginPanel2D(a);
        Matrix4f m = pose.m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.Tesselator tess = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < ring.size(); i++) {
            V2 v1 = ring.get(i), v2 = ring.get((i + 1) % ring.size());
            bb.m_252986_(m, center.x, center.y, 0f).m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, v1.x, v1.y, 0f).m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, v2.x, v2.y, 0f).m_85950_(r, g, b, a).m_5752_();
        }
        tess.m_85914_();
        endPanel2D();
    }

    // ===== Primitives: origin top-left like every draw*At

    private static void drawRoundedRect(PoseStack pose, int w, int h, float radius, int argb) {
        // Four arcs of 7 points each, clockwise from the top right, give 28 points. The radius is
        // limited to half the smaller side, and a radius of 0 collapses each arc to its corner
        // point.
        float r = Math.max(0f, Math.min(radius, Math.min(w, h) / 2f));
        int seg = 6;
        java.util.List<V2> pts = new java.util.ArrayList<>(seg * 4 + 4);
        addArc(pts, w - r, r, r, -1.5707964f, 0f, seg);                 // top-right
        addArc(pts, w - r, h - r, r, 0f, 1.5707964f, seg);              // bottom-right
        addArc(pts, r, h - r, r, 1.5707964f, 3.1415927f, seg);          // bottom-left
        addArc(pts, r, r, r, 3.1415927f, 4.712389f, seg);               // top-left
        drawPolygon(pose, pts, argb);
    }

    /** Arc a0 -> a1 (radians) about (cx,cy); r<=0 collapses to the centre
     *  point (sharp corner). */
    private static void addArc(java.util.List<V2> out, float cx, float cy, float r, float a0, float a1, int seg) {
        // A radius of 0.001 or less adds only the centre point, so a zero radius gives a sharp
        // corner with no duplicate points.
        if (r <= 0.001f) { out.add(new V2(cx, cy)); return; }
        for (int i = 0; i <= seg; i++) {
            float t = i / (float) seg, a = a0 + (a1 - a0) * t;
            out.add(new V2(cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r));
        }
    }

    private static void drawOvalAt(PoseStack pose, float x, float y, int w, int h, int argb) {
        // The oval is a 32-point ellipse that fills the box.
        int seg = 32;
        float cx = x + w / 2f, cy = y + h / 2f, rx = w / 2f, ry = h / 2f;
        java.util.List<V2> pts = new java.util.ArrayList<>(seg);
        for (int i = 0; i < seg; i++) {
            float a = (float) (i * Math.PI * 2 / seg);
            pts.add(new V2(cx + (float) Math.cos(a) * rx, cy + (float) Math.sin(a) * ry));
        }
        drawPolygon(pose, pts, argb);
    }

    private static void drawRegularPolygonAt(PoseStack pose, float x, float y, int w, int h, int sides, int argb) {
        // The side count is limited to 3..12. The first vertex points straight up and the polygon
        // is stretched to fill the box, so non-square boxes give stretched polygons.
        int n = Math.max(3, Math.min(12, sides));
        float cx = x + w / 2f, cy = y + h / 2f, rx = w / 2f, ry = h / 2f;
        float start = -1.5707964f; // first vertex up
        java.util.List<V2> pts = new java.util.ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            float a = start + (float) (i * Math.PI * 2 / n);
            pts.add(new V2(cx + (float) Math.cos(a) * rx, cy + (float) Math.sin(a) * ry));
        }
        drawPolygon(pose, pts, argb);
    }

    private static void drawChevronAt(PoseStack pose, float x, float y, int w, int h, int argb, ShapeWidget.Dir dir) {
        // The chevron is built pointing right and rotated about the box centre for the other
        // directions; for example, LEFT turns it by 180 degrees.
        float cx = x + w / 2f, cy = y + h / 2f;
        // canonical right-pointing chevron band (thickness 0.4w), then rotate
        java.util.List<V2> base = new java.util.ArrayList<>(6);
        base.add(new V2(x, y)); base.add(new V2(x + w * 0.6f, y));
        base.add(new V2(x + w, y + h * 0.5f)); base.add(new V2(x + w * 0.6f, y + h));
        base.add(new V2(x, y + h)); base.add(new V2(x + w * 0.4f, y + h * 0.5f));
        float rot = switch (dir) { case LEFT -> 3.1415927f; case UP -> -1.5707964f; case DOWN -> 1.5707964f; default -> 0f; };
        if (rot != 0f) {
            java.util.List<V2> pts = new java.util.ArrayList<>(base.size());
            for (V2 p : base) {
                float dx = p.x - cx, dy = p.y - cy;
                float rx = (float) (dx * Math.cos(rot) - dy * Math.sin(rot));
                float ry = (float) (dx * Math.sin(rot) + dy * Math.cos(rot));
                pts.add(new V2(cx + rx, cy + ry));
            }
            drawPolygon(pose, pts, argb);
        } else drawPolygon(pose, base, argb);
    }

    /**
     * The star has 10 points, alternating outer and inner, with the inner radius at half the outer
     * on each axis. It is drawn with drawFan from the centre, since a fan from a vertex would
     * cover the notches.
     */
    private static void drawStarAt(PoseStack pose, float x, float y, int w, int h, int argb) {
        float cx = x + w / 2f, cy = y + h / 2f, orx = w / 2f, ory = h / 2f;
        float irx = orx * 0.5f, iry = ory * 0.5f;
        float start = -1.5707964f;
        java.util.List<V2> pts = new java.util.ArrayList<>(10); // alternating outer/inner
        for (int i = 0; i < 10; i++) {
            float a = start + (float) (i * Math.PI * 2 / 10);
            boolean outer = (i % 2 == 0);
            float rx = outer ? orx : irx, ry = outer ? ory : iry;
            pts.add(new V2(cx + (float) Math.cos(a) * rx, cy + (float) Math.sin(a) * ry));
        }
        drawFan(pose, new V2(cx, cy), pts, argb);
    }

    // ===== Rounded triangles (RTRIANGLE): each corner replaced by an arc
    //  tangent to both adjacent edges.

    private static void drawRoundedTriangleAt(PoseStack pose, float x, float y, int w, int h, float radius, int argb, ShapeWidget.Dir dir) {
        // The tip A and base corners B and C go in ring order, so each corner's fillet can use its
        // two ring neighbours.
        float x0 = x, y0 = y, x1 = x + w, y1 = y + h;
        float cx = x + w / 2f, cy = y + h / 2f;
        V2 A, B, C; // A=tip, B,C=base; corners in ring order for the fillet
        switch (dir) {
            case LEFT -> { A = new V2(x0, cy); B = new V2(x1, y0); C = new V2(x1, y1); }
            case UP -> { A = new V2(cx, y0); B = new V2(x1, y1); C = new V2(x0, y1); }
            case DOWN -> { A = new V2(cx, y1); B = new V2(x0, y0); C = new V2(x1, y0); }
            default -> { A = new V2(x1, cy); B = new V2(x0, y1); C = new V2(x0, y0); }
        }
        java.util.List<V2> verts = java.util.List.of(A, B, C);
        // The radius is limited to 45% of the shortest edge. At 0.5 px or less, or when any corner
        // cannot be rounded, the plain triangle is drawn instead.
        float minEdge = Math.min(dist(A, B), Math.min(dist(B, C), dist(C, A)));
        float r = Math.max(0f, Math.min(radius, minEdge * 0.45f));
        if (r <= 0.5f) { drawTriangleAt(pose, x, y, w, h, argb, dir); return; } // ~radius 0 = hard corners
        CornerRound cA = filletCorner(verts, 0, r), cB = filletCorner(verts, 1, r), cC = filletCorner(verts, 2, r);
        if (!cA.ok || !cB.ok || !cC.ok) { drawTriangleAt(pose, x, y, w, h, argb, dir); return; }
        java.util.List<V2> outline = new java.util.ArrayList<>();
        // The walk goes from the tip's exit point to B's entry, around B's arc, on to C, around C,
        // back to A and around A's arc. Each arc skips its first point, which is the entry point
        // already added.
        outline.add(cA.exit); // walk: → B → arc(B) → C → arc(C) → A → arc(A)
        outline.add(cB.enter);
        addArc(outline, cB, false);
        outline.add(cC.enter);
        addArc(outline, cC, false);
        outline.add(cA.enter);
        addArc(outline, cA, false);
        drawPolygon(pose, outline, argb);
    }

    private record CornerRound(boolean ok, V2 enter, V2 exit, V2 center, float radius, float aEnter, float aExit, int seg) {}

    /**
     * Fillet geometry: with interior angle theta, the tangent points lie r / tan(theta/2) along
     * each edge and the arc centre lies r / sin(theta/2) along the bisector. For example, a right
     * angle with r 4 gives tangent distance 4 and centre distance about 5.66.
     */
    private static CornerRound filletCorner(java.util.List<V2> verts, int i, float desiredR) {
        int n = verts.size();
        V2 v = verts.get(i), prev = verts.get((i - 1 + n) % n), next = verts.get((i + 1) % n);
        V2 e1 = sub(prev, v), e2 = sub(next, v);
        float len1 = (float) Math.sqrt(e1.x * e1.x + e1.y * e1.y);
        float len2 = (float) Math.sqrt(e2.x * e2.x + e2.y * e2.y);
        if (len1 < 1e-3f || len2 < 1e-3f) return new CornerRound(false, v, v, v, 0, 0, 0, 0);
        V2 u1 = new V2(e1.x / len1, e1.y / len1), u2 = new V2(e2.x / len2, e2.y / len2);
        float dot = u1.x * u2.x + u1.y * u2.y;
        dot = Math.max(-1f, Math.min(1f, dot));
        float theta = (float) Math.acos(dot); // interior angle
        if (theta < 1e-3f || Math.abs(theta - Math.PI) < 1e-3f) return new CornerRound(false, v, v, v, 0, 0, 0, 0); // degenerate
        float tanHalf = (float) Math.tan(theta / 2);
        float sinHalf = (float) Math.sin(theta / 2);
        if (tanHalf < 1e-3f || sinHalf < 1e-3f) return new CornerRound(false, v, v, v, 0, 0, 0, 0);
        // The tangent points are capped at 45% of the shorter adjacent edge, and the radius
        // shrinks to match. Two neighbouring corners use at most 90% of a shared edge, so their
        // tangent points never cross.
        float maxT = Math.min(len1, len2) * 0.45f;
        float maxR = maxT * tanHalf;
        float r = Math.max(0f, Math.min(desiredR, maxR));
        float t = r / tanHalf;
        V2 enter = add(v, new V2(u1.x * t, u1.y * t));
        V2 exit = add(v, new V2(u2.x * t, u2.y * t));
        V2 bis = new V2(u1.x + u2.x, u1.y + u2.y);
        float bisLen = (float) Math.sqrt(bis.x * bis.x + bis.y * bis.y);
        if (bisLen < 1e-3f) return new CornerRound(false, enter, exit, v, r, 0, 0, 0);
        bis = new V2(bis.x / bisLen, bis.y / bisLen);
        float centerDist = r / sinHalf;
        V2 center = add(v, new V2(bis.x * centerDist, bis.y * centerDist));
        float aEnter = (float) Math.atan2(enter.y - center.y, enter.x - center.x);
        float aExit = (float) Math.atan2(exit.y - center.y, exit.x - center.x);
        // Arc segments grow with the radius: round(0.6 r) + 4, limited to 4..14. For example, r 4
        // gives 6 segments.
        int seg = Math.max(4, Math.min(14, Math.round(r * 0.6f) + 4));
        return new CornerRound(true, enter, exit, center, r, aEnter, aExit, seg);
    }

    /** Corner arc from enter to exit over the shorter angular span. */
    private static void addArc(java.util.List<V2> out, CornerRound c, boolean includeFirst) {
        // The angle difference is brought into (-pi, pi], so the arc always takes the shorter way
        // around the centre, whichever atan2 quadrant the ends fall in.
        float delta = c.aExit - c.aEnter;
        while (delta <= -Math.PI) delta += 6.2831855f;
        while (delta > Math.PI) delta -= 6.2831855f;
        // With includeFirst false the loop starts at the second point, because callers have
        // already added the entry point.
        int start = includeFirst ? 0 : 1;
        for (int i = start; i <= c.seg; i++) {
            float t = i / (float) c.seg;
            float a = c.aEnter + delta * t;
            out.add(new V2(c.center.x + (float) Math.cos(a) * c.radius, c.center.y + (float) Math.sin(a) * c.radius));
        }
    }

    private static float dist(V2 a, V2 b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static V2 sub(V2 a, V2 b) { return new V2(a.x - b.x, a.y - b.y); }

    private static V2 norm(V2 v, float len) {
        float l = (float) Math.sqrt(v.x * v.x + v.y * v.y);
        if (l < 1e-4f) return new V2(0, 0);
        return new V2(v.x / l * len, v.y / l * len);
    }

    private static V2 add(V2 a, V2 d) { return new V2(a.x + d.x, a.y + d.y); }

    /** Arc of radius r about corner v, from the direction of prev to the
     *  direction of next over the shorter span. */
    private static void addRoundedCornerArc(java.util.List<V2> out, V2 v, V2 prev, V2 next, float r, int seg) {
        float ux = prev.x - v.x, uy = prev.y - v.y, vx = next.x - v.x, vy = next.y - v.y;
        float ulen = (float) Math.sqrt(ux * ux + uy * uy), vlen = (float) Math.sqrt(vx * vx + vy * vy);
        if (ulen < 1e-3f || vlen < 1e-3f) return;
        ux /= ulen; uy /= ulen; vx /= vlen; vy /= vlen;
        float a0 = (float) Math.atan2(uy, ux), a1 = (float) Math.atan2(vy, vx);
        float delta = a1 - a0;
        while (delta <= -Math.PI) delta += 6.2831855f;
        while (delta > Math.PI) delta -= 6.2831855f;
        for (int i = 0; i <= seg; i++) {
            float t = i / (float) seg, a = a0 + delta * t;
            out.add(new V2(v.x + (float) Math.cos(a) * r, v.y + (float) Math.sin(a) * r));
        }
    }

    /**
     * One triangle with its tip at the middle of the edge it points to and its base on the
     * opposite edge. The colour is split into float channels for the vertices.
     */
    private static void drawTriangleAt(PoseStack pose, float x, float y, int w, int h, int argb, ShapeWidget.Dir dir) {
        float a = ((argb >>> 24) & 0xFF) / 255f, r = ((argb >> 16) & 0xFF) / 255f,
                g = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        beginPanel2D(a);
        Matrix4f m = pose.m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.Tesselator tess = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        float x0 = x, y0 = y, x1 = x + w, y1 = y + h, cx = x + w / 2f, cy = y + h / 2f;
        switch (dir) {
            case LEFT -> { // tip left (middle), base on the right edge
                bb.m_252986_(m, x0, cy, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x1, y1, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x1, y0, 0f).m_85950_(r, g, b, a).m_5752_();
            }
            case UP -> { // tip top
                bb.m_252986_(m, cx, y0, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x0, y1, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x1, y1, 0f).m_85950_(r, g, b, a).m_5752_();
            }
            case DOWN -> { // tip bottom
                bb.m_252986_(m, cx, y1, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x1, y0, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x0, y0, 0f).m_85950_(r, g, b, a).m_5752_();
            }
            case RIGHT -> { // tip right (middle), base on the left edge
                bb.m_252986_(m, x1, cy, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x0, y0, 0f).m_85950_(r, g, b, a).m_5752_();
                bb.m_252986_(m, x0, y1, 0f).m_85950_(r, g, b, a).m_5752_();
            }
        }
        tess.m_85914_();
        endPanel2D();
    }

    /**
     * The head is at least 4 px, or a third of the length along the arrow, and the shaft is half
     * the cross size, centred. For example, RIGHT at 30 x 12 draws a 20 x 6 shaft at y 3 and a 10
     * px head at x 20.
     */
    private static void drawArrowAt(PoseStack pose, float x, float y, int w, int h, int argb, ShapeWidget.Dir dir) {
        // shaft (centred band) + head triangle towards dir; widths derived from size
        int shaftColor = argb, headColor = argb;
        switch (dir) {
            case LEFT -> { // left-pointing: head at the left
                int headW = Math.max(4, w / 3);
                drawQuadAt(pose, x + headW, y + h * 0.25f, w - headW, h * 0.5f, shaftColor);
                drawTriangleAt(pose, x, y, headW, h, headColor, ShapeWidget.Dir.LEFT);
            }
            case UP -> { // up-pointing: head at the top
                int headH = Math.max(4, h / 3);
                drawQuadAt(pose, x + w * 0.25f, y + headH, w * 0.5f, h - headH, shaftColor);
                drawTriangleAt(pose, x, y, w, headH, headColor, ShapeWidget.Dir.UP);
            }
            case DOWN -> { // down-pointing: head at the bottom
                int headH = Math.max(4, h / 3);
                drawQuadAt(pose, x + w * 0.25f, y, w * 0.5f, h - headH, shaftColor);
                drawTriangleAt(pose, x, y + (h - headH), w, headH, headColor, ShapeWidget.Dir.DOWN);
            }
            case RIGHT -> { // horizontal shaft + right head
                int headW = Math.max(4, w / 3);
                drawQuadAt(pose, x, y + h * 0.25f, w - headW, h * 0.5f, shaftColor);
                drawTriangleAt(pose, x + (w - headW), y, headW, h, headColor, ShapeWidget.Dir.RIGHT);
            }
        }
    }

    /** Flat quad from the origin to (w, h). */
    private static void drawQuad(PoseStack pose, int w, int h, int argb) {
        // The quad runs from the current origin to (w, h). Depth testing is re-enabled after
        // endPanel2D so the caller's next draw starts with it on.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;

        beginPanel2D(a);

        Matrix4f m = pose.m_85850_().m_252922_();
        com.mojang.blaze3d.vertex.Tesselator tess = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(m, 0f, 0f, 0f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(m, 0f, (float) h, 0f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(m, (float) w, (float) h, 0f).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(m, (float) w, 0f, 0f).m_85950_(r, g, b, a).m_5752_();
        tess.m_85914_();

        endPanel2D();
        RenderSystem.enableDepthTest();
    }

    private static void drawQuadAt(PoseStack pose, float x, float y, float w, float h, int argb) {
        pose.m_85836_();
        pose.m_252880_(x, y, 0f);
        // Position and size are truncated to whole pixels before drawing. The pose push and pop
        // keep the translation local to this quad.
        drawQuad(pose, (int) w, (int) h, argb);
        pose.m_85849_();
    }

    /** Text with § colours, :grad[...]: gradients and inline item/block/entity icons. */
    private static final class RichText {
        /**
         * Inside RichText this 1 px value hides the outer ICON_GAP. It is the space added after
         * each inline icon.
         */
        private static final int ICON_GAP = 1; // px gap after an inline icon
        /** Default size of inline item icons relative to the icon size. */
        private static final float DEFAULT_ITEM_MULT = 0.625f;
        /** Default size of inline block icons. */
        private static final float DEFAULT_BLOCK_MULT = 1.0f;
        /** Default size of inline entity icons. */

        private static final float DEFAULT_ENTITY_MULT = 1.0f;
        /**
         * Parts in text order. measureWidth and render walk the list in the same order, so
         * positions and widths agree.
         */
        private final List<Part> parts;
        // Bounded LRU of parsed texts (access-ordered LinkedHashMap).
        private static final int CACHE_MAX = 1024;

        private RichText(List<Part> parts) {
            this.parts = parts;
        }

        /**
         * The map is access-ordered, so reads count as use. Once it holds more than 1024 entries
         * the least recently used one is removed on insert.
         */
        private static final Map<String, RichText> CACHE = new java.util.LinkedHashMap<String, RichText>(256, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<String, RichText> eldest) {
                return this.size() > CACHE_MAX;
            }
        };

        /**
         * A null string shares the cache entry for the empty string. The lock is not held while
         * parsing, so two threads can parse the same key and the later put simply replaces the
         * earlier entry.
         */
        public static RichText cached(String raw) {
            String key = raw == null ? "" : raw;
            synchronized (CACHE) {
                RichText hit = CACHE.get(key);
                if (hit != null) return hit;
            }
            RichText parsed = parse(key);
            synchronized (CACHE) {
                CACHE.put(key, parsed);
            }
            return parsed;
        }

        public static RichText parse(String raw) {
            // Empty or null input gives a RichText with no parts, which measures 0 and draws
            // nothing.
            if (raw == null || raw.isEmpty()) {
                return new RichText(List.of());
            }

            List<Part> out = new ArrayList<>();
            StringBuilder buf = new StringBuilder();
            int len = raw.length();

            /* §#RRGGBB tints the following text until a named colour code or
             * §r; the tint is kept per run (0 = none). */
            int hex = 0;

            int i = 0;
            while (i < len) {
                char c = raw.charAt(i);

                // § codes other than §#RRGGBB stay in the text, so the font applies them while
                // drawing. A §# tint is removed from the text and stored on the run instead; for
                // example, "§#FF8800Hi" becomes one part "Hi" tinted 0xFFFF8800.
                if (c == '§' && i + 1 < len) {
                    char code = Character.toLowerCase(raw.charAt(i + 1));
                    // A hex tint needs all six digits after "§#". Shorter or invalid sequences are
                    // treated as plain text.
                    if (code == '#' && i + 8 <= len && TextFmt.isHex(raw, i + 2)) {
                        // §#RRGGBB -> tint the following runs
                        if (buf.length() > 0) { out.add(new TextPart(buf.toString(), hex)); buf.setLength(0); }
                        hex = 0xFF000000 | Integer.parseInt(raw.substring(i + 2, i + 8), 16);
                        i += 8;
                        continue;
                    }
                    // A named colour code or §r ends an active tint: the text so far is flushed
                    // with the old tint and later runs have none. With no tint active these codes
                    // only pass through to the font.
                    if (hex != 0 && "0123456789abcdef".indexOf(code) >= 0 || hex != 0 && code == 'r') {
                        // named colour or reset -> drop the tint
                        if (buf.length() > 0) { out.add(new TextPart(buf.toString(), hex)); buf.setLength(0); }
                        hex = 0;
                    }
                    // the code itself stays in the text
                }

                if (c == ':') {
                    // Gradient token
                    if (raw.startsWith(":grad[", i)) {
                        // The spec runs up to the first ']'. Without a ']', the ':' is handled by
                        // the icon and text rules below.
                        int braceEnd = raw.indexOf(']', i + 6);
                        if (braceEnd > i) {
                            String spec = raw.substring(i + 6, braceEnd);

                            StringBuilder gbuf = new StringBuilder();
                            int j = braceEnd + 1;
                            while (j < len) {
                                char cj = raw.charAt(j);
                                // Inside gradient text a backslash makes the next character
                                // literal, so ':' can be used there; for example
                                // ":grad[fire]a\:b:" shows "a:b".
                                if (cj == '\\' && j + 1 < len) {
                                    // Backslash escape inside gradient text: keep the following char literal
                                    gbuf.append(raw.charAt(j + 1));
                                    j += 2;
                                    continue;
                                }
                                if (cj == ':') break;
                                gbuf.append(cj);
                                j++;
                            }

                            // Only a closed token becomes a gradient. If the text ends before a
                            // closing ':', parsing carries on with the icon and text rules.
                            if (j < len && raw.charAt(j) == ':') {
                                if (buf.length() > 0) {
                                    out.add(new TextPart(buf.toString(), hex));
                                    buf.setLength(0);
                                }
                                out.add(new GradientPart(gbuf.toString(), spec));
                                i = j + 1; // consume closing ':'
                                continue;
                            }
                        }
                    }

                    /* Icon token ':id:'. Typed tokens (':#item:...:') search the
                       closing ':' from the far end (up to 128 chars), so ids
                       containing ':' fit; untyped tokens take the first ':'
                       within 64 chars whose content resolves. */
                    Part iconPart = null;
                    int close = -1;

                    int typedCloseCandidate = -1;
                    // A typed token searches back from up to 128 characters ahead and takes the
                    // farthest ':' whose content resolves, so ids that contain ':' fit. For
                    // example, ":#item:minecraft:stone:" resolves at its last ':'.
                    if (raw.startsWith(":#", i)) {
                        int maxJ = Math.min(len - 1, i + 128);
                        for (int j = maxJ; j > i + 1; j--) {
                            if (raw.charAt(j) == ':') {
                                // Remembers the farthest ':' in the window, used below to drop a
                                // typed token that does not resolve.
                                if (typedCloseCandidate == -1) typedCloseCandidate = j;
                                String token = raw.substring(i + 1, j);
                                iconPart = safeResolveTokenToPart(token);
                                if (iconPart != null) { close = j; break; }
                            }
                        }
                    } else {
                        // An untyped token takes the nearest ':' within 64 characters whose
                        // content resolves, so ":diamond: and :gold:" gives two separate icons.
                        int maxJ = Math.min(len - 1, i + 64);
                        for (int j = i + 1; j <= maxJ; j++) {
                            if (raw.charAt(j) == ':') {
                                String token = raw.substring(i + 1, j);
                                iconPart = safeResolveTokenToPart(token);
                                if (iconPart != null) { close = j; break; }
                            }
                        }
                    }

                    /* A typed item/block/entity token that resolves to nothing
                     * is dropped instead of shown as text. */
                    if (iconPart == null && close == -1 && raw.startsWith(":#", i)
                            && typedCloseCandidate != -1) {
                        // An unresolved typed item, block, entity or mob token is removed from the
                        // text up to the farthest ':' in the search window, so it never shows as
                        // raw text. Other unresolved tokens stay as text.
                        String tok = raw.substring(i + 1, typedCloseCandidate)
                                .trim().toLowerCase(java.util.Locale.ROOT);
                        if (tok.startsWith("#")) tok = tok.substring(1);
                        if (tok.startsWith("item:") || tok.startsWith("block:")
                                || tok.startsWith("entity:") || tok.startsWith("mob:")) {
                            i = typedCloseCandidate + 1; // consume the failed token
                            continue;
                        }
                    }

                    if (iconPart != null && close != -1) {
                        if (buf.length() > 0) {
                            out.add(new TextPart(buf.toString(), hex));
                            buf.setLength(0);
                        }
                        out.add(iconPart);
                        i = close + 1; // consume closing ':'
                        continue;
                    }
                }

                // Anything that is not a token, including a lone ':', is added to the current text
                // run.
                buf.append(c);
                i++;
            }

            // The last run keeps whatever tint is still active at the end of the string.
            if (buf.length() > 0) {
                out.add(new TextPart(buf.toString(), hex));
            }

            return new RichText(out);
        }

        public int measureWidth(Font font, int iconPx) {
            int w = 0;
            for (Part p : parts) {
                w += p.width(font, iconPx);
            }
            return w;
        }

        /**
         * Each part is drawn at the running x and then moves it on by its own width, the same
         * widths measureWidth adds up, so alignment based on the measurement lines up with the
         * drawing.
         */
        public void render(PoseStack pose, MultiBufferSource buffers, Font font, float x, float y, int color, int iconPx, float brightness) {
            float cx = x;
            for (Part p : parts) {
                p.render(pose, buffers, font, cx, y, color, iconPx, brightness);
                cx += p.width(font, iconPx);
            }
        }
        // ----------------------------
        // Token resolution (items/blocks/entities)
        // ----------------------------
        private static Part safeResolveTokenToPart(String tokenRaw) {
            // Any exception during token resolution turns into null, so the parser keeps the token
            // as text or moves on to the next ':'.
            try {
                return resolveTokenToPart(tokenRaw);
            } catch (Exception ignored) {
                // A bad token never breaks rendering; it stays text.
                return null;
            }
        }

        private static Part resolveTokenToPart(String tokenRaw) {
            if (tokenRaw == null) return null;
            String token = tokenRaw.trim();
            if (token.isEmpty()) return null;

            // If the token is wrapped in [ ... ], strip it.
            if (token.startsWith("[") && token.endsWith("]") && token.indexOf('[') == 0 && token.lastIndexOf(']') == token.length() - 1) {
                // Outer square brackets are removed only when they open and close the token and no
                // other '[' or ']' appears at either end. An empty inside means no icon.
                token = token.substring(1, token.length() - 1).trim();
                if (token.isEmpty()) return null;
            }

            // Tokens are lower-cased before lookup, so ids are matched without regard to case.
            token = token.toLowerCase(java.util.Locale.ROOT);

            /* Typed tokens: item:, block:, entity: / mob: (optionally after '#'),
             * with options in brackets, see TokenSpec. */
            TokenSpec spec = TokenSpec.tryParse(token);
            // Typed tokens try their own kind first. When that fails, the switch is left and the
            // untyped fallback below runs with the whole lower-cased token.
            if (spec != null) {
                float mult = spec.sizeMult;
                switch (spec.kind) {
                    // An item token also accepts block ids and shows the block's item form when no
                    // item with that id exists.
                    case ITEM -> {
                        ItemStack item = resolveItemIcon(spec.id);
                        if (item == null) {
                            // fall back to the block's item form
                            item = resolveBlockIcon(spec.id);
                        }
                        if (item != null) {
                            return new IconPart(item, mult * DEFAULT_ITEM_MULT);
                        }
                    }
                    case BLOCK -> {
                        Block block = resolveBlock(spec.id);
                        if (block != null) {
                            return new BlockPart(block.m_49966_(), mult * DEFAULT_BLOCK_MULT, spec.pose);
                        }
                    }
                    case ENTITY -> {
                        EntityType<?> type = resolveEntityType(spec.id);
                        if (type != null) {
                            return new EntityPart(type, spec.id, mult * DEFAULT_ENTITY_MULT, spec.pose);
                        }
                    }
                }
            }

            /* Untyped fallback: item, then block item, then entity. */
            ItemStack item = resolveItemIcon(token);
            // Untyped tokens are tried as an item, then as a block's item, then as an entity with
            // the default spinning pose. Nothing matching returns null and the token stays text.
            if (item != null) return new IconPart(item, DEFAULT_ITEM_MULT);
            ItemStack blockItem = resolveBlockIcon(token);
            if (blockItem != null) return new IconPart(blockItem, DEFAULT_ITEM_MULT);
            EntityType<?> type = resolveEntityType(token);
            if (type != null) return new EntityPart(type, token, DEFAULT_ENTITY_MULT, IconPose.entityDefault());
            return null;
        }

        // ----------------------------
        // Part model
        // ----------------------------
        private interface Part {
            /**
             * Width in pixels at the given icon size. TextPart and GradientPart measure with the
             * font, while icon parts use the icon size plus the gap.
             */
            int width(Font font, int iconPx);

            void render(PoseStack pose, MultiBufferSource buffers, Font font, float x, float y, int color, int iconPx, float brightness);
        }

        private enum TokenKind { ITEM, BLOCK, ENTITY }

        private enum Spin {
            NONE, HORIZONTAL, VERTICAL;

            /**
             * The words name the spin axis: "y" or "h" turns around the vertical axis, and "x" or
             * "v" tumbles vertically. Unknown words keep the current value.
             */
            static Spin parse(String raw, Spin fallback) {
                String s = raw == null ? "" : raw.trim().toLowerCase(java.util.Locale.ROOT);
                return switch (s) {
                    case "true", "yes", "1", "on", "h", "horizontal", "y" -> HORIZONTAL;
                    case "v", "vertical", "x" -> VERTICAL;
                    case "false", "no", "0", "off", "none" -> NONE;
                    default -> fallback;
                };
            }
        }

        /** Pose of an inline 3D icon: spin axis and speed (deg/s), rest
         *  yaw/pitch, and whether entity animation runs. */
        private record IconPose(Spin spin, float speed, Float yaw, float pitch, boolean animate) {
            /**
             * The angle comes from wall-clock time, so it is the same for every icon with the same
             * speed. For example, 80 degrees per second turns once every 4.5 s. Negative speeds
             * turn the other way.
             */
            float spinAngle() { return (float) ((Util.m_137550_() / 1000.0 * speed) % 360.0); }
            /**
             * Entity icons spin horizontally at 80 degrees per second with no fixed yaw, pitch 0,
             * and animation on.
             */
            static IconPose entityDefault() { return new IconPose(Spin.HORIZONTAL, 80f, null, 0f, true); }
        }

        private enum FacingDir {
            NORTH, EAST, SOUTH, WEST;

            /* Cardinal direction for the facing option; unknown -> NORTH. */
            static FacingDir parse(String raw) {
                // Null or unknown facing names give NORTH.
                if (raw == null) return NORTH;
                return switch (raw.trim().toLowerCase(java.util.Locale.ROOT)) {
                    case "north" -> NORTH;
                    case "east" -> EAST;
                    case "south" -> SOUTH;
                    case "west" -> WEST;
                    default -> NORTH;
                };
            }

            /**
             * SOUTH is yaw 0. WEST and EAST are plus and minus 90 degrees, and NORTH is 180.
             */
            float yawDegrees() {
                return switch (this) {
                    case SOUTH -> 0f;
                    case WEST -> 90f;
                    case EAST -> -90f;
                    case NORTH -> 180f;
                };
            }
        }

        private static final class TokenSpec {
            final TokenKind kind;
            final String id;
            final float sizeMult;
            final IconPose pose;

            private TokenSpec(TokenKind kind, String id, float sizeMult, IconPose pose) {
                this.kind = kind;
                this.id = id;
                this.sizeMult = sizeMult;
                this.pose = pose;
            }

            /**
             * Accepts item:, block:, entity: or mob:, with an optional leading '#'. For example,
             * "#block:oak_log[facing@east]" gives BLOCK, id oak_log, yaw -90 and no spin. An empty
             * id returns null.
             */
            static TokenSpec tryParse(String tokenLower) {
                if (tokenLower == null || tokenLower.isEmpty()) return null;

                String t = tokenLower;
                if (t.startsWith("#")) t = t.substring(1);

                TokenKind kind;
                if (t.startsWith("item:")) {
                    kind = TokenKind.ITEM;
                    t = t.substring("item:".length());
                } else if (t.startsWith("block:")) {
                    kind = TokenKind.BLOCK;
                    t = t.substring("block:".length());
                } else if (t.startsWith("entity:") || t.startsWith("mob:")) {
                    kind = TokenKind.ENTITY;
                    t = t.substring(t.startsWith("mob:") ? "mob:".length() : "entity:".length());
                } else {
                    return null;
                }

                t = t.trim();
                if (t.isEmpty()) return null;

                /* Defaults: entities spin horizontally, items/blocks stay still. */
                Spin spin = (kind == TokenKind.ENTITY) ? Spin.HORIZONTAL : Spin.NONE;
                // Defaults: entities spin horizontally and items and blocks stay still, at 80
                // degrees per second with no fixed yaw, pitch 0, animation on and size 1.
                float speed = 80f;
                Float yaw = null;
                float pitch = 0f;
                boolean animate = true;
                float mult = 1f;

                /* Optional bracketed options, e.g.
                 * entity:zombie[size@1.5,rotate@h,yaw@169]
                 */
                String idPart = t;
                String optPart = null;
                int b0 = t.indexOf('[');
                int b1 = (b0 >= 0) ? t.lastIndexOf(']') : -1;
                // Options run from the first '[' to the last ']' after it. A '[' with no matching
                // ']' is left in the id.
                if (b0 >= 0 && b1 > b0) {
                    idPart = t.substring(0, b0).trim();
                    optPart = t.substring(b0 + 1, b1).trim();
                }

                /* Suffix form: entity:zombie#size@1.2 */
                int legacySize = idPart.indexOf("#size@");
                // Suffix size form: "zombie#size@2" gives id zombie at size 2. A number that does
                // not parse resets the size to 1.
                if (legacySize >= 0) {
                    String before = idPart.substring(0, legacySize).trim();
                    String num = idPart.substring(legacySize + "#size@".length()).trim();
                    idPart = before;
                    if (!num.isEmpty()) {
                        try {
                            mult = Float.parseFloat(num);
                        } catch (Exception ignored) {
                            mult = 1f;
                        }
                    }
                }

                if (optPart != null && !optPart.isEmpty()) {
                    String[] opts = optPart.split(",");
                    for (String o : opts) {
                        if (o == null) continue;
                        String s = o.trim();
                        if (s.isEmpty()) continue;
                        int at = s.indexOf('@');
                        // An option needs a non-empty key and a non-empty value around '@'.
                        // Anything else is skipped.
                        if (at <= 0 || at >= s.length() - 1) continue;
                        String key = s.substring(0, at).trim().toLowerCase(java.util.Locale.ROOT);
                        String val = s.substring(at + 1).trim();
                        // anything after '/' is ignored
                        int slash = val.indexOf('/');
                        // A value is cut at a '/' that comes after its first character, so "1.5/x"
                        // reads as 1.5.
                        if (slash > 0) val = val.substring(0, slash).trim();

                        switch (key) {
                            case "size" -> {
                                try { mult = Float.parseFloat(val); } catch (Exception ignored) {}
                            }
                            case "rotate", "spin" -> spin = Spin.parse(val, spin);
                            case "speed" -> {
                                // Spin speed is limited to plus or minus 720 degrees per second.
                                // Values that do not parse keep the previous speed.
                                try { speed = clamp(Float.parseFloat(val), -720f, 720f); } catch (Exception ignored) {}
                            }
                            case "facing" -> {
                                // fixed rest yaw toward a cardinal direction, no spin;
                                // entities get an extra 30 degrees
                                yaw = FacingDir.parse(val).yawDegrees()
                                        + (kind == TokenKind.ENTITY ? 30f : 0f);
                                // facing turns spin off, but options are applied in order, so
                                // "facing@north,rotate@h" spins again while keeping the facing
                                // yaw.
                                spin = Spin.NONE;
                            }
                            case "yaw" -> {
                                try { yaw = Float.parseFloat(val); } catch (Exception ignored) {}
                            }
                            case "pitch" -> {
                                try { pitch = Float.parseFloat(val); } catch (Exception ignored) {}
                            }
                            // Only "false", "0" or "no" turn entity animation off. Any other
                            // value, including unknown words, leaves it on.
                            case "animate" -> animate = !val.equalsIgnoreCase("false") && !val.equals("0") && !val.equalsIgnoreCase("no");
                            default -> { /* unknown keys ignored */ }
                        }
                    }
                }

                if (idPart.isEmpty()) return null;
                // The size multiplier is kept in [0.01, 4] whichever form set it.
                mult = clamp(mult, 0.01f, 4.0f);
                return new TokenSpec(kind, idPart, mult, new IconPose(spin, speed, yaw, pitch, animate));
            }

            private static float clamp(float v, float min, float max) {
                if (v < min) return min;
                if (v > max) return max;
                return v;
            }
        }

        private static final class TextPart implements Part {
            private final String text;
            /**
             * When non-zero, this tint replaces the RGB of the line colour while keeping the line
             * colour's alpha.
             */
            private final int hex; // §#RRGGBB tint covering this run; 0 = inherit

            private TextPart(String text) { this(text, 0); }

            private TextPart(String text, int hex) {
                this.text = text;
                this.hex = hex;
            }

            @Override
            public int width(Font font, int iconPx) {
                return font.m_92895_(this.text);
            }

            @Override
            public void render(PoseStack pose, MultiBufferSource buffers, Font font, float x, float y, int color, int iconPx, float brightness) {
                if (this.text.isEmpty()) return;
                // The line colour's alpha is kept and its RGB is swapped for the tint. Brightness
                // and the current widget fade are then applied.
                int base = hex == 0 ? color : (color & 0xFF000000) | (hex & 0x00FFFFFF);
                int col = PanelRenderer.applyBrightnessToArgb(base, brightness);
                font.m_271703_(this.text, x, y, col, false, pose.m_85850_().m_252922_(), buffers,
                        net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0, 0xF000F0);
            }
        }

        /** Per-glyph gradient text ':grad[spec]text:'. The spec is a preset
         *  name or two colours 'a-b' / 'a->b' (rrggbb or r,g,b); rgb comes
         *  from the stops, alpha from the line colour. §k..§o styles carry
         *  over to each glyph until §r. */
        private static final class GradientPart implements Part {
            /**
             * Raw gradient text, before § style codes are turned into per-glyph prefixes.
             */
            private final String text;
            private final int startRgb;
            private final int endRgb;
            private final java.util.List<String> glyphs = new java.util.ArrayList<>();

            private GradientPart(String text, String spec) {
                this.text = text == null ? "" : text;
                int[] stops = resolveGradientStops(spec);
                this.startRgb = stops[0];
                this.endRgb = stops[1];

                // §k through §o styles build up and are added in front of every following glyph.
                // §r clears them, and any other § code, such as a colour, is dropped because the
                // gradient sets the colour. For example, "§lAB§rC" gives the glyphs "§lA", "§lB"
                // and "C".
                StringBuilder styles = new StringBuilder();
                for (int i = 0; i < this.text.length(); i++) {
                    char ch = this.text.charAt(i);
                    if (ch == '§' && i + 1 < this.text.length()) {
                        char code = Character.toLowerCase(this.text.charAt(i + 1));
                        if (code == 'r') {
                            styles.setLength(0);
                        } else if (code >= 'k' && code <= 'o') {
                            styles.append('§').append(code);
                        }
                        i++;
                        continue;
                    }
                    this.glyphs.add(styles + String.valueOf(ch));
                }
            }

            @Override
            public int width(Font font, int iconPx) {
                int w = 0;
                for (String g : this.glyphs) {
                    w += font.m_92895_(g);
                }
                return w;
            }

            @Override
            public void render(PoseStack pose, MultiBufferSource buffers, Font font, float x, float y, int color, int iconPx, float brightness) {
                if (this.glyphs.isEmpty()) return;

                // Respect alpha but overwrite rgb per glyph.
                int a = PanelRenderer.mulAlpha((color >>> 24) & 0xFF);

                // Only alpha comes from the line colour, and the current fade is applied to it
                // here. The RGB path below never goes through mulAlpha.
                float cx = x;
                int n = this.glyphs.size();
                for (int i = 0; i < n; i++) {
                    // The position runs from 0 to 1 across the glyphs. For example, three glyphs
                    // get 0, 0.5 and 1, and a single glyph uses the start colour.
                    float t = (n <= 1) ? 0f : (i / (float) (n - 1));
                    int rgb = lerpRgb(this.startRgb, this.endRgb, t);
                    rgb = PanelRenderer.applyBrightnessToRgb(rgb, brightness);
                    int col = (a << 24) | (rgb & 0x00FFFFFF);

                    String s = this.glyphs.get(i);
                    font.m_271703_(s, cx, y, col, false, pose.m_85850_().m_252922_(), buffers,
                            net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0, 0xF000F0);
                    cx += font.m_92895_(s);
                }
            }
        }

        // RGB gradient helpers
        private static int[] resolveGradientStops(String specRaw) {
            // An empty spec, an unknown preset, or colours that do not parse all fall back to
            // magenta to cyan.
            String spec = specRaw == null ? "" : specRaw.trim();
            if (spec.isEmpty()) {
                return new int[]{0xFF00FF, 0x00FFFF}; // magenta→cyan
            }

            // Presets
            String s = spec.toLowerCase(java.util.Locale.ROOT);
            switch (s) {
                case "sunset":
                    return new int[]{0xFF5F6D, 0xFFC371};
                case "fire":
                    return new int[]{0xFF4B1F, 0xFFB347};
                case "ice":
                    return new int[]{0xB2FEFA, 0x0ED2F7};
                case "aqua":
                    return new int[]{0x00FFFF, 0x0077FF};
                case "lime":
                    return new int[]{0xB6FF00, 0x00FF6A};
                case "gold":
                    return new int[]{0xF7971E, 0xFFD200};
                case "purple":
                    return new int[]{0x8E2DE2, 0x4A00E0};
                case "pink":
                    return new int[]{0xFF00FF, 0xFF66CC};
                default:
                    break;
            }

            // Explicit: two colours separated by "->" or "-".
            String[] parts = s.contains("->") ? s.split("->", 2)
                    : s.split("-", 2);
            // "->" is tried before "-", so both "ff0000->0000ff" and "ff0000-0000ff" give red to
            // blue. Each side can also be written as r,g,b.
            if (parts.length == 2) {
                Integer a = parseRgb(parts[0]);
                Integer b = parseRgb(parts[1]);
                if (a != null && b != null) return new int[]{a, b};
            }

            return new int[]{0xFF00FF, 0x00FFFF};
        }

        private static Integer parseRgb(String raw) {
            if (raw == null) return null;
            String s = raw.trim();
            if (s.isEmpty()) return null;
            if (s.startsWith("#")) s = s.substring(1);
            // Hex stops must be six lower-case digits, which the lower-casing of the spec
            // guarantees. Other forms are parsed as r,g,b with each channel clamped.
            if (s.matches("[0-9a-f]{6}")) {
                try {
                    return Integer.parseInt(s, 16) & 0xFFFFFF;
                } catch (Exception ignored) {
                }
            }
            // r,g,b
            String[] p = s.split(",");
            if (p.length == 3) {
                try {
                    int r = clamp255(Integer.parseInt(p[0].trim()));
                    int g = clamp255(Integer.parseInt(p[1].trim()));
                    int b = clamp255(Integer.parseInt(p[2].trim()));
                    return (r << 16) | (g << 8) | b;
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        private static int clamp255(int v) {
            return Math.max(0, Math.min(255, v));
        }

        /**
         * Channels are interpolated and truncated toward zero. For example, 0x000000 to 0xFFFFFF
         * at 0.5 gives 0x7F7F7F.
         */
        private static int lerpRgb(int a, int b, float t) {
            int ar = (a >> 16) & 0xFF;
            int ag = (a >> 8) & 0xFF;
            int ab = a & 0xFF;

            int br = (b >> 16) & 0xFF;
            int bg = (b >> 8) & 0xFF;
            int bb = b & 0xFF;

            int r = (int) (ar + (br - ar) * t);
            int g = (int) (ag + (bg - ag) * t);
            int bl = (int) (ab + (bb - ab) * t);

            return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (bl & 0xFF);
        }

        private static final class IconPart implements Part {
            private final ItemStack stack;
            private final float sizeMult;

            private IconPart(ItemStack stack, float sizeMult) {
                this.stack = stack;
                this.sizeMult = sizeMult;
            }

            @Override
            public int width(Font font, int iconPx) {
                // An icon's width is its pixel size plus the 1 px gap. For example, iconPx 16 with
                // the item multiplier 0.625 gives 10 + 1 = 11.
                int px = Math.max(1, Math.round(iconPx * sizeMult));
                return px + ICON_GAP;
            }

            @Override
            public void render(PoseStack pose, MultiBufferSource buffers, Font font, float x, float y, int color, int iconPx, float brightness) {
                if (this.stack == null || this.stack.m_41619_()) return;
                int px = Math.max(1, Math.round(iconPx * sizeMult));
                // Centre the icon vertically on the text line.
                float iy = y - ((px - font.f_92715_) / 2f) - 1f;
                // The icon is centred on the font line and raised by 1 px. For example, a 10 px
                // icon with a 9 px font is drawn 1.5 px above y.
                renderItemInline(pose, buffers, this.stack, x, iy, px);
            }
        }

        /** Inline block icon, rendered as the block model posed by its {@link IconPose}. */
        private static final class BlockPart implements Part {
            /**
             * Blocks are shown in their default state, taken from the block when the token is
             * resolved.
             */
            private final BlockState state;
            private final float sizeMult;
            private final IconPose iconPose;

            private BlockPart(BlockState state, float sizeMult, IconPose iconPose) {
                this.state = state;
                this.sizeMult = sizeMult;
                this.iconPose = iconPose;
            }

            @Override public int width(Font font, int iconPx) {
                int px = Math.max(1, Math.round(iconPx * sizeMult));
                return px + ICON_GAP;
            }

            @Override public void render(PoseStack pose, MultiBufferSource buffers, Font font,
                                         float x, float y, int color, int iconPx, float brightness) {
                if (this.state == null) return;
                int px = Math.max(1, Math.round(iconPx * sizeMult));
                float iy = y - ((px - font.f_92715_) / 2f) - 1f;
                renderBlockInline(pose, buffers, this.state, x, iy, px, iconPose);
            }
        }

        /** Inline entity icon, rendered as a live entity model posed by its
         *  {@link IconPose}; the entity instance is cached per token. */
        private static final class EntityPart implements Part {
            /**
             * cacheKey is the token id. Equal ids share one cached entity, and a changed type
             * under the same key makes a new one.
             */
            private final EntityType<?> type;
            private final String cacheKey;
            private final float sizeMult;
            private final IconPose iconPose;

            private EntityPart(EntityType<?> type, String cacheKey, float sizeMult, IconPose iconPose) {
                this.type = type;
                this.cacheKey = cacheKey;
                this.sizeMult = sizeMult;
                this.iconPose = iconPose;
            }

            @Override public int width(Font font, int iconPx) {
                int px = Math.max(1, Math.round(iconPx * sizeMult));
                return px + ICON_GAP;
            }

            @Override public void render(PoseStack pose, MultiBufferSource buffers, Font font,
                                         float x, float y, int color, int iconPx, float brightness) {
                if (this.type == null) return;
                int px = Math.max(1, Math.round(iconPx * sizeMult));
                float iy = y - ((px - font.f_92715_) / 2f) - 1f;
                renderEntityInline(pose, buffers, this.type, this.cacheKey, x, iy, px, iconPose);
            }
        }
    }

    // ----------------------------
    // Inline icon rendering
    // ----------------------------

    private static void renderItemInline(PoseStack pose, MultiBufferSource buffers, ItemStack stack,
                                         float x, float y, int iconPx) {
        renderItemBox(pose, buffers, stack, x, y, iconPx);
    }

    /** Renders an item model (GUI transform) in a size×size box at (x, y). */
    static void renderItemBox(PoseStack pose, MultiBufferSource buffers, ItemStack stack,
                              float x, float y, float size) {
        // The model is centred in the box and pushed forward by 0.1 in z. The y scale is negated
        // because panel space is y-down, and depth is squeezed to 5% of the size.
        if (stack == null || stack.m_41619_() || size <= 0f) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();

        pose.m_85836_();
        pose.m_252880_(x + size / 2f, y + size / 2f, 0.1f);
        pose.m_85841_(size, -size, size * 0.05f);
        Minecraft.m_91087_().m_91291_().m_269128_(
                stack, ItemDisplayContext.GUI, 0xF000F0,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                pose, buffers, Minecraft.m_91087_().f_91073_, 0
        );
        pose.m_85849_();
    }

    /** Renders a block model in an iconPx box at (x, y), posed by {@code ip}. */
    private static void renderBlockInline(PoseStack pose, MultiBufferSource buffers, BlockState state,
                                          float x, float y, int iconPx, RichText.IconPose ip) {
        // Yaw is the fixed yaw, or 0, plus the spin angle for a horizontal spin. Pitch gets the
        // spin angle for a vertical spin.
        if (state == null) return;
        Minecraft mc = Minecraft.m_91087_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();

        float spin = ip.spin() == RichText.Spin.NONE ? 0f : ip.spinAngle();
        float yaw = (ip.yaw() == null ? 0f : ip.yaw())
                + (ip.spin() == RichText.Spin.HORIZONTAL ? spin : 0f);
        float pitch = ip.pitch() + (ip.spin() == RichText.Spin.VERTICAL ? spin : 0f);
        // a face-on cube needs less push toward the viewer than a turned one
        boolean axisAligned = ip.spin() == RichText.Spin.NONE && pitch % 90f == 0f && yaw % 90f == 0f;

        // A model with no spin and angles at whole multiples of 90 degrees counts as axis-aligned
        // and is pushed forward by 0.5 of its size instead of 0.87.
        pose.m_85836_();
        pose.m_252880_(x + iconPx / 2f, y + iconPx / 2f, 0f);
        keepModelProportions(pose);
        pose.m_252781_(Axis.f_252403_.m_252977_(180f)); // panel space is y-down: turn the model upright
        float s = iconPx * 0.8f;
        // towardViewer picks the z direction that faces the camera, so the push moves the block
        // toward the viewer whichever side of the panel they stand on.
        pose.m_252880_(0f, 0f, towardViewer(pose) * s * (axisAligned ? 0.5f : 0.87f));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_85841_(s, s, s);
        // The block model fills the unit cube from 0 to 1, so it is shifted by half a unit to
        // rotate and scale about its centre.
        pose.m_252880_(-0.5f, -0.5f, -0.5f);
        mc.m_91289_().m_110912_(state, pose, buffers, 0xF000F0, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /** Rescales local z to the length of local x, so 3D models keep their
     *  proportions under a non-uniform pose. */
    private static void keepModelProportions(PoseStack pose) {
        // Local x and z axes are transformed as directions (w = 0). When their lengths differ by
        // more than 0.1%, z is rescaled to match; for example, lx 0.02 and lz 0.01 double z.
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector4f ax = new Vector4f(1f, 0f, 0f, 0f);
        Vector4f az = new Vector4f(0f, 0f, 1f, 0f);
        m.transform(ax);
        m.transform(az);
        float lx = (float) Math.sqrt(ax.x() * ax.x() + ax.y() * ax.y() + ax.z() * ax.z());
        float lz = (float) Math.sqrt(az.x() * az.x() + az.y() * az.y() + az.z() * az.z());
        if (lz > 1e-6f && Math.abs(lx / lz - 1f) > 1e-3f) {
            pose.m_85841_(1f, 1f, lx / lz);
        }
    }

    /** +1 if local +Z points toward the camera (at the origin), else -1. */
    private static float towardViewer(PoseStack pose) {
        // The camera is at the origin of the transformed space. The sign of the local +Z direction
        // dotted with the vector from the pose origin to the camera decides the result.
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector4f origin = new Vector4f(0, 0, 0, 1f);
        Vector4f z = new Vector4f(0, 0, 1f, 0);
        m.transform(origin);
        m.transform(z);
        float dot = -(origin.x() * z.x() + origin.y() * z.y() + origin.z() * z.z());
        return dot >= 0f ? 1f : -1f;
    }

    /** Renders an entity of {@code type} in an iconPx box at (x, y), posed by
     *  {@code ip}; one entity instance is cached per key for the current level. */
    private static void renderEntityInline(PoseStack pose, MultiBufferSource buffers, EntityType<?> type, String cacheKey,
                                           float x, float y, int iconPx, RichText.IconPose ip) {
        // Without a loaded level, no entity can be created and nothing is drawn.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || type == null) return;

        synchronized (ENTITY_INLINE_CACHE) {
            if (ENTITY_INLINE_CACHE_LEVEL != mc.f_91073_) {
                ENTITY_INLINE_CACHE.clear();
                ENTITY_INLINE_CACHE_LEVEL = mc.f_91073_;
            }
        }

        Entity entity;
        synchronized (ENTITY_INLINE_CACHE) {
            entity = ENTITY_INLINE_CACHE.get(cacheKey);
            // A cached entity is reused only while its type matches. If creation fails nothing is
            // drawn and nothing is cached.
            if (entity == null || entity.m_6095_() != type) {
                entity = type.m_20615_(mc.f_91073_);
                if (entity == null) return;
                entity.m_6034_(0.0, 0.0, 0.0);
                ENTITY_INLINE_CACHE.put(cacheKey, entity);
            }
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();

        float spin = ip.spin() == RichText.Spin.NONE ? 0f : ip.spinAngle();
        // Rest yaw 210 unless set; a horizontal spin turns from 30 degrees.
        float baseYaw = ip.yaw() == null ? 210f : ip.yaw();
        float yaw = ip.spin() == RichText.Spin.HORIZONTAL ? 30f + spin : baseYaw;
        float pitch = ip.pitch() + (ip.spin() == RichText.Spin.VERTICAL ? spin : 0f);

        // The entity's own rotation fields are set to zero so only the pose rotations below turn
        // the model.
        entity.m_146922_(0f);
        entity.m_146926_(0f);
        entity.f_19859_ = 0f;
        entity.f_19860_ = 0f;
        if (entity instanceof LivingEntity le) {
            le.f_20883_ = 0f;
            le.f_20884_ = 0f;
            le.f_20885_ = 0f;
            le.f_20886_ = 0f;
        }
        long ms = Util.m_137550_();
        // The value assigned here counts 50 ms steps of wall-clock time, and partial is the
        // fraction of the current step. With animation off both are 0, which freezes the pose.
        entity.f_19797_ = ip.animate() ? (int) ((ms / 50L) % 1_000_000L) : 0;
        float partial = ip.animate() ? (ms % 50L) / 50f : 0f;

        EntityRenderDispatcher dispatcher = mc.m_91290_();
        // This dispatcher flag is switched off for the inline draw and switched back on right
        // after it.
        dispatcher.m_114468_(false);

        pose.m_85836_();
        pose.m_252880_(x + iconPx / 2f, y + iconPx / 2f, 0f);
        keepModelProportions(pose);
        pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(180f)); // panel space is y-down: turn the model upright
        float bbH = Math.max(0.1f, entity.m_20206_());
        float bbW = Math.max(0.1f, entity.m_20205_());
        float maxDim = Math.max(bbW, bbH);
        // The larger bounding-box side, at least 0.1, is fitted into 85% of the icon. For example,
        // iconPx 16 with a 0.6 x 1.95 box gives a scale of about 6.97.
        float s = (iconPx / maxDim) * 0.85f;
        pose.m_252880_(0f, 0f, towardViewer(pose) * bbW * s * 0.75f);
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(yaw));
        pose.m_85841_(s, s, s);
        // After scaling, the model is moved down by half its height, so the entity's vertical
        // middle sits at the icon centre.
        pose.m_252880_(0f, -bbH / 2f, 0f);

        dispatcher.m_114384_(entity, 0f, 0f, 0f, 0f, partial, pose, buffers, 0xF000F0);
        pose.m_85849_();

        dispatcher.m_114468_(true);
    }

    /**
     * Item stack for an id. Ids without a namespace try minecraft: first,
     * then any namespace with that path (sorted).
     */
    private static ItemStack resolveItemIcon(String token) {
        // Full id with namespace -> exact item
        ResourceLocation id = parseId(token);
        // An id with a namespace must be registered exactly. If it is not, null is returned with
        // no further search.
        if (id != null && BuiltInRegistries.f_257033_.m_7804_(id)) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item != null) {
                ItemStack st = new ItemStack(item);
                if (!st.m_41619_()) return st;
            }
        }
        // Token without namespace -> minecraft namespace, then any namespace
        if (id == null && token.indexOf(':') < 0) {
            // A bare name tries the minecraft namespace first, then every namespace with that
            // path, sorted by namespace and path so the same entry is always picked.
            ResourceLocation vanillaId = null;
            try {
                vanillaId = new ResourceLocation("minecraft", token);
            } catch (Exception ignored) {
            }
            if (vanillaId != null && BuiltInRegistries.f_257033_.m_7804_(vanillaId)) {
                Item item = BuiltInRegistries.f_257033_.m_7745_(vanillaId);
                if (item != null) {
                    ItemStack st = new ItemStack(item);
                    if (!st.m_41619_()) return st;
                }
            }
            // This scan goes through every registered item key on each call. Results are kept by
            // the RichText parse cache, not here.
            List<ResourceLocation> matches = BuiltInRegistries.f_257033_
                    .m_6566_()
                    .stream()
                    .filter(k -> k.m_135815_().equals(token))
                    .sorted(Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_))
                    .toList();
            if (!matches.isEmpty()) {
                Item item = BuiltInRegistries.f_257033_.m_7745_(matches.get(0));
                if (item != null) {
                    ItemStack st = new ItemStack(item);
                    if (!st.m_41619_()) return st;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same lookup order as resolveItemIcon, but in the block registry, and returns the
     * block itself.
     */
    private static Block resolveBlock(String token) {
        if (token == null) return null;
        ResourceLocation id = parseId(token);
        if (id != null && BuiltInRegistries.f_256975_.m_7804_(id)) {
            return BuiltInRegistries.f_256975_.m_7745_(id);
        }

        if (id == null && token.indexOf(':') < 0) {
            ResourceLocation vanillaId = null;
            try {
                vanillaId = new ResourceLocation("minecraft", token);
            } catch (Exception ignored) {
            }
            if (vanillaId != null && BuiltInRegistries.f_256975_.m_7804_(vanillaId)) {
                return BuiltInRegistries.f_256975_.m_7745_(vanillaId);
            }
            List<ResourceLocation> matches = BuiltInRegistries.f_256975_
                    .m_6566_()
                    .stream()
                    .filter(k -> k.m_135815_().equals(token))
                    .sorted(Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_))
                    .toList();
            if (!matches.isEmpty()) {
                return BuiltInRegistries.f_256975_.m_7745_(matches.get(0));
            }
        }
        return null;
    }

    private static ItemStack resolveBlockIcon(String token) {
        /* Resolve to the matching block ITEM for icon display. */
        ResourceLocation id = parseId(token);
        // Only blocks with a real item form count. If the block's item is air, this step resolves
        // to nothing.
        if (id != null && BuiltInRegistries.f_256975_.m_7804_(id)) {
            Block b = BuiltInRegistries.f_256975_.m_7745_(id);
            if (b != null) {
                Item asItem = b.m_5456_();
                if (asItem != null && asItem != Items.f_41852_) {
                    return new ItemStack(asItem);
                }
            }
        }

        if (id == null && token.indexOf(':') < 0) {
            ResourceLocation vanillaId = null;
            try {
                vanillaId = new ResourceLocation("minecraft", token);
            } catch (Exception ignored) {
            }
            if (vanillaId != null && BuiltInRegistries.f_256975_.m_7804_(vanillaId)) {
                Block b = BuiltInRegistries.f_256975_.m_7745_(vanillaId);
                if (b != null) {
                    Item asItem = b.m_5456_();
                    if (asItem != null && asItem != Items.f_41852_) return new ItemStack(asItem);
                }
            }

            List<ResourceLocation> matches = BuiltInRegistries.f_256975_
                    .m_6566_()
                    .stream()
                    .filter(k -> k.m_135815_().equals(token))
                    .sorted(Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_))
                    .toList();
            if (!matches.isEmpty()) {
                Block b = BuiltInRegistries.f_256975_.m_7745_(matches.get(0));
                if (b != null) {
                    Item asItem = b.m_5456_();
                    if (asItem != null && asItem != Items.f_41852_) return new ItemStack(asItem);
                }
            }
        }
        return null;
    }

    /**
     * Same namespaced, then minecraft, then sorted-any-namespace lookup order, in the entity type
     * registry.
     */
    private static EntityType<?> resolveEntityType(String token) {
        ResourceLocation id = parseId(token);
        if (id != null && BuiltInRegistries.f_256780_.m_7804_(id)) {
            return BuiltInRegistries.f_256780_.m_7745_(id);
        }

        if (id == null && token.indexOf(':') < 0) {
            ResourceLocation vanillaId = null;
            try {
                vanillaId = new ResourceLocation("minecraft", token);
            } catch (Exception ignored) {
            }
            if (vanillaId != null && BuiltInRegistries.f_256780_.m_7804_(vanillaId)) {
                return BuiltInRegistries.f_256780_.m_7745_(vanillaId);
            }
            List<ResourceLocation> matches = BuiltInRegistries.f_256780_
                    .m_6566_()
                    .stream()
                    .filter(k -> k.m_135815_().equals(token))
                    .sorted(Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_))
                    .toList();
            if (!matches.isEmpty()) {
                return BuiltInRegistries.f_256780_.m_7745_(matches.get(0));
            }
        }
        return null;
    }

    private static ResourceLocation parseId(String token) {
        // Only tokens that contain ':' are parsed as full ids. A bare name returns null so callers
        // can try the default namespace.
        if (token == null) return null;
        // Only ids with a namespace
        if (token.indexOf(':') < 0) return null;
        // Characters not allowed in an id make the constructor throw, and that is turned into
        // null.
        try {
            return new ResourceLocation(token);
        } catch (Exception ignored) {
            return null;
        }
    }
}
