package com.dorsalin.advancedinteractions.panel;

import com.dorsalin.advancedinteractions.util.TextFmt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Animation effect of one widget: a preset type with a speed and an amount.
 * Transform effects give a {@link Frame} per moment; text effects rewrite the
 * displayed text; RAINBOW recolours text. Entrance effects (fade, slide, pop,
 * zoom, typewriter) are timed from when the widget appears, see
 * {@link #sinceAppear}.
 *
 * Saved as flat keys in the widget's own tag; nothing is written for NONE.
 */
public final class WidgetAnim {

    /** The available effects. */
    public enum Type {
        NONE, PULSE, BLINK, BOB, SPIN, SHAKE, SWING, WOBBLE, FLOAT, BREATHE, HEARTBEAT, FLICKER, GLOW,
        RAINBOW, CYCLE, TYPEWRITER, SCROLL, FADE_IN, SLIDE_IN, POP_IN, ZOOM_IN
    }

    /**
     * Per-frame transform: alpha multiplier, pixel offset, degrees added to the
     * rotation, scale multiplier and brightness multiplier.
     */
    public record Frame(float alpha, float dx, float dy, float rotation, float scale, float bright) {
        public static final Frame IDENTITY = new Frame(1f, 0f, 0f, 0f, 1f, 1f);
    }

    /** How long (ns) a widget may go unasked before its appear clock restarts. */
    private static final long GAP_NANOS = 500_000_000L;
    /** Seconds a finished typewriter holds the full text before it repeats. */
    private static final float TYPEWRITER_HOLD = 2f;
    private static final float TAU = (float) (Math.PI * 2);

    /** Appear clock per holo key + widget id: {first seen, last asked} in nanos. */
    private static final Map<String, long[]> SEEN = new HashMap<>();

    public Type type = Type.NONE;
    /** Cycles / chars / frames / turns / beats per second, or entrance speed (1 = one second). */
    public float speed = 1f;
    /** Effect size: px, degrees, percent or visible chars, depending on the type. */
    public float amount = 8f;
    /** Seconds before an entrance effect starts. */
    public float delay = 0f;
    /** Where SLIDE_IN comes from: left, right, up or down. */
    public String direction = "left";
    /** Plays only while hovered, timed from the hover start. */
    public boolean onHover = false;

    /** Whether an effect is set. */
    public boolean active() {
        return type != null && type != Type.NONE;
    }

    /** Name (any case, '-' for '_') to type; unknown or null gives NONE. */
    public static Type parse(String name) {
        if (name == null) return Type.NONE;
        String n = name.trim().replace('-', '_').toUpperCase(Locale.ROOT);
        for (Type t : Type.values()) {
            if (t.name().equals(n)) return t;
        }
        return Type.NONE;
    }

    /** Effects that only change text or text colour, so they fit text and buttons only. */
    public static boolean textOnly(Type t) {
        return t == Type.TYPEWRITER || t == Type.SCROLL || t == Type.CYCLE || t == Type.RAINBOW;
    }

    /**
     * Seconds since the widget {@code widgetId} of {@code holoKey} was first
     * asked for. The clock restarts when it was not asked for during a short
     * gap, so an effect replays when the widget comes back into view (walking
     * up, page change, hover start). Called from the render thread.
     */
    public static float sinceAppear(Object holoKey, String widgetId) {
        String key = holoKey + "/" + widgetId;
        long now = System.nanoTime();
        long[] e = SEEN.get(key);
        if (e == null || now - e[1] > GAP_NANOS) {
            if (SEEN.size() > 2048) SEEN.values().removeIf(v -> now - v[1] > GAP_NANOS);
            e = new long[] {now, now};
            SEEN.put(key, e);
        }
        e[1] = now;
        return (now - e[0]) / 1e9f;
    }

    /** The transform at {@code t} seconds; text-only effects give the identity. */
    public Frame frame(float t) {
        if (!active()) return Frame.IDENTITY;
        float phase = t * speed;
        float wave = 0.5f - 0.5f * (float) Math.cos(TAU * phase); // 0..1..0 per cycle
        float grow = amount / 100f;
        return switch (type) {
            case PULSE -> new Frame(1f, 0f, 0f, 0f, 1f + grow * wave, 1f);
            case BREATHE -> new Frame(0.75f + 0.25f * wave, 0f, 0f, 0f, 1f + grow * wave, 1f);
            case HEARTBEAT -> {
                float p = frac(phase);
                float beat = bump(p, 0f, 0.15f) + 0.6f * bump(p, 0.25f, 0.4f);
                yield new Frame(1f, 0f, 0f, 0f, 1f + grow * beat, 1f);
            }
            case BLINK -> new Frame(frac(phase) < 0.5f ? 1f : 0f, 0f, 0f, 0f, 1f, 1f);
            case FLICKER -> {
                float h = noise((long) Math.floor(phase * 10f));
                yield new Frame(h < 0.15f ? 0.1f : h < 0.3f ? 0.6f : 1f, 0f, 0f, 0f, 1f, 1f);
            }
            case BOB -> new Frame(1f, 0f, -amount * Math.abs((float) Math.sin(Math.PI * phase)), 0f, 1f, 1f);
            case FLOAT -> new Frame(1f, 0f, amount * (float) Math.sin(TAU * phase), 0f, 1f, 1f);
            case SHAKE -> {
                // A short, fading burst at the start of each cycle.
                float p = frac(phase);
                if (p >= 0.3f) yield Frame.IDENTITY;
                float k = amount * (1f - p / 0.3f);
                yield new Frame(1f, k * (float) Math.sin(TAU * p * 20f),
                        0.5f * k * (float) Math.sin(TAU * p * 13f + 1f), 0f, 1f, 1f);
            }
            case SPIN -> new Frame(1f, 0f, 0f, 360f * frac(phase), 1f, 1f);
            case SWING -> new Frame(1f, 0f, 0f, amount * (float) Math.sin(TAU * phase), 1f, 1f);
            case WOBBLE -> new Frame(1f, 0f, 0f, amount * (float) Math.sin(TAU * phase),
                    1f + 0.04f * (float) Math.sin(2 * TAU * phase), 1f);
            case GLOW -> new Frame(1f, 0f, 0f, 0f, 1f, 1f + grow * wave);
            case FADE_IN, SLIDE_IN, POP_IN, ZOOM_IN -> entrance(t);
            default -> Frame.IDENTITY;
        };
    }

    /** Entrance effects: hidden during the delay, then 1/speed seconds to settle. */
    private Frame entrance(float t) {
        float e = t - delay;
        if (e < 0f) return new Frame(0f, 0f, 0f, 0f, 1f, 1f);
        float p = Math.min(1f, e * Math.max(0.01f, speed));
        float out = 1f - (1f - p) * (1f - p) * (1f - p); // ease-out cubic
        return switch (type) {
            case SLIDE_IN -> {
                float off = amount * (1f - out);
                String d = direction == null ? "left" : direction;
                float dx = d.equals("left") ? -off : d.equals("right") ? off : 0f;
                float dy = d.equals("up") ? -off : d.equals("down") ? off : 0f;
                yield new Frame(Math.min(1f, p * 2f), dx, dy, 0f, 1f, 1f);
            }
            case POP_IN -> {
                // ease-out back: overshoots a little before settling
                float q = p - 1f;
                float s = 1f + 2.7f * q * q * q + 1.7f * q * q;
                yield new Frame(Math.min(1f, p * 4f), 0f, 0f, 0f, Math.max(0.01f, s), 1f);
            }
            case ZOOM_IN -> new Frame(p, 0f, 0f, 0f, 2f - out, 1f);
            default -> new Frame(p, 0f, 0f, 0f, 1f, 1f); // FADE_IN
        };
    }

    /**
     * The text to show at {@code t} seconds: TYPEWRITER reveals {@code speed}
     * chars/s and repeats, SCROLL shows a window of {@code amount} chars moving
     * at {@code speed} chars/s, CYCLE shows the {@code ||}-separated frames at
     * {@code speed} frames/s. § codes are kept and not counted. Other types
     * return the text unchanged.
     */
    public String text(String text, float t) {
        if (text == null || !active()) return text;
        return switch (type) {
            case TYPEWRITER -> {
                float e = t - delay;
                if (e < 0f) yield "";
                List<String> g = glyphs(text, null);
                int loop = g.size() + Math.round(speed * TYPEWRITER_HOLD);
                if (loop <= 0) yield text;
                int shown = Math.min(g.size(), (int) Math.floor(e * speed) % loop);
                yield String.join("", g.subList(0, shown));
            }
            case SCROLL -> {
                List<String> styles = new ArrayList<>();
                List<String> g = glyphs(text, styles);
                int window = Math.max(1, Math.round(amount));
                if (g.size() <= window) yield text;
                int start = (int) (Math.floor(t * speed) % g.size());
                StringBuilder sb = new StringBuilder(styles.get(start));
                for (int i = 0; i < window; i++) {
                    int k = (start + i) % g.size();
                    if (k == 0 && i > 0) sb.append("§r"); // wrapped: drop the tail's style
                    sb.append(g.get(k));
                }
                yield sb.toString();
            }
            case CYCLE -> {
                String[] frames = text.split("\\|\\|", -1);
                yield frames.length < 2 ? text : frames[(int) (Math.floor(t * speed) % frames.length)];
            }
            default -> text;
        };
    }

    /**
     * The colour at {@code t} seconds: RAINBOW cycles the hue ({@code speed} cycles/s, keeping alpha) after
     * {@code delay}; other types return argb.
     */
    public int color(int argb, float t) {
        if (type != Type.RAINBOW || t < delay) return argb;
        float hue = frac((t - delay) * speed);
        return (argb & 0xFF000000) | (Color.HSBtoRGB(hue, 1f, 1f) & 0xFFFFFF);
    }

    /** Writes the effect as flat keys into the widget's tag; nothing for NONE. */
    public void saveTo(CompoundTag out) {
        if (!active()) return;
        out.m_128359_("anim", type.name().toLowerCase(Locale.ROOT));
        out.m_128350_("animSpeed", speed);
        out.m_128350_("animAmount", amount);
        if (delay != 0f) out.m_128350_("animDelay", delay);
        if (direction != null && !direction.equals("left")) out.m_128359_("animDir", direction);
        if (onHover) out.m_128379_("animHover", true);
    }

    /** Reads the effect from the widget's tag; missing keys give the defaults. Never null. */
    public static WidgetAnim load(CompoundTag in) {
        WidgetAnim a = new WidgetAnim();
        if (in == null || !in.m_128441_("anim")) return a;
        a.type = parse(in.m_128461_("anim"));
        if (in.m_128441_("animSpeed")) a.speed = in.m_128457_("animSpeed");
        if (in.m_128441_("animAmount")) a.amount = in.m_128457_("animAmount");
        if (in.m_128441_("animDelay")) a.delay = in.m_128457_("animDelay");
        if (in.m_128441_("animDir")) a.direction = in.m_128461_("animDir");
        a.onHover = in.m_128471_("animHover");
        return a;
    }

    /**
     * Splits § text into visible glyphs, each carrying the codes right before
     * it. When {@code styles} is given, it receives the style in force before
     * each glyph (last colour plus the format codes after it).
     */
    private static List<String> glyphs(String text, List<String> styles) {
        List<String> out = new ArrayList<>();
        StringBuilder pending = new StringBuilder();
        String style = "";
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                int n = code == '#' && i + 8 <= text.length() && TextFmt.isHex(text, i + 2) ? 8 : 2;
                String cs = text.substring(i, i + n);
                pending.append(cs);
                if (n == 8 || "0123456789abcdef".indexOf(code) >= 0) style = cs;
                else if (code == 'r') style = "";
                else style += cs;
                i += n;
                continue;
            }
            int len = Character.charCount(text.codePointAt(i));
            if (styles != null) styles.add(style);
            out.add(pending + text.substring(i, i + len));
            pending.setLength(0);
            i += len;
        }
        return out;
    }

    /** Fractional part, always in [0, 1). */
    private static float frac(float v) {
        return (float) (v - Math.floor(v));
    }

    /** Half a sine between {@code a} and {@code b}, zero outside. */
    private static float bump(float p, float a, float b) {
        if (p < a || p > b) return 0f;
        return (float) Math.sin(Math.PI * (p - a) / (b - a));
    }

    /** Repeatable pseudo-random value in [0, 1) for a step number. */
    private static float noise(long n) {
        long x = n * 0x9E3779B97F4A7C15L;
        x ^= x >>> 31;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 29;
        return (x >>> 40) / (float) (1L << 24);
    }
}
