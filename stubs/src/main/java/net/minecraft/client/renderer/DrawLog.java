// Stand-in (host-side, no counterpart in Minecraft 1.20.1): the record of what the client stand-in "drew".
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is drawn headless; every draw call is recorded here instead. A host prints and clears it per frame.
 * GUI entries are in GUI pixels; world entries (kinds ending in "3d", "mesh", "item", "block", "entity") are in
 * the camera-relative space of the PoseStack the host handed to the renderer.
 */
public final class DrawLog {
    private DrawLog() {}

    /**
     * One draw call: its kind, its text (or a short description), where it starts (its first corner's x, y) and, for
     * world text, its colour (ARGB; 0 for the others).
     */
    public record Entry(String kind, String text, float x1, float y1, int color) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    /** Adds one entry. */
    public static void add(String kind, String text, float x1, float y1) {
        add(kind, text, x1, y1, 0);
    }

    /** Adds one entry with its colour. */
    public static void add(String kind, String text, float x1, float y1, int color) {
        ENTRIES.add(new Entry(kind, text, x1, y1, color));
    }

    /** The entries recorded since the last {@link #clear()}. */
    public static List<Entry> entries() {
        return List.copyOf(ENTRIES);
    }

    /** Forgets all entries (call once per frame). */
    public static void clear() {
        ENTRIES.clear();
    }
}
