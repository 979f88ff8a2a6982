// Stand-in for brigadier com.mojang.brigadier.tree.RootCommandNode: plain replacement of the members this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/** The nameless top of a command tree; its children are the commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    /** RootCommandNode() */
    public RootCommandNode() {
        super(null, s -> true, null);
    }

    /** getName: "" */
    @Override
    public String getName() {
        return "";
    }

    /** parse: reads nothing */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {
    }

    /** listSuggestions: none */
    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}
