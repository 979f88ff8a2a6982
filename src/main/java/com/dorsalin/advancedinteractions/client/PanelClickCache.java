package com.dorsalin.advancedinteractions.client;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.world.phys.Vec3;

/**
 * Per-holographic-image probe data (world-space origin + in-plane axes), clickable
 * button rects, hover state and press feedback, keyed by image id.
 */
public final class PanelClickCache {

    /** probe-space origin + u/v axes (after scale/rotate) of a screen image */
    public static final class Probe {
        public final Vec3 origin, u, v;
        public final int pxW, pxH, pad;
        /** frame counter at capture */
        public final long frame;
        public Probe(Vec3 origin, Vec3 u, Vec3 v, int pxW, int pxH, int pad, long frame) {
            this.origin = origin; this.u = u; this.v = v;
            this.pxW = pxW; this.pxH = pxH; this.pad = pad; this.frame = frame;
        }
    }

    /**
     * ConcurrentHashMap rejects null keys, so put with a null id throws.
     */
    private static final Map<UUID, Probe> PROBES = new ConcurrentHashMap<>();

    public static void put(UUID id, Probe p) { PROBES.put(id, p); }
    public static Probe get(UUID id) { return PROBES.get(id); }

    /**
     * One clickable button rect in panel-local base coords.
     *
     * <p>The visual is drawn from (x, y, baseW, baseH) (top-left), centered at
     * (x + baseW/2, y + baseH/2) and scaled by {@code scale} and rotated by {@code rotDeg}
     * about that center. The hit region is a <b>clickW×clickH</b> block starting at the
     * visual's top-left in the un-rotated, un-scaled frame.
     */
    public record ButtonRect(String widgetId, String actionId,
                             double x, double y, double baseW, double baseH,
                             double clickW, double clickH, float scale, float rotDeg,
                             /** hitShape values: 0 rect, 1 ellipse, 2 rounded rect, 3 triangle */
                             int hitShape, double radius, int dir,
                             boolean disabled, boolean hoverOnly) {

        public static final int RECT = 0, ELLIPSE = 1, ROUNDED = 2, TRIANGLE = 3;

        /** rect shape, enabled, not hover-only. */
        public ButtonRect(String widgetId, String actionId,
                          double x, double y, double baseW, double baseH,
                          double clickW, double clickH, float scale, float rotDeg) {
            this(widgetId, actionId, x, y, baseW, baseH, clickW, clickH, scale, rotDeg,
                    RECT, 0, 0, false, false);
        }

        /**
         * True if (lx, ly) — local panel coords BEFORE rotate/scale — is inside this
         * button. The point is un-rotated and un-scaled about the visual center, then
         * tested against the clickW×clickH box (with {@code eps} slack) and the shape:
         * 1 = ellipse inscribed; 2 = rounded rect with {@code radius}; 3 = triangle
         * pointing in {@code dir}.
         */
        public boolean contains(double lx, double ly, double eps) {
            double cx = x + baseW / 2.0, cy = y + baseH / 2.0;
            double dx = lx - cx, dy = ly - cy;
            if (rotDeg != 0f) {
                double rad = Math.toRadians(-rotDeg);
                double c = Math.cos(rad), s = Math.sin(rad);
                // Rotating the center-relative offset by -rotDeg undoes the drawn rotation, so the
                // point is expressed in the button's unrotated frame.
                double ndx = dx * c - dy * s, ndy = dx * s + dy * c;
                dx = ndx; dy = ndy;
            }
            // A zero or negative scale is treated as 1, which avoids dividing by zero or mirroring
            // the box.
            double sc = scale <= 0 ? 1.0 : scale;
            double qx = (dx + baseW / 2.0) / sc;
            double qy = (dy + baseH / 2.0) / sc;

            // The box test runs first, so the shape tests below only ever see points inside the
            // click box plus eps.
            if (!(qx >= -eps && qy >= -eps && qx <= clickW + eps && qy <= clickH + eps)) return false;

            switch (hitShape) {
                case ELLIPSE: {
                    double nx = qx / clickW - 0.5, ny = qy / clickH - 0.5;
                    // The inscribed ellipse would be exactly nx² + ny² ≤ 0.25 (radius 0.5 in
                    // normalised units), so 0.27 accepts a ring slightly outside it, about radius
                    // 0.52.
                    return nx * nx + ny * ny <= 0.27;
                }
                case ROUNDED: {
                    // The radius is capped at half the shorter side so that r ≤ clickW - r holds
                    // for the clamps below; clickW 10, clickH 4 and radius 5 give r = 2.
                    double r = Math.min(radius, Math.min(clickW, clickH) / 2.0);
                    // (kx, ky) is the nearest point on the inner rectangle shrunk by r, so points
                    // on the straight edges get distance 0 and only the corners are rounded.
                    double kx = Math.max(r, Math.min(clickW - r, qx));
                    double ky = Math.max(r, Math.min(clickH - r, qy));
                    double ex = qx - kx, ey = qy - ky;
                    return ex * ex + ey * ey <= (r + eps) * (r + eps);
                }
                case TRIANGLE: {
                    // (u, v) = normalised position inside the click box
                    double u = qx / clickW, v = qy / clickH;
                    return inTriangle(u, v, dir);
                }
                case RECT:
                default:
                    return true;
            }
        }

        /**
         * Horizontal position inside the click box, 0..1 (clamped), after undoing
         * rotation and scale; 0 if clickW is not positive.
         */
        public double fractionX(double lx, double ly) {
            double cx = x + baseW / 2.0, cy = y + baseH / 2.0;
            double dx = lx - cx, dy = ly - cy;
            if (rotDeg != 0f) {
                double rad = Math.toRadians(-rotDeg);
                double c = Math.cos(rad), s = Math.sin(rad);
                // Only x is needed, so dy is left as is; both terms use the offsets from before
                // this rotation.
                dx = dx * c - dy * s;
            }
            double sc = scale <= 0 ? 1.0 : scale;
            double qx = (dx + baseW / 2.0) / sc;
            return clickW <= 0 ? 0 : Math.max(0.0, Math.min(1.0, qx / clickW));
        }

        /**
         * Point-in-isosceles-triangle test on (u, v), the normalised (0..1) position
         * inside the box, with a small slack. The triangle's base spans one full edge
         * and its tip sits at the middle of the opposite edge:
         * 0 tip up, 1 tip down, 2 tip left, 3 tip right.
         */
        private static boolean inTriangle(double u, double v, int dir) {
            double s = 0.04;
            switch (dir) {
                case 1: // tip at (0.5, 1), base at top edge
                    // Each case narrows the allowed span linearly toward the tip, with 0.04 slack
                    // on every edge.
                    return v <= 1.0 - 2.0 * Math.abs(u - 0.5) + s && v >= -s;
                case 2: // tip at (0, 0.5), base at right edge
                    return u >= 2.0 * Math.abs(v - 0.5) - s && u <= 1.0 + s;
                case 3: // tip at (1, 0.5), base at left edge
                    return u <= 1.0 - 2.0 * Math.abs(v - 0.5) + s && u >= -s;
                case 0: default: // tip at (0.5, 0), base at bottom edge
                    return v >= 2.0 * Math.abs(u - 0.5) - s && v <= 1.0 + s;
            }
        }
    }

