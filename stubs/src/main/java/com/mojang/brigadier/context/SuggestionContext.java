// Stand-in for brigadier com.mojang.brigadier.context.SuggestionContext: plain replacement of the members the dispatcher calls to complete a command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** The node whose children complete the input at a cursor, and where their text starts. */
public class SuggestionContext<S> {
    /** parent: the node whose children are offered */
    public final CommandNode<S> parent;
    /** startPos: where the offered text starts */
    public final int startPos;

    /** SuggestionContext(parent, startPos) */
    public SuggestionContext(CommandNode<S> parent, int startPos) {
        this.parent = parent;
        this.startPos = startPos;
    }
}
