// Stand-in for brigadier com.mojang.brigadier.context.ParsedArgument: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.context;

/** A parsed argument value and where it stood in the input. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    /** ParsedArgument(start, end, result) */
    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    /** getRange */
    public StringRange getRange() {
        return range;
    }

    /** getResult: the parsed value */
    public T getResult() {
        return result;
    }
}
