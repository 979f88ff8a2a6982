// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NumericTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

/** A number tag (byte, int, float, double); each can be read as any numeric type. */
public abstract class NumericTag implements Tag {
    NumericTag() {}

    /** getAsInt(): the value as an int (floating-point values are floored) */
    public abstract int m_7047_();

    /** the value as a byte (getAsByte in the game) */
    abstract byte asByte();

    /** the value as a float (getAsFloat in the game) */
    abstract float asFloat();

    /** the value as a double (getAsDouble in the game) */
    abstract double asDouble();

    /** copy(): numbers are immutable */
    @Override
    public NumericTag m_6426_() {
        return this;
    }
}
