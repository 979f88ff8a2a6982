// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.FloatTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/** A float tag (type 5). SNBT form {@code 1.5f}. */
public class FloatTag extends NumericTag {
    final float value;

    /** a tag holding value */
    FloatTag(float value) {
        this.value = value;
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 5;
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
        return o instanceof FloatTag t && Float.floatToIntBits(t.value) == Float.floatToIntBits(value);
    }

    /** hashCode of the value */
    @Override
    public int hashCode() {
        return Float.floatToIntBits(value);
    }

    /** toString(): SNBT form */
    @Override
    public String toString() {
        return value + "f";
    }
}
