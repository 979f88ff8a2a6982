// Stand-in for brigadier com.mojang.brigadier.context.CommandContext: plain replacement of the members this mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.Map;

/** What a command sees when it runs: the source, the input and the parsed arguments. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final List<ParsedCommandNode<S>> nodes;
    private final CommandContext<S> child;

    /** CommandContext(source, input, arguments, command, nodes, child) */
    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
                          List<ParsedCommandNode<S>> nodes, CommandContext<S> child) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
        this.child = child;
    }

    /** getChild: the context after a redirect, or null */
    public CommandContext<S> getChild() {
        return child;
    }

    /** getCommand */
    public Command<S> getCommand() {
        return command;
    }

    /** getSource */
    public S getSource() {
        return source;
    }

    /** getArgument(name, class): the parsed value, checked against the class */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        if (clazz.isAssignableFrom(result.getClass())) {
            return (V) result;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + result.getClass().getSimpleName() + ", not " + clazz);
    }

    /** getInput: the whole command line */
    public String getInput() {
        return input;
    }

    /** getNodes: the nodes the input went through in this context */
    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /** hasNodes */
    public boolean hasNodes() {
        return !nodes.isEmpty();
    }
}
