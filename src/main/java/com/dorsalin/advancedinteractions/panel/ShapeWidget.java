/*
 * Describes one drawn panel shape (kind, pointing direction, layer, geometry, fill, border, scale
 * and rotation) together with the visibility, animation and click settings it shares with other
 * panel widgets, and converts it to and from an NBT compound. Type.from and Dir.from turn loose
 * text and aliases into enum values, while loadFrom matches exact enum names because saveTo writes
 * type.name() and dir.name(). saveTo always writes x, y, w and h, and loadFrom reads those or,
 * when all four are missing, a grid layout of row, col, rows and cols multiplied by the PanelUnits
 * cell sizes. hit always returns false, so a shape never reports a point as inside it.
 */
package com.dorsalin.advancedinteractions.panel;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;

/** A shape on a panel. The kinds are listed in {@link Type}; directional kinds use {@link Dir}. */
public class ShapeWidget implements PanelWidget {
    private float rotationDeg = 0f;
    /**
     * -1 marks no operator level: saveTo writes "visOp" only when it is 0 or more, and loadFrom
     * restores -1 when the key is absent.
     */
    private String visPerm = ""; private int visOp = -1;

    @Override
    public float rotation() { return rotationDeg; }
    @Override
    public void setRotation(float deg) { this.rotationDeg = deg; }
    @Override public String visPerm() { return visPerm; }
    @Override public void setVisPerm(String perm) { this.visPerm = perm == null ? "" : perm; }
    @Override public int visOp() { return visOp; }
    @Override public void setVisOp(int op) { this.visOp = op; }
    private String condition = "";
    @Override public String condition() { return condition; }
    /**
     * The condition is trimmed and null becomes empty; saveTo writes "cond" only when it is not
     * blank.
     */
    @Override public void setCondition(String expr) { this.condition = expr == null ? "" : expr.trim(); }

    /** Animation timeline. */
    private WidgetAnim anim = new WidgetAnim();
    @Override public WidgetAnim anim() { return anim; }

    /** Click settings + {@code start hidden} flag. */
    private ClickSettings click = new ClickSettings();
    private boolean startHidden = false;
    @Override public ClickSettings interaction() { return click; }
    @Override public boolean startHidden() { return startHidden; }
    @Override public void setStartHidden(boolean b) { this.startHidden = b; }

    public enum Type {
        RECT, RRECT, SQUARE, LINE, TRIANGLE, RTRIANGLE, ARROW, CHEVRON, OVAL,
        CIRCLE, PENTAGON, HEXAGON, STAR,
        ROUTE_SHIELD, INTERSTATE_SHIELD;

        /** Lenient parse accepting aliases. Unknown names map to RECT. */
        public static Type from(String s) {
            if (s == null) return RECT;
            // Input is trimmed and lowercased before matching, so " Hex " gives HEXAGON; "rect"
            // has no case of its own and reaches the default, which is also RECT.
            String t = s.trim().toLowerCase(Locale.ROOT);
            return switch (t) {
                case "rrect", "roundrect", "roundedrect", "rounded_rect", "rounded" -> RRECT;
                case "square", "sq" -> SQUARE;
                case "line", "divider" -> LINE;
                case "tri", "triangle" -> TRIANGLE;
                case "rtri", "roundtri", "roundedtri", "roundedtriangle", "rounded_triangle" -> RTRIANGLE;
                case "arrow" -> ARROW;
                case "chevron", "chev" -> CHEVRON;
                case "oval", "ellipse" -> OVAL;
                case "circle", "circ" -> CIRCLE;
                case "pentagon", "penta" -> PENTAGON;
                case "hexagon", "hexa", "hex" -> HEXAGON;
                case "star", "stars" -> STAR;
                case "route", "usroute", "us_route", "route_shield", "us_shield", "highway_shield", "highway" -> ROUTE_SHIELD;
                // A bare "i" is taken as an interstate shield.
                case "interstate", "interstate_shield", "i_shield", "i" -> INTERSTATE_SHIELD;
                default -> RECT;
            };
        }
    }

    public enum Dir {
        UP, DOWN, LEFT, RIGHT;

