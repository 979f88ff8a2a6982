package com.dorsalin.advancedinteractions.panel;

import net.minecraft.nbt.CompoundTag;

/**
 * A push-button on a panel, bound to an {@link #actionId}. The optional {@code w}/{@code h}
 * define a clickable rectangle; a measured size recorded via {@link #setBounds} takes
 * precedence over it for hit-testing.
 */
public class ButtonWidget implements PanelWidget {

    private String id;
    private double x, y, w, h;

    private String label = "";
    private String actionId = "";

    /**
     * Measured size of the button, in unscaled screen pixels. Takes precedence over
     * {@link #w}/{@link #h} for hit-testing; {@code 0} when unset.
     */
    private double boundsW = 0, boundsH = 0;

    /** Per-widget scale multiplier, applied around the button's top-left corner. Default {@code 1.0}. */
    private float scale = 1f;

    /** Per-widget colour override (ARGB), {@code 0} when unset. */
    private int color = 0;
    /** Per-widget hover-state colour override (ARGB), {@code 0} when unset. */
    private int colorHover = 0;

    private float rotationDeg = 0f;

    private String visPerm = "";

    private ClickSettings click = new ClickSettings();

    private int visOp = -1;

    private String condition = "";

    private WidgetAnim anim = new WidgetAnim();

    private boolean startHidden = false;

    @Override public boolean startHidden() { return startHidden; }
    @Override public void setStartHidden(boolean b) { this.startHidden = b; }

    @Override public WidgetAnim anim() { return anim; }

    /** Per-button visual style (shape / fill / border / effects / icon slot). */
    private ButtonStyle style = new ButtonStyle();
    public ButtonStyle style() { return style; }
    public void setStyle(ButtonStyle s) { this.style = s == null ? new ButtonStyle() : s; }

    public ClickSettings click() { return click; }
    @Override public ClickSettings interaction() { return click; }

    public ButtonWidget() {}

