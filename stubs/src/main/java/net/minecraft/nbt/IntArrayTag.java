// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntArrayTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/** An int array tag (type 11); UUIDs are stored as four ints. SNBT form {@code [I;1,2,3]}. */
public class IntArrayTag implements Tag {
    final int[] values;

    /** a tag holding these ints (not copied) */
    IntArrayTag(int[] values) {
        this.values = values;
    }

    /** copy(): a tag with a copy of the ints */
    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(values.clone());
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 11;
    }

    /** equals: same ints */
    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.values, values);
    }

    /** hashCode of the ints */
    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    /** toString(): SNBT form */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.append(']').toString();
    }
}
