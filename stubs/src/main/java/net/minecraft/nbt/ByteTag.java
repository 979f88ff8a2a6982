// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/** A byte tag (type 1); booleans are stored as bytes 0 and 1. SNBT form {@code 1b}. */
public class ByteTag extends NumericTag {
    final byte value;

    /** a tag holding value */
    ByteTag(byte value) {
        this.value = value;
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 1;
    }

    /** getAsInt() */
    @Override
    public int m_7047_() {
        return value;
    }

    /** getAsByte() */
    @Override
    byte asByte() {
        return value;
    }

    /** getAsFloat() */
    @Override
    float asFloat() {
        return value;
    }

    /** getAsDouble() */
    @Override
    double asDouble() {
        return value;
    }

    /** equals: same type and value */
    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag t && t.value == value;
    }

    /** hashCode of the value */
    @Override
    public int hashCode() {
        return value;
    }

    /** toString(): SNBT form */
    @Override
    public String toString() {
        return value + "b";
    }
}