    public ButtonWidget(String id, double x, double y, String actionId, String label) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.w = 0;
        this.h = 0;
        this.actionId = actionId;
        this.label = label;
    }

    public ButtonWidget(String id, double x, double y, double w, double h, String actionId, String label) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.actionId = actionId;
        this.label = label;
    }

    public String label() { return label; }
    public void setLabel(String s) { label = s; }

    public String actionId() { return actionId; }
    public void setActionId(String a) { actionId = a; }

    public int color() { return color; }
    public void setColor(int c) { color = c; }
    public int colorHover() { return colorHover; }
    public void setColorHover(int c) { colorHover = c; }

    public float scale() { return scale; }
    public void setScale(float s) { scale = s; }

    /** Measured width (0 when unset). */
    public double boundsW() { return boundsW; }
    /** Measured height (0 when unset). */
    public double boundsH() { return boundsH; }
    /** Record the measured size. */
    public void setBounds(double w, double h) { this.boundsW = w; this.boundsH = h; }
    /** Forget the measured size so the hit-test rect falls back to {@code w}/{@code h}. */
    public void clearBounds() { this.boundsW = 0; this.boundsH = 0; }

    @Override public String visPerm() { return visPerm; }
    @Override public void setVisPerm(String perm) { this.visPerm = perm == null ? "" : perm; }
    @Override public int visOp() { return visOp; }
    @Override public void setVisOp(int op) { this.visOp = op; }
    @Override public String condition() { return condition; }
    @Override public void setCondition(String expr) { this.condition = expr == null ? "" : expr.trim(); }

    @Override public String id() { return id; }
    @Override public double x() { return x; }
    @Override public double y() { return y; }
    @Override public double w() { return w; }
    @Override public double h() { return h; }

    @Override public void setPos(double x, double y) { this.x = x; this.y = y; }
    @Override public void setSize(double w, double h) { this.w = w; this.h = h; }

    @Override public float rotation() { return rotationDeg; }
    @Override public void setRotation(float deg) { this.rotationDeg = deg; }

    @Override
    public boolean hit(double px, double py) {
        // Prefer the measured footprint over the configured w×h, then
        // apply the per-widget scale.
        double hw = boundsW > 0 ? boundsW : w, hh = boundsH > 0 ? boundsH : h;
        if (scale != 1f) { hw *= scale; hh *= scale; }
        if (hw <= 0 || hh <= 0) return false;
        // Axis-aligned fast path for unrotated buttons.
        if (rotationDeg == 0f) {
            return px >= x && py >= y && px <= x + hw && py <= y + hh;
        }
        // Rotated — un-rotate the click point around the widget's centre and
        // reuse the same axis-aligned test.
        double cx = x + hw / 2.0, cy = y + hh / 2.0;
        double rad = Math.toRadians(rotationDeg);
        // Inverse rotation matrix.
        double cos = Math.cos(-rad), sin = Math.sin(-rad);
        double dx = px - cx, dy = py - cy;
        double lx = dx * cos - dy * sin + cx;
        double ly = dx * sin + dy * cos + cy;
        return lx >= x && ly >= y && lx <= x + hw && ly <= y + hh;
    }

    @Override public String kind() { return "button"; }

    @Override
    public void saveTo(CompoundTag out) {
        out.m_128359_("kind", "button");
        out.m_128359_("id", id);
        out.m_128347_("x", x);
        out.m_128347_("y", y);
        out.m_128347_("w", w);
        out.m_128347_("h", h);
        if (boundsW > 0) out.m_128347_("bw", boundsW);
        if (boundsH > 0) out.m_128347_("bh", boundsH);
        if (scale != 1f) out.m_128350_("scale", scale);
        if (rotationDeg != 0f) out.m_128350_("rot", rotationDeg);
        out.m_128359_("label", label);
        out.m_128359_("actionId", actionId);
        out.m_128405_("color", color);
        out.m_128405_("colorHover", colorHover);
        if (visPerm != null && !visPerm.isBlank()) out.m_128359_("visPerm", visPerm);
        if (visOp >= 0) out.m_128405_("visOp", visOp);
        if (condition != null && !condition.isBlank()) out.m_128359_("cond", condition);
        anim.saveTo(out);
        if (startHidden) out.m_128379_("startHidden", true);
        if (!style.isDefault()) { CompoundTag st = new CompoundTag(); style.saveTo(st); out.m_128365_("style", st); }
        if (!click.isDefault()) { CompoundTag c = new CompoundTag(); click.saveTo(c); out.m_128365_("click", c); }
    }

    @Override
    public void loadFrom(CompoundTag in) {
        id = in.m_128461_("id");
        x = in.m_128459_("x");
        y = in.m_128459_("y");
        w = in.m_128459_("w");
        h = in.m_128459_("h");
        boundsW = in.m_128441_("bw") ? in.m_128459_("bw") : 0;
        boundsH = in.m_128441_("bh") ? in.m_128459_("bh") : 0;
        scale = in.m_128441_("scale") ? in.m_128457_("scale") : 1f;
        rotationDeg = in.m_128441_("rot") ? in.m_128457_("rot") : 0f;
        label = in.m_128461_("label");
        actionId = in.m_128461_("actionId");
        color = in.m_128441_("color") ? in.m_128451_("color") : 0;
        colorHover = in.m_128441_("colorHover") ? in.m_128451_("colorHover") : 0;
        visPerm = in.m_128441_("visPerm") ? in.m_128461_("visPerm") : "";
        visOp = in.m_128441_("visOp") ? in.m_128451_("visOp") : -1;
        condition = in.m_128441_("cond") ? in.m_128461_("cond") : "";
        anim = WidgetAnim.load(in);
        startHidden = in.m_128471_("startHidden");
        style = ButtonStyle.load(in.m_128441_("style") ? in.m_128469_("style") : null);
        click = ClickSettings.load(in.m_128441_("click") ? in.m_128469_("click") : null);
    }
}