    /** clickable button rects of each panel, by panel uuid */
    private static final Map<UUID, List<ButtonRect>> BUTTONS = new ConcurrentHashMap<>();

    /** the (panel, button) the cursor currently hovers */
    private static volatile UUID hoverHolo = null;
    private static volatile String hoverWidget = null;

    /** replace a panel's clickable button set */
    public static void putButtons(UUID id, List<ButtonRect> rects) {
        if (id == null) return;
        // The list is copied to an unmodifiable list, and null is stored as empty, so buttons()
        // never returns null. A null element makes List.copyOf throw.
        BUTTONS.put(id, rects == null ? List.of() : List.copyOf(rects));
    }
    public static List<ButtonRect> buttons(UUID id) {
        if (id == null) return List.of();
        List<ButtonRect> l = BUTTONS.get(id);
        return l == null ? List.of() : l;
    }

    public static void setHover(UUID holoId, String widgetId) { hoverHolo = holoId; hoverWidget = widgetId; }
    /** True if (holoId, widgetId) is the currently hovered button. */
    public static boolean isHovered(UUID holoId, String widgetId) {
        // Each volatile field is read once into a local, so the null checks and equals calls see
        // the same values.
        UUID h = hoverHolo; String w = hoverWidget;
        return h != null && w != null && h.equals(holoId) && w.equals(widgetId);
    }

    /** brief press feedback: a just-clicked button's animation runs over PRESS_MS */
    private static final Map<String, Long> PRESSED = new ConcurrentHashMap<>();
    public static final long PRESS_MS = 160L;

    public static void press(UUID holoId, String widgetId) {
        if (holoId == null || widgetId == null) return;
        // The key joins panel id and widget id with "|". The stored time must use the same clock
        // as pressAmount.
        PRESSED.put(holoId + "|" + widgetId, Util.m_137550_());
    }

    /** press amount: 0 at the press, peaking at 1 halfway through PRESS_MS, back to 0 when settled. */
    public static float pressAmount(UUID holoId, String widgetId) {
        // The isEmpty check skips building the key string when nothing has been pressed.
        if (holoId == null || widgetId == null || PRESSED.isEmpty()) return 0f;
        Long t0 = PRESSED.get(holoId + "|" + widgetId);
        if (t0 == null) return 0f;
        long age = Util.m_137550_() - t0;
        // Expired entries are removed only when they are read. Entries that are never read stay
        // until clear().
        if (age >= PRESS_MS) { PRESSED.remove(holoId + "|" + widgetId); return 0f; }
        // At age 80 of 160, sin(π/2) = 1, which is the peak.
        return (float) (Math.sin(Math.PI * age / (double) PRESS_MS)); // 0 -> 1 -> 0
    }

    public static void clear() { PRESSED.clear(); PROBES.clear(); BUTTONS.clear(); hoverHolo = null; hoverWidget = null; }
}
