// Stand-in for DataFixerUpper com.mojang.datafixers.util.Pair: plain replacement of the members this mod calls.
package com.mojang.datafixers.util;

/** Two values. */
public class Pair<F, S> {
    private final F first;
    private final S second;

    /** Pair(first, second) */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /** getFirst */
    public F getFirst() {
        return first;
    }
}
