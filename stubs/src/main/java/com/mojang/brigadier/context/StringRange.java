// Stand-in for brigadier com.mojang.brigadier.context.StringRange: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.context;

/** A [start, end) span of the command line. */
public class StringRange {
    private final int start;
    private final int end;

    /** StringRange(start, end) */
    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** at(pos): an empty range */
    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    /** between(start, end) */
    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    /** encompassing(a, b): the smallest range holding both */
    public static StringRange encompassing(StringRange a, StringRange b) {
        return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    /** getStart */
    public int getStart() {
        return start;
    }

    /** getEnd */
    public int getEnd() {
        return end;
    }

    /** isEmpty */
    public boolean isEmpty() {
        return start == end;
    }

    /** equals: same start and end */
    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange r && r.start == start && r.end == end;
    }

    /** hashCode */
    @Override
    public int hashCode() {
        return 31 * start + end;
    }
}
