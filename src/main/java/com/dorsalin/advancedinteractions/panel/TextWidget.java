/*
 * Holds a panel text element with its box, style, rotation, visibility gates, entrance animation
 * and click zone, and copies itself to and from a CompoundTag. saveTo writes each field under a
 * short key and skips most fields that still hold their default value. loadFrom puts those same
 * defaults back when a key is absent, so a save followed by a load gives back the same state. The
 * setters for permission, condition and alignment clean up their input, so the stored strings stay
 * in the forms that saveTo tests against.
 */
package com.dorsalin.advancedinteractions.panel;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/** Static (or {@code {}}-templated) text. */
public class TextWidget implements PanelWidget {

    private String id;
    private double x, y, w, h;
    private String text = "";
    private float scale = 1f;
    /**
     * loadFrom falls back to this same value when the "color" key is missing.
     */
    private int color = 0xFFFFFFFF;
    private boolean bold = false;
    /** Display-only rotation (degrees). */
    private float rotationDeg = 0f;
    /** Permission node gating this widget's visibility to a viewer ("" / null = none). */
    private String visPerm = "";
    /** Op level gating visibility; {@code -1} = no op requirement. */
    private int visOp = -1;
    /** Conditional-visibility expression; "" = none. */
    private String condition = "";
    /** Entrance animation. */
    private WidgetAnim anim = new WidgetAnim();
    /** Per-widget click zone. */
    private ClickSettings click = new ClickSettings();
    /** Start hidden. */
    private boolean startHidden = false;
    /** Horizontal text alignment within the widget box: {@code left}, {@code center}, {@code right}. */
    private String align = "left";

    /**
     * Leaves id null and the size zero until loadFrom or the setters fill them in.
     */
    public TextWidget() {}

    /**
     * Width and height stay 0, so saveTo writes no "w" or "h" for a widget built this way.
     */
    public TextWidget(String id, double x, double y, String text) {
        this.id = id; this.x = x; this.y = y; this.text = text;
    }

    public String text() { return text; }
    public void setText(String t) { this.text = t; }
    public float scale() { return scale; }
    public void setScale(float s) { this.scale = s; }
    public int color() { return color; }
    public void setColor(int c) { this.color = c; }
    public boolean bold() { return bold; }
    public void setBold(boolean b) { this.bold = b; }
    @Override public String visPerm() { return visPerm; }
    /**
     * Null is stored as "", which saveTo's blank check then leaves out of the tag.
     */
    @Override public void setVisPerm(String perm) { this.visPerm = perm == null ? "" : perm; }
    @Override public int visOp() { return visOp; }
    @Override public void setVisOp(int op) { this.visOp = op; }
    @Override public String condition() { return condition; }
    /**
     * The value is trimmed, so " a " is stored as "a"; null becomes "".
     */
    @Override public void setCondition(String c) { this.condition = c == null ? "" : c.trim(); }
    public String align() { return align; }
    /**
     * Maps any input to one of three values: "Centre " and "MIDDLE" become "center", "right" stays
     * "right", and null, "" or something like "justify" become "left".
     */
    public void setAlign(String a) {
        String v = a == null ? "left" : a.trim().toLowerCase(java.util.Locale.ROOT);
        this.align = v.equals("center") || v.equals("centre") || v.equals("middle") ? "center"
                : v.equals("right") ? "right" : "left";
    }

    @Override public String id()       { return id; }
    @Override public double x()        { return x; }
    @Override public double y()        { return y; }
    @Override public double w()        { return w; }
    @Override public double h()        { return h; }
    @Override public void setPos(double nx, double ny) { this.x = nx; this.y = ny; }
    @Override public void setSize(double nw, double nh){ this.w = nw; this.h = nh; }
    @Override public float rotation()                  { return rotationDeg; }
    @Override public void setRotation(float deg)       { this.rotationDeg = deg; }
    /** x/y are the top-left anchor; w/h are not used for hits. */
    @Override public boolean hit(double px, double py) { return px >= x && py >= y; }

    @Override public ClickSettings interaction()    { return click; }
    @Override public boolean startHidden()         { return startHidden; }
    @Override public void setStartHidden(boolean v){ this.startHidden = v; }
    @Override public WidgetAnim anim()             { return anim; }

    @Override public String kind() { return "text"; }

    @Override
    public void saveTo(CompoundTag out) {
        out.m_128359_("kind", "text");
        out.m_128359_("id", id);
        out.m_128347_("x", x);
        out.m_128347_("y", y);
        // Zero sizes are not written, so a widget that was never sized adds no size keys.
        if (w != 0) out.m_128347_("w", w);
        if (h != 0) out.m_128347_("h", h);
        out.m_128359_("text", text);
        out.m_128350_("scale", scale);
        out.m_128405_("color", color);
        out.m_128379_("bold", bold);
        // Written only when nonzero; loadFrom reads an absent "rot" back as 0f.
        if (rotationDeg != 0) out.m_128350_("rot", rotationDeg);
        if (visPerm != null && !visPerm.isBlank()) out.m_128359_("visPerm", visPerm);
        // The "no requirement" value -1 is never written, and loadFrom turns a missing "visOp"
        // back into -1.
        if (visOp >= 0) out.m_128405_("visOp", visOp);
        if (condition != null && !condition.isBlank()) out.m_128359_("cond", condition);
        // The animation writes into this same tag, not a child tag, and WidgetAnim.load reads it
        // back from the same tag.
        anim.saveTo(out);
        // Click settings go into a nested "click" tag only when they differ from the default;
        // loadFrom hands ClickSettings.load a null when that tag is missing.
        if (!click.isDefault()) {
            CompoundTag c = new CompoundTag();
            click.saveTo(c);
            out.m_128365_("click", c);
        }
        // Written only when true, so loadFrom reads it without first checking for the key.
        if (startHidden) out.m_128379_("startHidden", true);
        // "left" is the default and is left out; loadFrom puts it back when the key is missing.
        if (align != null && !align.equals("left")) out.m_128359_("align", align);
    }

    @Override
    public void loadFrom(CompoundTag in) {
        this.id    = in.m_128461_("id");
        this.x     = in.m_128459_("x");
        this.y     = in.m_128459_("y");
        this.w     = in.m_128459_("w");
        this.h     = in.m_128459_("h");
        this.text  = in.m_128461_("text");
        // A missing key gives 1f, the same as the field's initial value.
        this.scale = in.m_128441_("scale") ? in.m_128457_("scale") : 1f;
        this.color = in.m_128441_("color") ? in.m_128451_("color") : 0xFFFFFFFF;
        this.bold  = in.m_128441_("bold") && in.m_128471_("bold");
        this.rotationDeg = in.m_128441_("rot") ? in.m_128457_("rot") : 0f;
        this.visPerm = in.m_128441_("visPerm") ? in.m_128461_("visPerm") : "";
        this.visOp = in.m_128441_("visOp") ? in.m_128451_("visOp") : -1;
        this.condition = in.m_128441_("cond") ? in.m_128461_("cond") : "";
        this.anim = WidgetAnim.load(in);
        this.click = ClickSettings.load(in.m_128441_("click") ? in.m_128469_("click") : null);
        this.startHidden = in.m_128471_("startHidden");
        // Going through setAlign normalises the saved value again, so a tag holding "middle" loads
        // as "center".
        setAlign(in.m_128441_("align") ? in.m_128461_("align") : "left");
    }
}
