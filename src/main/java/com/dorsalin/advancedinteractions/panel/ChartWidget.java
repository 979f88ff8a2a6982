/*
 * Holds the settings of a chart panel widget and converts them to and from a CompoundTag. Setters
 * clamp or normalise their inputs, and hit tests a point against the stored position and the
 * scaled size. saveTo always writes the core fields, but writes optional ones only when they
 * differ from their defaults. loadFrom restores every field and falls back to the constructor
 * defaults where an entry was not written. The two methods must use the same keys, so a key
 * renamed in one must be renamed in the other.
 */
package com.dorsalin.advancedinteractions.panel;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * A chart drawn on a panel. It samples its token {@link #source()} every {@link #interval()}
 * and draws up to {@link #points()} samples as a {@link Style#LINE}, {@link Style#AREA} or
 * {@link Style#BAR} graph.
 */
public class ChartWidget implements PanelWidget {

    /** How the series is drawn across its {@code w × h} box. */
    public enum Style { LINE, AREA, BAR }

    private String id;
    private double x, y;
    /**
     * Default box size, restored by loadFrom when w or h is absent.
     */
    private double w = 96, h = 40;

    /** Token source, e.g. {@code {server.players}}. */
    private String source = "{server.players}";

    /** Seconds between samples. */
    private int interval = 5;
    /** How many samples the chart shows. */
    private int points = 60;

    private Style style = Style.AREA;
    private int lineColor = 0xFF2F81F7;
    private int fillColor = 0x552F81F7;

    /** When false, the fixed {@link #min}/{@link #max} is used for that end of the axis. */
    private boolean autoMin = true, autoMax = true;
    /**
     * Read only for an axis end whose auto flag is false, and saved only in that case.
     */
    private double min = 0, max = 20;
    private boolean labels = true;

    private float scale = 1f;
    private float rotationDeg = 0f;
    private int layer = 0;

    private String visPerm = "";
    /**
     * -1 is the unset value; saveTo writes visOp only when it is zero or more.
     */
    private int visOp = -1;
    private String condition = "";

    private WidgetAnim anim = new WidgetAnim();
    private ClickSettings click = new ClickSettings();
    @Override public ClickSettings interaction() { return click; }
    private boolean startHidden = false;
    @Override public boolean startHidden() { return startHidden; }
    @Override public void setStartHidden(boolean b) { this.startHidden = b; }

    public ChartWidget() {}

    public ChartWidget(String id, double x, double y, String source) {
        this.id = id; this.x = x; this.y = y; this.source = source;
    }

    // ── config accessors ────────────────────────────────────────────────────

    public String source() { return source; }
    /**
     * A null source becomes an empty string, so sourceToken and saveTo never see null from this
     * setter.
     */
    public void setSource(String s) { this.source = s == null ? "" : s.trim(); }

    public int interval() { return interval; }
    /**
     * Clamps to 1..3600 seconds, so 0 becomes 1 and 5000 becomes 3600.
     */
    public void setInterval(int s) { this.interval = Math.max(1, Math.min(3600, s)); }

    public int points() { return points; }
    /**
     * At least 2 samples and at most 500 are kept.
     */
    public void setPoints(int n) { this.points = Math.max(2, Math.min(500, n)); }

    public Style style() { return style; }
    public void setStyle(Style s) { this.style = s == null ? Style.AREA : s; }

    public int lineColor() { return lineColor; }
    public void setLineColor(int c) { this.lineColor = c; }
    public int fillColor() { return fillColor; }
    public void setFillColor(int c) { this.fillColor = c; }

    public boolean autoMin() { return autoMin; }
    public boolean autoMax() { return autoMax; }
    public void setAutoMin(boolean b) { this.autoMin = b; }
    public void setAutoMax(boolean b) { this.autoMax = b; }
    public double min() { return min; }
    public double max() { return max; }
    public void setMin(double v) { this.min = v; }
    public void setMax(double v) { this.max = v; }

    public boolean labels() { return labels; }
    public void setLabels(boolean b) { this.labels = b; }

    public float scale() { return scale; }
    public void setScale(float s) { this.scale = Math.max(0.01f, s); }

    public int layer() { return layer; }
    public void setLayer(int l) { this.layer = l; }

    /** The token inner name ({@code "server.players"}). */
    public String sourceToken() {
        String s = source.trim();
        // Strips one pair of braces: "{server.players}" gives "server.players". The length check
        // leaves "{}" as it is instead of returning an empty name.
        if (s.startsWith("{") && s.endsWith("}") && s.length() > 2) s = s.substring(1, s.length() - 1);
        return s;
    }

    // ── PanelWidget gates ───────────────────────────────────────────────────

    @Override public WidgetAnim anim() { return anim; }
    @Override public String visPerm() { return visPerm; }
    @Override public void setVisPerm(String perm) { this.visPerm = perm == null ? "" : perm; }
    @Override public int visOp() { return visOp; }
    @Override public void setVisOp(int op) { this.visOp = op; }
    @Override public String condition() { return condition; }
    @Override public void setCondition(String expr) { this.condition = expr == null ? "" : expr.trim(); }

    // ── geometry ────────────────────────────────────────────────────────────

    @Override public String id() { return id; }
    @Override public double x() { return x; }
    @Override public double y() { return y; }
    @Override public double w() { return w; }
    @Override public double h() { return h; }

    @Override public void setPos(double x, double y) { this.x = x; this.y = y; }
    /**
     * Each side is at least 8, so a requested 2×50 becomes 8×50.
     */
    @Override public void setSize(double w, double h) { this.w = Math.max(8, w); this.h = Math.max(8, h); }

    @Override public float rotation() { return rotationDeg; }
    @Override public void setRotation(float deg) { this.rotationDeg = deg; }

    @Override
    public boolean hit(double px, double py) {
        // Only the size is multiplied by scale, not the origin. With x=10, w=96 and scale 0.5,
        // points from x=10 to x=58 hit. Rotation is not applied to the test.
        return px >= x && py >= y && px <= x + w * scale && py <= y + h * scale;
    }

    @Override public String kind() { return "chart"; }

    // ── persistence ─────────────────────────────────────────────────────────

    @Override
    public void saveTo(CompoundTag out) {
        // The kind entry written here matches kind(), so a reader can identify a chart tag.
        out.m_128359_("kind", "chart");
        out.m_128359_("id", id);
        out.m_128347_("x", x);
        out.m_128347_("y", y);
        out.m_128347_("w", w);
        out.m_128347_("h", h);
        out.m_128359_("src", source);
        out.m_128405_("interval", interval);
        out.m_128405_("points", points);
        // The style is stored in lower case with the root locale, so the name does not depend on
        // the system language. loadFrom upper-cases it again.
        out.m_128359_("style", style.name().toLowerCase(java.util.Locale.ROOT));
        out.m_128405_("line", lineColor);
        out.m_128405_("fill", fillColor);
        // min and max are written only for axis ends that are fixed. loadFrom treats the presence
        // of each entry as turning its auto flag off.
        if (!autoMin) out.m_128347_("min", min);
        if (!autoMax) out.m_128347_("max", max);
        if (!labels) out.m_128379_("noLabels", true);
        if (scale != 1f) out.m_128350_("scale", scale);
        if (rotationDeg != 0f) out.m_128350_("rot", rotationDeg);
        if (layer != 0) out.m_128405_("layer", layer);
        if (!visPerm.isBlank()) out.m_128359_("visPerm", visPerm);
        if (visOp >= 0) out.m_128405_("visOp", visOp);
        if (!condition.isBlank()) out.m_128359_("cond", condition);
        anim.saveTo(out);
        // Click settings go into a nested tag only when they differ from the defaults. loadFrom
        // passes null when that tag is absent.
        if (!click.isDefault()) { CompoundTag c = new CompoundTag(); click.saveTo(c); out.m_128365_("click", c); }
        if (startHidden) out.m_128379_("startHidden", true);
    }

    @Override
    public void loadFrom(CompoundTag in) {
        id = in.m_128461_("id");
        x = in.m_128459_("x");
        y = in.m_128459_("y");
        w = in.m_128441_("w") ? in.m_128459_("w") : 96;
        h = in.m_128441_("h") ? in.m_128459_("h") : 40;
        source = in.m_128461_("src");
        // Only the lower bounds are applied here (1 second, 2 points); the upper limits are
        // enforced only by the setters.
        interval = in.m_128441_("interval") ? Math.max(1, in.m_128451_("interval")) : 5;
        points = in.m_128441_("points") ? Math.max(2, in.m_128451_("points")) : 60;
        // A missing or unknown style name makes valueOf throw, and the catch falls back to AREA.
        try { style = Style.valueOf(in.m_128461_("style").toUpperCase(java.util.Locale.ROOT)); }
        catch (Exception e) { style = Style.AREA; }
        lineColor = in.m_128441_("line") ? in.m_128451_("line") : 0xFF2F81F7;
        fillColor = in.m_128441_("fill") ? in.m_128451_("fill") : 0x552F81F7;
        // autoMin and autoMax are true exactly when saveTo left the matching entry out.
        autoMin = !in.m_128441_("min");
        autoMax = !in.m_128441_("max");
        min = in.m_128459_("min");
        max = in.m_128441_("max") ? in.m_128459_("max") : 20;
        // Labels are stored inverted, so an absent noLabels entry restores labels as on.
        labels = !in.m_128471_("noLabels");
        scale = in.m_128441_("scale") ? in.m_128457_("scale") : 1f;
        rotationDeg = in.m_128457_("rot");
        layer = in.m_128451_("layer");
        visPerm = in.m_128461_("visPerm");
        visOp = in.m_128441_("visOp") ? in.m_128451_("visOp") : -1;
        condition = in.m_128461_("cond");
        anim = WidgetAnim.load(in);
        click = ClickSettings.load(in.m_128441_("click") ? in.m_128469_("click") : null);
        startHidden = in.m_128471_("startHidden");
    }
}