        /** Lenient parse, also accepting compass words. Unknown names map to RIGHT. */
        public static Dir from(String s) {
            if (s == null) return RIGHT;
            // Single letters and compass words are accepted as well, so "w" or "west" gives LEFT;
            // anything unmatched, including an empty string, gives RIGHT.
            String d = s.trim().toLowerCase(Locale.ROOT);
            return switch (d) {
                case "up", "u", "north", "n" -> UP;
                case "down", "d", "south", "s" -> DOWN;
                case "left", "l", "west", "w" -> LEFT;
                case "right", "r", "east", "e" -> RIGHT;
                default -> RIGHT;
            };
        }
    }

    private String id;
    private Type type = Type.RECT;
    private Dir dir = Dir.RIGHT;
    private int layer = 0;       // cross-kind draw order; lower draws first (under)
    private double x = 0, y = 0;
    private double w = PanelUnits.COL_PX, h = PanelUnits.ROW_PX;  // grid cell: 16×12
    private double cornerRadius = 0;                      // optional explicit corner radius
    private int fill = 0xFFFFFFFF;
    private int border = 0;                      // optional per-shape border color
    private double borderWidth = 0;              // border thickness (0 = no border — borderless by default)
    private float scale = 1.0f;                  // uniform scale

    public ShapeWidget() {}
    public ShapeWidget(String id, Type type) {
        this.id = id;
        // A null type becomes RECT, as in setType.
        this.type = type == null ? Type.RECT : type;
    }

    public int layer() { return layer; }
    /** Sets the cross-kind draw order. */
    public void setLayer(int layer) { this.layer = layer; }

    public Type type() { return type; }
    public void setType(Type t) { this.type = t == null ? Type.RECT : t; }

    /** Arrow/triangle point direction; irrelevant for Rect. */
    public Dir dir() { return dir; }
    public void setDir(Dir d) { this.dir = d == null ? Dir.RIGHT : d; }

    public int fill() { return fill; }
    public void setFill(int argb) { this.fill = argb; }

    /** Per-shape border color. Only saved when {@link #borderWidth} is above 0. */
    public int border() { return border; }
    public void setBorder(int argb) { this.border = argb; }

    /** Border thickness ({@code 0} = no border — the default). */
    public double borderWidth() { return borderWidth; }
    /**
     * Negative widths are stored as 0, which turns the border off because saveTo writes it only
     * when the width is above 0.
     */
    public void setBorderWidth(double w) { this.borderWidth = Math.max(0, w); }

    /** Give the shape a border color AND width in one go. */
    public void setBorder(int argb, double width) { this.border = argb; this.borderWidth = Math.max(0, width); }

    /** Drop the border entirely — color off, width 0. */
    public void clearBorder() { this.border = 0; this.borderWidth = 0; }

    /** Uniform scale; kept positive, 1.0 = authored size. */
    public float scale() { return scale; }
    /**
     * Values below 0.01 are raised to 0.01, so 0 or -2 both become 0.01.
     */
    public void setScale(float s) { this.scale = Math.max(0.01f, s); }

    @Override public String id() { return id; }
    @Override public double x() { return x; }
    @Override public double y() { return y; }
    @Override public double w() { return w; }
    @Override public double h() { return h; }
    public double cornerRadius() { return cornerRadius; }
    /**
     * Negative radii are stored as 0, and saveTo writes "cornerRadius" only when it is above 0.
     */
    public void setCornerRadius(double r) { this.cornerRadius = Math.max(0, r); }

    @Override public void setPos(double x, double y) { this.x = x; this.y = y; }
    /**
     * Sizes are held to 0 or more here, whereas InputWidget keeps at least 4.
     */
    @Override public void setSize(double w, double h) { this.w = Math.max(0, w); this.h = Math.max(0, h); }
    /**
     * Shapes take no pointer hits, whatever the point.
     */
    @Override public boolean hit(double px, double py) { return false; }

    @Override public String kind() { return "shape"; }

