// Stand-in for Minecraft 1.20.1 net.minecraft.core.NonNullList: plain replacement of the members this mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A fixed-size list that refuses nulls (inventories: empty slots hold the empty stack). */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    /** host-side: a list of {@code size} slots, each set to {@code fill} (the game's withSize) */
    public static <E> NonNullList<E> withSize(int size, E fill) {
        Objects.requireNonNull(fill);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, fill)));
    }

    /** get(index) */
    @Override
    public E get(int index) {
        return list.get(index);
    }

    /** set(index, value): value must not be null */
    @Override
    public E set(int index, E value) {
        return list.set(index, Objects.requireNonNull(value));
    }

    /** size() */
    @Override
    public int size() {
        return list.size();
    }
}
