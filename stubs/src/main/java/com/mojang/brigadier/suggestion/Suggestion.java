// Stand-in for brigadier com.mojang.brigadier.suggestion.Suggestion: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** One completion: the text to put in place of a span of the input. */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    /** Suggestion(range, text) */
    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    /** getRange */
    public StringRange getRange() {
        return range;
    }

    /** getText */
    public String getText() {
        return text;
    }

    /** expand(command, range): the same completion over a wider span */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) {
            return this;
        }
        StringBuilder result = new StringBuilder();
        if (range.getStart() < this.range.getStart()) {
            result.append(command, range.getStart(), this.range.getStart());
        }
        result.append(text);
        if (range.getEnd() > this.range.getEnd()) {
            result.append(command, this.range.getEnd(), range.getEnd());
        }
        return new Suggestion(range, result.toString());
    }

    /** compareTo: by text, ignoring case */
    @Override
    public int compareTo(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    /** equals: same range and text */
    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text);
    }

    /** hashCode */
    @Override
    public int hashCode() {
        return 31 * range.hashCode() + text.hashCode();
    }
}
