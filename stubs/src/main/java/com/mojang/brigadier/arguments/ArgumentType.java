// Stand-in for brigadier com.mojang.brigadier.arguments.ArgumentType: plain replacement of the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/** Reads one value of type T from the command line. */
public interface ArgumentType<T> {
    /** parse(reader) */
    T parse(StringReader reader) throws CommandSyntaxException;

    /** listSuggestions(context, builder): none unless the type offers some */
    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}
