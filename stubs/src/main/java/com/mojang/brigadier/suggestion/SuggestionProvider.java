// Stand-in for brigadier com.mojang.brigadier.suggestion.SuggestionProvider: plain replacement of the members this mod calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.concurrent.CompletableFuture;

/** Custom completions for an argument. */
@FunctionalInterface
public interface SuggestionProvider<S> {
    /** getSuggestions(context, builder) */
    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
