// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/** An int tag (type 3). SNBT form {@code 12}. */
public class IntTag extends NumericTag {
    final int value;

    /** a tag holding value */
    IntTag(int value) {
        this.value = value;
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 3;
    }

    /** getAsInt() */
    @Override
    public int m_7047_() {
        return value;
    }

    /** getAsByte() */
    @Override
    byte asByte() {
        return (byte) value;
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
        return o instanceof IntTag t && t.value == value;
    }

    /** hashCode of the value */
    @Override
    public int hashCode() {
        return value;
    }

    /** toString(): SNBT form */
    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
