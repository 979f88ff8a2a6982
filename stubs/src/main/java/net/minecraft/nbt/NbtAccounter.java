// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtAccounter: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/**
 * A budget for reading binary NBT: each tag read is charged its approximate size in memory, and reading
 * stops with an exception once the budget is spent (guards against oversized or hostile data).
 */
public class NbtAccounter {
    private final long quota;
    private long usage;

    /** new NbtAccounter(quota): a budget of quota bytes */
    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    /** accountBytes(n): charges n bytes; throws once the total is over the quota */
    void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) {
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: "
                    + usage + "bytes where max allowed: " + quota);
        }
    }
}
