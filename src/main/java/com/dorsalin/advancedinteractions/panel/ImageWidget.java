/*
 * Holds the state of one image widget on a panel: its position, size, texture source, tint, scale,
 * rotation, layer, visibility rules, animation and click settings. The getters and setters back
 * the PanelWidget interface, and hit tests a point against the scaled rectangle. saveTo and
 * loadFrom round-trip the widget through a CompoundTag. saveTo skips optional keys that hold their
 * default, and loadFrom restores those same defaults when a key is absent, so both must agree on
 * every default.
 */
package com.dorsalin.advancedinteractions.panel;

import net.minecraft.nbt.CompoundTag;

/** A picture widget drawn from a texture source. */
public class ImageWidget implements PanelWidget
{
    @Override public ClickSettings interaction() { return click; }

    @Override public boolean startHidden() { return startHidden; }
    @Override public void setStartHidden(final boolean b) { startHidden = b; }

    private String id;
    /**
     * The 32 defaults match the fallbacks in loadFrom, so a tag without size keys restores the
     * same 32x32 box as a fresh widget.
     */
    private double x, y, w = 32, h = 32;

    /** Texture source of the image. */
    private String source = "";
    /**
     * Opaque white in ARGB; saveTo omits tint at this value and loadFrom falls back to it, so
     * changing one side alone alters saved panels.
     */
    private int tint = 0xFFFFFFFF;
    private float scale = 1.0F;
    private float rotationDeg = 0F;
    private int layer = 0;

    private String visPerm = "";
    /**
     * Negative means no visibility operator; saveTo writes visOp only when it is zero or more.
     */
    private int visOp = -1;
    private String condition = "";
    private WidgetAnim anim = new WidgetAnim();
    /** Full click settings; images default to un-clickable (plain picture). */
    private ClickSettings click = new ClickSettings();
    /** Whether the widget starts hidden. */
    private boolean startHidden = false;

    /**
     * Leaves id null until the other constructor or loadFrom sets it.
     */
    public ImageWidget() { }

    public ImageWidget(final String id, final double x, final double y, final double w, final double h, final String source)
    {
        this.id = id;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // Null becomes an empty string here but, unlike setSource, the value is not trimmed.
        this.source = source == null ? "" : source;
    }

    public String source() { return this.source; }
    public void setSource(final String s) { this.source = s == null ? "" : s.trim(); }

    public int tint() { return this.tint; }
    public void setTint(final int argb) { this.tint = argb; }

    public float scale() { return this.scale; }
    /**
     * Clamping keeps the hit rectangle positive; setScale(0) stores 0.01, so a 32-wide image
     * becomes clickable over 0.32 units.
     */
    public void setScale(final float s) { this.scale = Math.max(0.01F, s); }

    /** Draw layer of the image. */
    public int layer() { return this.layer; }
    public void setLayer(final int l) { this.layer = l; }

    @Override public WidgetAnim anim() { return this.anim; }

    @Override public String visPerm() { return this.visPerm; }
    @Override public void setVisPerm(final String perm) { this.visPerm = perm == null ? "" : perm; }

    @Override public int visOp() { return this.visOp; }
    @Override public void setVisOp(final int op) { this.visOp = op; }

    @Override public String condition() { return this.condition; }
    @Override public void setCondition(final String expr) { this.condition = expr == null ? "" : expr.trim(); }

    @Override public String id() { return this.id; }
    @Override public double x() { return this.x; }
    @Override public double y() { return this.y; }
    @Override public double w() { return this.w; }
    @Override public double h() { return this.h; }

    @Override public void setPos(final double x, final double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Only this setter clamps size to at least 1; the constructor and loadFrom accept any value.
     */
    @Override public void setSize(final double w, final double h)
    {
        this.w = Math.max(1, w);
        this.h = Math.max(1, h);
    }

    @Override public float rotation() { return this.rotationDeg; }
    @Override public void setRotation(final float deg) { this.rotationDeg = deg; }

    /**
     * Edges are inclusive and rotation is ignored; with x=10, w=32 and scale=2 the image accepts
     * px from 10 through 74.
     */
    @Override
    public boolean hit(final double px, final double py)
    {
        // Click regions follow the scaled draw rect, so a scaled-up image is
        // clickable over exactly what it shows (anchored at the top-left).
        return px >= this.x && py >= this.y && px <= this.x + this.w * this.scale && py <= this.y + this.h * this.scale;
    }

    @Override public String kind() { return "image"; }

    /**
     * The position, size, id and source keys are always written, while the optional keys are
     * written only when they differ from their defaults. anim writes into this same tag, so its
     * key names must not clash with these.
     */
    @Override
    public void saveTo(final CompoundTag tag)
    {
        tag.m_128359_("kind", "image");
        tag.m_128359_("id", this.id);
        tag.m_128347_("x", this.x);
        tag.m_128347_("y", this.y);
        tag.m_128347_("w", this.w);
        tag.m_128347_("h", this.h);
        tag.m_128359_("src", this.source);
        if (this.tint != 0xFFFFFFFF) tag.m_128405_("tint", this.tint);
        if (this.scale != 1.0F) tag.m_128350_("scale", this.scale);
        if (this.rotationDeg != 0F) tag.m_128350_("rot", this.rotationDeg);
        if (this.layer != 0) tag.m_128405_("layer", this.layer);
        if (!this.visPerm.isBlank()) tag.m_128359_("visPerm", this.visPerm);
        if (this.visOp >= 0) tag.m_128405_("visOp", this.visOp);
        if (!this.condition.isBlank()) tag.m_128359_("cond", this.condition);
        this.anim.saveTo(tag);
        if (!this.click.isDefault())
        {
            final CompoundTag clickTag = new CompoundTag();
            this.click.saveTo(clickTag);
            tag.m_128365_("click", clickTag);
        }
        if (this.startHidden) tag.m_128379_("startHidden", true);
    }

    /**
     * Every field is overwritten, and anim and click are replaced with new objects rather than
     * updated.
     */
    @Override
    public void loadFrom(final CompoundTag tag)
    {
        this.id = tag.m_128461_("id");
        this.x = tag.m_128459_("x");
        this.y = tag.m_128459_("y");
        this.w = tag.m_128441_("w") ? tag.m_128459_("w") : 32;
        this.h = tag.m_128441_("h") ? tag.m_128459_("h") : 32;
        this.source = tag.m_128461_("src");
        this.tint = tag.m_128441_("tint") ? tag.m_128451_("tint") : 0xFFFFFFFF;
        this.scale = tag.m_128441_("scale") ? tag.m_128457_("scale") : 1.0F;
        this.rotationDeg = tag.m_128457_("rot");
        this.layer = tag.m_128451_("layer");
        this.visPerm = tag.m_128461_("visPerm");
        this.visOp = tag.m_128441_("visOp") ? tag.m_128451_("visOp") : -1;
        this.condition = tag.m_128461_("cond");
        this.anim = WidgetAnim.load(tag);
        // ClickSettings.load is given null when no click key was saved, which is the case saveTo
        // uses for default settings.
        this.click = ClickSettings.load(tag.m_128441_("click") ? tag.m_128469_("click") : null);
        this.startHidden = tag.m_128471_("startHidden");
    }
}
