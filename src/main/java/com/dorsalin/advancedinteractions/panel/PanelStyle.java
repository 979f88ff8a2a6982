package com.dorsalin.advancedinteractions.panel;

import net.minecraft.nbt.CompoundTag;

/** Look-and-feel for the whole panel: backdrop, padding, scale and brightness. */
public class PanelStyle {
    public int bg = 0x22000000;
    public int radius = 6;
    public int padding = 6;
    /** Whole-panel zoom. */
    public float uiScale = 1.0f;
    /** Overall brightness multiplier for drawn widgets (1.0 = normal). */
    public float brightness = 1.0f;
    /** Backdrop corner rounding (0 = not set). */
    public float cornerRadius = 0f;
    /** Backdrop border band width (0 = none) and its color. */
    public float borderWidth = 0f;
    public int borderColor = 0xFFFFFFFF;

    public void saveTo(CompoundTag t) {
        t.m_128405_("bg", bg);
        t.m_128405_("radius", radius);
        t.m_128405_("padding", padding);
        t.m_128350_("uiScale", uiScale);
        t.m_128350_("brightness", brightness);
        if (cornerRadius > 0f) t.m_128350_("corner", cornerRadius);
        if (borderWidth > 0f) { t.m_128350_("borderW", borderWidth); t.m_128405_("borderC", borderColor); }
    }

    public static PanelStyle load(CompoundTag t) {
        PanelStyle s = new PanelStyle();
        if (t.m_128441_("bg")) s.bg = t.m_128451_("bg");
        if (t.m_128441_("radius")) s.radius = t.m_128451_("radius");
        if (t.m_128441_("padding")) s.padding = t.m_128451_("padding");
        if (t.m_128441_("uiScale")) s.uiScale = t.m_128457_("uiScale");
        if (t.m_128441_("brightness")) s.brightness = t.m_128457_("brightness");
        s.cornerRadius = t.m_128457_("corner");
        s.borderWidth = t.m_128457_("borderW");
        if (t.m_128441_("borderC")) s.borderColor = t.m_128451_("borderC");
        return s;
    }
}
