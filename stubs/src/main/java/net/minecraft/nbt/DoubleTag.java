// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.DoubleTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/** A double tag (type 6). SNBT form {@code 1.5d}. */
public class DoubleTag extends NumericTag {
    final double value;

    /** a tag holding value */
    DoubleTag(double value) {
        this.value = value;
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 6;
    }

    /** getAsInt() */
    @Override
    public int m_7047_() {
        return (int) Math.floor(value);
    }

    /** getAsByte() */
    @Override
    byte asByte() {
        return (byte) m_7047_();
    }

    /** getAsFloat() */
    @Override
    float asFloat() {
        return (float) value;
    }

    /** getAsDouble() */
    @Override
    double asDouble() {
        return value;
    }

    /** equals: same type and value */
    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag t && Double.doubleToLongBits(t.value) == Double.doubleToLongBits(value);
    }

    /** hashCode of the value */
    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    /** toString(): SNBT form */
    @Override
    public String toString() {
        return value + "d";
    }
}
