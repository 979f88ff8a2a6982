// Stand-in for brigadier com.mojang.brigadier.ParseResults: plain replacement of the members this mod's host calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/** The outcome of parsing a command line: the context so far, where reading stopped, and the errors per node. */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    /** ParseResults(context, reader, exceptions) */
    public ParseResults(CommandContextBuilder<S> context, StringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    /** getContext */
    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** getReader */
    public StringReader getReader() {
        return reader;
    }

    /** getExceptions */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
