package com.dorsalin.advancedinteractions.panel;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * <b>Visual appearance</b> of a {@link ButtonWidget}: shape, corner radius, fill (solid /
 * gradient / transparent / outline), border, hover glow + scale, pressed/disabled states, and an
 * optional icon slot. Each field serializes only when it differs from the default, so an
 * un-styled button saves nothing and the save stays compact.
 */
public final class ButtonStyle {

    public enum Shape { SQUARE, ROUNDED, PILL, CIRCLE }
    public enum Fill { SOLID, OUTLINE, TRANSPARENT, GRADIENT }
    public enum IconPos { LEFT, RIGHT, ONLY }

    public Shape shape = Shape.SQUARE;
    public float radius = 4f;
    public Fill fill = Fill.SOLID;
    public int gradientTo = 0xFF1A4FA0;
    public float borderWidth = 0f;            // 0 = none
    public int borderColor = 0xFFFFFFFF;
    public boolean hoverGlow = false;
    public float hoverScale = 1.0f;           // 1 = none
    public int pressedColor = 0;
    public float pressedScale = 0.93f;
    public int disabledColor = 0;
    public String icon = "";                  // empty = no icon
    public IconPos iconPos = IconPos.LEFT;
    public float iconSize = 12f;

    public boolean isDefault() {
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        saveTo(t);
        return t.m_128456_();
    }

    /** Heuristic: treat the icon string as an item id when it has the {@code namespace:path} shape
     *  and doesn't look like a file (no path separators / no .png). */
    public boolean iconIsItem() {
        return !icon.isBlank() && !icon.contains("/") && !icon.endsWith(".png") && icon.indexOf(':') > 0;
    }

    public ButtonStyle copy() { net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag(); saveTo(t); return load(t); }

    // ── NBT ─────────────────────────────────────────────────────────────────

    public void saveTo(CompoundTag t) {
        if (shape != Shape.SQUARE) t.m_128359_("shape", shape.name().toLowerCase(Locale.ROOT));
        if (radius != 4f) t.m_128350_("radius", radius);
        if (fill != Fill.SOLID) t.m_128359_("fill", fill.name().toLowerCase(Locale.ROOT));
        if (gradientTo != 0xFF1A4FA0) t.m_128405_("gradTo", gradientTo);
        if (borderWidth > 0f) { t.m_128350_("borderW", borderWidth); t.m_128405_("borderC", borderColor); }
        if (hoverGlow) t.m_128379_("glow", true);
        if (hoverScale != 1f) t.m_128350_("hoverScale", hoverScale);
        if (pressedColor != 0) t.m_128405_("pressColor", pressedColor);
        if (pressedScale != 0.93f) t.m_128350_("pressScale", pressedScale);
        if (disabledColor != 0) t.m_128405_("disColor", disabledColor);
        if (!icon.isBlank()) {
            t.m_128359_("icon", icon);
            if (iconPos != IconPos.LEFT) t.m_128359_("iconPos", iconPos.name().toLowerCase(Locale.ROOT));
            if (iconSize != 12f) t.m_128350_("iconSize", iconSize);
        }
    }

    public static ButtonStyle load(CompoundTag t) {
        ButtonStyle s = new ButtonStyle();
        if (t == null) return s;
        s.shape = parse(Shape.class, t.m_128461_("shape"), Shape.SQUARE);
        if (t.m_128441_("radius")) s.radius = t.m_128457_("radius");
        s.fill = parse(Fill.class, t.m_128461_("fill"), Fill.SOLID);
        if (t.m_128441_("gradTo")) s.gradientTo = t.m_128451_("gradTo");
        s.borderWidth = t.m_128457_("borderW");
        if (t.m_128441_("borderC")) s.borderColor = t.m_128451_("borderC");
        s.hoverGlow = t.m_128471_("glow");
        if (t.m_128441_("hoverScale")) s.hoverScale = t.m_128457_("hoverScale");
        s.pressedColor = t.m_128451_("pressColor");
        if (t.m_128441_("pressScale")) s.pressedScale = t.m_128457_("pressScale");
        s.disabledColor = t.m_128451_("disColor");
        s.icon = t.m_128461_("icon");
        s.iconPos = parse(IconPos.class, t.m_128461_("iconPos"), IconPos.LEFT);
        if (t.m_128441_("iconSize")) s.iconSize = t.m_128457_("iconSize");
        return s;
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String s, E fallback) {
        if (s == null || s.isBlank()) return fallback;
        try { return Enum.valueOf(type, s.trim().toUpperCase(Locale.ROOT)); } catch (Exception e) { return fallback; }
    }
}
