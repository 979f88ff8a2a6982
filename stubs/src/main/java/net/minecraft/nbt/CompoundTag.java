// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.CompoundTag: plain replacement of the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A compound tag (type 10): named tags. Getters return the game's defaults when the key is missing or holds
 * another type (0, false, "", a new empty compound or list). SNBT form {@code {key:value,...}} with sorted keys.
 */
public class CompoundTag implements Tag {
    /** type id for "any number" in {@link #m_128425_}, as in the game */
    private static final int ANY_NUMERIC = 99;

    final Map<String, Tag> tags = new LinkedHashMap<>();

    /** new CompoundTag(): an empty compound */
    public CompoundTag() {}

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): the key holds a tag of this type id (99 = any number) */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        int id = t == null ? 0 : t.typeId();
        if (id == type) return true;
        return type == ANY_NUMERIC && t instanceof NumericTag;
    }

    /** get(key): the tag, or null */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** put(key, tag): stores the tag, returns the previous one or null */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    /** remove(key) */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** getAllKeys(): the keys (a live view) */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** size() */
    public int m_128440_() {
        return tags.size();
    }

    /** isEmpty() */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** putString(key, value); a null value throws, as in the game */
    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /** putInt(key, value) */
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** putFloat(key, value) */
    public void m_128350_(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    /** putDouble(key, value) */
    public void m_128347_(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    /** putBoolean(key, value): stored as byte 1 or 0 */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    /** putUUID(key, uuid): stored as an int array of four ints, most significant first */
    public void m_128362_(String key, UUID uuid) {
        long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    /** getString(key): the text, or "" */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    /** getInt(key): any number as int, or 0 */
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.m_7047_() : 0;
    }

    /** getFloat(key): any number as float, or 0 */
    public float m_128457_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.asFloat() : 0f;
    }

    /** getDouble(key): any number as double, or 0 */
    public double m_128459_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.asDouble() : 0d;
    }

    /** getBoolean(key): a number whose byte value is not 0 */
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof NumericTag n && n.asByte() != 0;
    }

    /** hasUUID(key): the key holds an int array of four ints */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.values.length == 4;
    }

    /** getUUID(key): throws IllegalArgumentException if the key holds no UUID */
    public UUID m_128342_(String key) {
        Tag t = tags.get(key);
        if (!(t instanceof IntArrayTag a)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag, but found "
                    + (t == null ? "nothing" : t.getClass().getSimpleName()) + ".");
        }
        if (a.values.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.values.length + ".");
        }
        int[] v = a.values;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** getCompound(key): the stored compound, or a new empty one (not stored) */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): the stored list if it is empty or holds that type, else a new empty one (not stored) */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == elementType)) return l;
        return new ListTag();
    }

    /** merge(other): copies other's entries in; compounds present on both sides are merged recursively; returns this */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag v = e.getValue();
            if (v instanceof CompoundTag oc && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.m_128391_(oc);
            } else {
                tags.put(e.getKey(), v.m_6426_());
            }
        }
        return this;
    }

    /** copy(): a deep copy */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().m_6426_());
        return copy;
    }

    /** host-side: type id */
    @Override
    public byte typeId() {
        return 10;
    }

    /** equals: same entries */
    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    /** hashCode of the entries */
    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** toString(): SNBT form, keys sorted, keys quoted only when they hold characters outside [A-Za-z0-9._+-] */
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String k : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(TagParser.isBareWord(k) ? k : StringTag.quoteAndEscape(k)).append(':').append(tags.get(k));
        }
        return sb.append('}').toString();
    }
}
