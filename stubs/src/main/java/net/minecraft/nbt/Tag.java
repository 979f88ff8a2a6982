// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.Tag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/**
 * A value of the game's NBT data format. Type ids: 1 byte, 3 int, 5 float, 6 double, 8 string, 9 list,
 * 10 compound, 11 int array (the other ids of the format are not used by this mod). {@code toString()} gives
 * the SNBT text form that {@link TagParser} reads back.
 */
public interface Tag {
    /** copy(): a deep copy (immutable tags return themselves) */
    Tag m_6426_();

    /** host-side: the tag's type id in the binary format (the game's getId) */
    byte typeId();
}
