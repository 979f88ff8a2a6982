// Stand-in for brigadier com.mojang.brigadier.suggestion.SuggestionsBuilder: plain replacement of the members this mod calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the input from a start position on. */
public class SuggestionsBuilder {
    private final String input;
    private final String inputLowerCase;
    private final int start;
    private final String remaining;
    private final String remainingLowerCase;
    private final List<Suggestion> result = new ArrayList<>();

    /** SuggestionsBuilder(input, inputLowerCase, start) */
    public SuggestionsBuilder(String input, String inputLowerCase, int start) {
        this.input = input;
        this.inputLowerCase = inputLowerCase;
        this.start = start;
        this.remaining = input.substring(start);
        this.remainingLowerCase = inputLowerCase.substring(start);
    }

    /** getStart */
    public int getStart() {
        return start;
    }

    /** getRemaining: the input from the start on */
    public String getRemaining() {
        return remaining;
    }

    /** getRemainingLowerCase */
    public String getRemainingLowerCase() {
        return remainingLowerCase;
    }

    /** build */
    public Suggestions build() {
        return Suggestions.create(input, result);
    }

    /** buildFuture */
    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }

    /** suggest(text): offers text for the span from the start to the end of the input (skipped if already typed) */
    public SuggestionsBuilder suggest(String text) {
        if (text.equals(remaining)) {
            return this;
        }
        result.add(new Suggestion(StringRange.between(start, input.length()), text));
        return this;
    }

    /** createOffset(start): a new builder over the same input from another start */
    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, inputLowerCase, start);
    }
}
