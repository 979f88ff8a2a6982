// Stand-in for brigadier com.mojang.brigadier.context.ParsedCommandNode: plain replacement of the members this mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node of the tree that the input went through, with the span it matched. */
public class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final StringRange range;

    /** ParsedCommandNode(node, range) */
    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
        this.node = node;
        this.range = range;
    }

    /** getNode */
    public CommandNode<S> getNode() {
        return node;
    }

    /** getRange */
    public StringRange getRange() {
        return range;
    }
}