    @Override
    public void saveTo(CompoundTag out) {
        out.m_128359_("kind", "shape");
        out.m_128359_("id", id);
        // Enum names are written in upper case exactly as declared, because loadFrom matches them
        // with valueOf rather than the lenient from methods.
        out.m_128359_("type", type.name());
        out.m_128359_("dir", dir.name());
        if (layer != 0) out.m_128405_("layer", layer);
        // Always written in the geometric form.
        out.m_128347_("x", x);
        out.m_128347_("y", y);
        out.m_128347_("w", w);
        out.m_128347_("h", h);
        out.m_128405_("fill", fill);
        // Colour and width are written together and only for a positive width, so a colour set
        // with width 0 is not saved and reloads as 0.
        if (borderWidth > 0) { out.m_128405_("border", border); out.m_128347_("borderWidth", borderWidth); }
        if (cornerRadius > 0) out.m_128347_("cornerRadius", cornerRadius);
        if (scale != 1.0f) out.m_128350_("scale", scale);
        if (rotationDeg != 0f) out.m_128350_("rot", rotationDeg);
        if (visPerm != null && !visPerm.isBlank()) out.m_128359_("visPerm", visPerm);
        if (visOp >= 0) out.m_128405_("visOp", visOp);
        if (condition != null && !condition.isBlank()) out.m_128359_("cond", condition);
        anim.saveTo(out);
        if (!click.isDefault()) { CompoundTag c = new CompoundTag(); click.saveTo(c); out.m_128365_("click", c); }
        if (startHidden) out.m_128379_("startHidden", true);
    }

    @Override
    public void loadFrom(CompoundTag in) {
        this.id = in.m_128461_("id");
        // An exact name is required; a missing or unrecognised value throws, the exception is
        // ignored, and the current type or direction stays (RECT and RIGHT on a fresh instance).
        try { this.type = Type.valueOf(in.m_128461_("type")); } catch (Exception ignored) {}
        try { this.dir = Dir.valueOf(in.m_128461_("dir")); } catch (Exception ignored) {}
        this.layer = in.m_128441_("layer") ? in.m_128451_("layer") : 0;
        // With none of x/y/w/h present, fall back to the grid form (row/col/rows/cols);
        // otherwise absent geometric keys take the cell default.
        if (!in.m_128441_("x") && !in.m_128441_("y") && !in.m_128441_("w") && !in.m_128441_("h")) {
            int row = in.m_128441_("row") ? in.m_128451_("row") : 0;
            int col = in.m_128441_("col") ? in.m_128451_("col") : 0;
            int rows = in.m_128441_("rows") ? in.m_128451_("rows") : 1;
            int cols = in.m_128441_("cols") ? in.m_128451_("cols") : 1;
            this.x = col * PanelUnits.COL_PX; this.y = row * PanelUnits.ROW_PX;
            // Math.max keeps negative counts from giving a negative size, so cols -1 gives w 0.
            this.w = Math.max(0, cols * PanelUnits.COL_PX); this.h = Math.max(0, rows * PanelUnits.ROW_PX);
        } else {
            this.x = in.m_128441_("x") ? in.m_128459_("x") : 0;
            this.y = in.m_128441_("y") ? in.m_128459_("y") : 0;
            this.w = in.m_128441_("w") ? in.m_128459_("w") : PanelUnits.COL_PX;
            this.h = in.m_128441_("h") ? in.m_128459_("h") : PanelUnits.ROW_PX;
        }
        this.fill = in.m_128441_("fill") ? in.m_128451_("fill") : 0xFFFFFFFF;
        this.border = in.m_128441_("border") ? in.m_128451_("border") : 0;
        // The width may be stored as an int tag or as a double; an int is read as an int and
        // widened, so an int 2 loads as 2.0.
        if (in.m_128441_("borderWidth")) {
            Tag t = in.m_128423_("borderWidth");
            this.borderWidth = (t instanceof IntTag) ? (double) in.m_128451_("borderWidth") : in.m_128459_("borderWidth");
        } else this.borderWidth = 0;
        this.cornerRadius = in.m_128441_("cornerRadius") ? in.m_128459_("cornerRadius") : 0;
        this.scale = in.m_128441_("scale") ? in.m_128457_("scale") : 1.0f;
        this.rotationDeg = in.m_128441_("rot") ? in.m_128457_("rot") : 0f;

        // Visibility keys fall back to the field defaults (empty permission, -1 operator level,
        // empty condition) when absent.
        this.visPerm = in.m_128441_("visPerm") ? in.m_128461_("visPerm") : "";
        this.visOp = in.m_128441_("visOp") ? in.m_128451_("visOp") : -1;
        this.condition = in.m_128441_("cond") ? in.m_128461_("cond") : "";
        // The animation reads its keys from this same compound, matching anim.saveTo writing into
        // it.
        this.anim = WidgetAnim.load(in);
        // Passes null when there is no "click" compound, leaving ClickSettings.load to produce its
        // own settings.
        this.click = ClickSettings.load(in.m_128441_("click") ? in.m_128469_("click") : null);
        this.startHidden = in.m_128471_("startHidden");
    }
}
