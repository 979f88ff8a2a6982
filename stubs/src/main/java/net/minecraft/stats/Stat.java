// Stand-in for Minecraft 1.20.1 net.minecraft.stats.Stat: plain replacement of the members this mod calls.
package net.minecraft.stats;

/** One statistic: a stat type and a value of it (for CUSTOM, a custom stat id). One instance per pair. */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    /** toString(): "type:value" */
    @Override
    public String toString() {
        return type.getName() + ":" + value;
    }
}
