/*
 * Holds the editable settings of one panel input widget and converts them to and from an NBT
 * compound tag. Setters turn null into empty strings, trim text, lowercase names and clamp step,
 * length and size, so the getters and saveTo can rely on non-null strings. initialValue picks the
 * starting value from the default, the type, the option list and the min bound, using optionList
 * to split the comma-separated options. saveTo writes many keys only when they differ from the
 * field defaults, and loadFrom restores those same defaults for the guarded keys when they are
 * missing.
 */
package com.dorsalin.advancedinteractions.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * A panel input: a number field, slider, text field, toggle or dropdown. Holds the input's
 * name, bounds, options and default value, and saves/loads them to NBT.
 */
public class InputWidget implements PanelWidget {

    /** What kind of input — also decides the default value. */
    public enum Type {
        NUMBER, SLIDER, TEXT, TOGGLE, DROPDOWN;
    }

    /**
     * Widget id, written under "id"; name() returns it whenever the stored name is blank.
     */
    private String id;
    private double x, y;
    /**
     * Default size 80 by 14, the same fallback loadFrom uses when "w" or "h" is missing.
     */
    private double w = 80, h = 14;
    private float scale = 1f;
    private float rotationDeg = 0f;

    private Type type = Type.NUMBER;
    /** The input's name. Empty falls back to the widget id. */
    private String name = "";
    private String label = "";
    /** Bounds, kept as strings; a non-numeric min gives an initial value of "0". */
    private String min = "0", max = "64";
    /**
     * setStep replaces zero or negative steps with 1.0, and saveTo leaves out "step" at exactly
     * 1.0.
     */
    private double step = 1.0;
    /** Dropdown choices, comma-separated (kept as one string so it edits in a single field). */
    private String options = "";
    /** Default value (blank = a sensible empty/false/min for the type). */
    private String defaultValue = "";
    private int maxLength = 32;
    /**
     * Packed colour ints, always written by saveTo; loadFrom overwrites each one only when its key
     * exists, so a tag without them keeps the current values.
     */
    private int fill = 0xCC1E1E28;
    private int accent = 0xFF3A7BD5;
    private int textColor = 0xFFFFFFFF;

    private String visPerm = "";
    /**
     * -1 marks no operator level: saveTo writes "visOp" only when it is 0 or more, and loadFrom
     * restores -1 when the key is absent.
     */
    private int visOp = -1;
    private String condition = "";
    private WidgetAnim anim = new WidgetAnim();
    private ClickSettings click = new ClickSettings();
    private boolean startHidden;

    public InputWidget() {}

    public InputWidget(String id, double x, double y, Type type) {
        this.id = id; this.x = x; this.y = y; this.type = type;
    }

    public Type type() { return type; }
    /**
     * A null type becomes NUMBER, matching the fallback in loadFrom.
     */
    public void setType(Type t) { this.type = t == null ? Type.NUMBER : t; }

    /** The input's name. Falls back to the widget id when unset. */
    public String name() { return (name == null || name.isBlank()) ? id : name; }
    /**
     * Returns the stored name without the id fallback; this is the value saveTo writes under
     * "name".
     */
    public String rawName() { return name; }
    /**
     * Trims and lowercases with Locale.ROOT, so " Speed " is stored as "speed"; a blank result
     * makes name() fall back to the id.
     */
    public void setName(String n) { this.name = n == null ? "" : n.trim().toLowerCase(Locale.ROOT); }

    public String label() { return label; }
    public void setLabel(String l) { this.label = l == null ? "" : l; }

    public String min() { return min; }
    /**
     * Bounds stay as trimmed text and null becomes empty; an empty min fails the numeric check in
     * initialValue and gives "0".
     */
    public void setMin(String v) { this.min = v == null ? "" : v.trim(); }
    public String max() { return max; }
    public void setMax(String v) { this.max = v == null ? "" : v.trim(); }
    public double step() { return step; }
    public void setStep(double s) { this.step = s <= 0 ? 1.0 : s; }

    public String options() { return options; }
    public void setOptions(String o) { this.options = o == null ? "" : o; }
    /**
     * Splits on commas, trims each piece and skips blank ones, so "a, ,b," gives [a, b] and empty
     * options give an empty list.
     */
    public List<String> optionList() {
        List<String> out = new ArrayList<>();
        for (String s : options.split(",")) { if (!s.isBlank()) out.add(s.trim()); }
        return out;
    }

    public String defaultValue() { return defaultValue; }
    public void setDefaultValue(String v) { this.defaultValue = v == null ? "" : v; }

    public int maxLength() { return maxLength; }
    /**
     * Clamps to the range 1 to 256, so 0 becomes 1 and 300 becomes 256; saveTo writes "maxLen"
     * only when it is not 32.
     */
    public void setMaxLength(int n) { this.maxLength = Math.max(1, Math.min(256, n)); }

    public float scale() { return scale; }
    public void setScale(float s) { this.scale = s; }
    public int fill() { return fill; }
    public void setFill(int c) { this.fill = c; }
    public int accent() { return accent; }
    public void setAccent(int c) { this.accent = c; }
    public int textColor() { return textColor; }
    public void setTextColor(int c) { this.textColor = c; }

