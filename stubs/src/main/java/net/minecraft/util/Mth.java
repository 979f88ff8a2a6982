// Stand-in for Minecraft 1.20.1 net.minecraft.util.Mth: plain replacement of the members this mod calls.
package net.minecraft.util;

/** Maths helpers. */
public final class Mth {
    private Mth() {}

    /** lerp(delta, start, end): linear interpolation from start to end */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
