// Stand-in for brigadier com.mojang.brigadier.builder.ArgumentBuilder: plain replacement of the members this mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.function.Predicate;

/** Builds a command node: its children, command, requirement and redirect. T is the concrete builder. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;

    protected abstract T getThis();

    /** then(argument): builds the child now and adds it */
    public T then(ArgumentBuilder<S, ?> argument) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        arguments.addChild(argument.build());
        return getThis();
    }

    /** getArguments: the children built so far */
    public Collection<CommandNode<S>> getArguments() {
        return arguments.getChildren();
    }

    /** executes(command) */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** getCommand */
    public Command<S> getCommand() {
        return command;
    }

    /** requires(requirement) */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** getRequirement */
    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** redirect(target): the input goes on with the target's children */
    public T redirect(CommandNode<S> target) {
        if (!arguments.getChildren().isEmpty()) {
            throw new IllegalStateException("Cannot forward a node with children");
        }
        this.target = target;
        return getThis();
    }

    /** getRedirect */
    public CommandNode<S> getRedirect() {
        return target;
    }

    /** build: the node with its children */
    public abstract CommandNode<S> build();
}