    /** What the value starts at before the player touches it. */
    public String initialValue() {
        // A non-blank default wins for every type, whatever the bounds or options say.
        if (!defaultValue.isBlank()) return defaultValue;
        return switch (type) {
            case TOGGLE -> "false";
            case TEXT -> "";
            // A dropdown starts on its first listed option, or on an empty string when no option
            // is listed.
            case DROPDOWN -> optionList().isEmpty() ? "" : optionList().get(0);
            // NUMBER and SLIDER use min only when it is an optional minus followed by digits and
            // dots, so "-5" and "2.5" are kept while "abc" or "1e3" give "0".
            default -> (min.matches("-?[0-9.]+")) ? min : "0";
        };
    }

    @Override public ClickSettings interaction() { return click; }
    @Override public boolean startHidden() { return startHidden; }
    @Override public void setStartHidden(boolean b) { this.startHidden = b; }

    @Override public WidgetAnim anim() { return anim; }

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
    /**
     * Each side is held to at least 4 pixels.
     */
    @Override public void setSize(double w, double h) { this.w = Math.max(4, w); this.h = Math.max(4, h); }
    @Override public float rotation() { return rotationDeg; }
    @Override public void setRotation(float deg) { this.rotationDeg = deg; }
    /**
     * Scale stretches the box from its top-left corner, and rotation is not considered; edges
     * count as hits. With x=10, w=80 and scale 0.5, px from 10 to 50 hits.
     */
    @Override public boolean hit(double px, double py) {
        return px >= x && py >= y && px <= x + w * scale && py <= y + h * scale;
    }

    @Override public String kind() { return "input"; }

    @Override
    public void saveTo(CompoundTag out) {
        // The type is written lowercased, e.g. "slider", and loadFrom uppercases it again before
        // matching.
        out.m_128359_("kind", "input");
        out.m_128359_("id", id);
        out.m_128347_("x", x);
        out.m_128347_("y", y);
        out.m_128347_("w", w);
        out.m_128347_("h", h);
        // Optional keys are skipped at their default values, which loadFrom supplies again when
        // the key is absent.
        if (scale != 1f) out.m_128350_("scale", scale);
        if (rotationDeg != 0f) out.m_128350_("rot", rotationDeg);
        out.m_128359_("type", type.name().toLowerCase(Locale.ROOT));
        if (!name.isBlank()) out.m_128359_("name", name);
        if (!label.isBlank()) out.m_128359_("label", label);
        out.m_128359_("min", min);
        out.m_128359_("max", max);
        if (step != 1.0) out.m_128347_("step", step);
        if (!options.isBlank()) out.m_128359_("options", options);
        if (!defaultValue.isBlank()) out.m_128359_("default", defaultValue);
        if (maxLength != 32) out.m_128405_("maxLen", maxLength);
        out.m_128405_("fill", fill);
        out.m_128405_("accent", accent);
        out.m_128405_("textColor", textColor);
        if (!visPerm.isBlank()) out.m_128359_("visPerm", visPerm);
        if (visOp >= 0) out.m_128405_("visOp", visOp);
        if (!condition.isBlank()) out.m_128359_("cond", condition);
        anim.saveTo(out);
        // Click settings go into a nested "click" compound only when they differ from the
        // defaults.
        if (!click.isDefault()) { CompoundTag c = new CompoundTag(); click.saveTo(c); out.m_128365_("click", c); }
        if (startHidden) out.m_128379_("startHidden", true);
    }

    @Override
    public void loadFrom(CompoundTag in) {
        // Keys read behind a presence check fall back to the field defaults; the others take
        // whatever the tag returns for a missing key.
        this.id = in.m_128461_("id");
        this.x = in.m_128459_("x");
        this.y = in.m_128459_("y");
        this.w = in.m_128441_("w") ? in.m_128459_("w") : 80;
        this.h = in.m_128441_("h") ? in.m_128459_("h") : 14;
        this.scale = in.m_128441_("scale") ? in.m_128457_("scale") : 1f;
        this.rotationDeg = in.m_128457_("rot");
        // The type is matched without regard to case; a missing or unknown name makes valueOf
        // throw, which leaves NUMBER.
        try { this.type = Type.valueOf(in.m_128461_("type").toUpperCase(Locale.ROOT)); }
        catch (Exception e) { this.type = Type.NUMBER; }
        // The name is stored as read, without going through setName.
        this.name = in.m_128461_("name");
        this.label = in.m_128461_("label");
        this.min = in.m_128441_("min") ? in.m_128461_("min") : "0";
        this.max = in.m_128441_("max") ? in.m_128461_("max") : "64";
        this.step = in.m_128441_("step") ? in.m_128459_("step") : 1.0;
        this.options = in.m_128461_("options");
        this.defaultValue = in.m_128461_("default");
        this.maxLength = in.m_128441_("maxLen") ? in.m_128451_("maxLen") : 32;
        if (in.m_128441_("fill")) this.fill = in.m_128451_("fill");
        if (in.m_128441_("accent")) this.accent = in.m_128451_("accent");
        if (in.m_128441_("textColor")) this.textColor = in.m_128451_("textColor");
        this.visPerm = in.m_128461_("visPerm");
        this.visOp = in.m_128441_("visOp") ? in.m_128451_("visOp") : -1;
        this.condition = in.m_128461_("cond");
        // The animation reads its keys from this same compound, just as anim.saveTo writes into
        // it.
        this.anim = WidgetAnim.load(in);
        // Passes null when there is no "click" compound, leaving ClickSettings.load to produce its
        // own settings.
        this.click = ClickSettings.load(in.m_128441_("click") ? in.m_128469_("click") : null);
        this.startHidden = in.m_128471_("startHidden");
    }
}
