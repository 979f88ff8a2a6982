// Stand-in for brigadier com.mojang.brigadier.suggestion.Suggestions: plain replacement of the members this mod calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/** The completions offered for one span of the input, sorted. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> suggestions;

    /** Suggestions(suggestions) */
    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    /** getList */
    public List<Suggestion> getList() {
        return suggestions;
    }

    /** empty(): a finished future with no completions */
    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** merge(command, input): all completions of several lists over one span */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        if (input.isEmpty()) {
            return EMPTY;
        }
        if (input.size() == 1) {
            return input.iterator().next();
        }
        Set<Suggestion> texts = new LinkedHashSet<>();
        for (Suggestions suggestions : input) {
            texts.addAll(suggestions.getList());
        }
        return create(command, texts);
    }

    /** create(command, suggestions): widens every completion to the common span and sorts them */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion suggestion : suggestions) {
            start = Math.min(suggestion.getRange().getStart(), start);
            end = Math.max(suggestion.getRange().getEnd(), end);
        }
        StringRange range = new StringRange(start, end);
        Set<Suggestion> texts = new LinkedHashSet<>();
        for (Suggestion suggestion : suggestions) {
            texts.add(suggestion.expand(command, range));
        }
        List<Suggestion> sorted = new ArrayList<>(texts);
        sorted.sort(null);
        return new Suggestions(sorted);
    }
}
