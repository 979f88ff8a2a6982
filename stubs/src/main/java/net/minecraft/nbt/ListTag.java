// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ListTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list tag (type 9). All elements have the same type: the type of the first element added; adding
 * another type throws, as in the game. SNBT form {@code [a,b,c]}.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** new ListTag(): an empty list (element type not yet fixed) */
    public ListTag() {}

    /** host-side: the element type id, 0 while the list is empty */
    byte elementType() {
        return type;
    }

    /** get(index) */
    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    /** size() */
    @Override
    public int size() {
        return list.size();
    }

    /** add(index, tag): throws UnsupportedOperationException if the tag's type differs from the list's */
    @Override
    public void add(int index, Tag tag) {
        if (!acceptType(tag)) throw wrongType(tag);
        list.add(index, tag);
    }

    /** set(index, tag): throws UnsupportedOperationException if the tag's type differs from the list's */
    @Override
    public Tag set(int index, Tag tag) {
        if (!acceptType(tag)) throw wrongType(tag);
        return list.set(index, tag);
    }

    /** remove(index): the removed tag; an emptied list forgets its element type */
    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = 0;
        return old;
    }

    /** getCompound(index): the compound at index, or a new empty one if there is none */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    /** getString(index): a string element's text, another element's SNBT form, or "" out of range */
    public String m_128778_(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag t = list.get(index);
        return t instanceof StringTag s ? s.m_7916_() : t.toString();
    }

    /** copy(): a deep copy */
    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 9;
    }

    /** toString(): SNBT form */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }

    private boolean acceptType(Tag tag) {
        if (tag == null || tag.typeId() == 0) return false;
        if (type == 0) {
            type = tag.typeId();
            return true;
        }
        return type == tag.typeId();
    }

    private UnsupportedOperationException wrongType(Tag tag) {
        return new UnsupportedOperationException(String.format("Trying to add tag of type %d to list of %d",
                tag == null ? 0 : tag.typeId(), type));
    }
}
