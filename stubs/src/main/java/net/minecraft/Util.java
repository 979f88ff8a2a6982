// Stand-in for Minecraft 1.20.1 net.minecraft.Util: plain replacement of the members this mod calls.
package net.minecraft;

/** Miscellaneous helpers. */
public final class Util {
    private Util() {}

    /** getMillis(): a monotonic millisecond clock (not wall time) */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
