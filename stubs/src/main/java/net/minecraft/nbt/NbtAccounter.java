// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtAccounter: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/** A budget for reading binary NBT; the stand-in takes it and charges nothing against it. */
public class NbtAccounter {
    /** new NbtAccounter(quota): a budget of quota bytes */
    public NbtAccounter(long quota) {
    }
}
