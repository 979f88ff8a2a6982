// Stand-in for brigadier com.mojang.brigadier.Command: plain replacement of the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs. */
@FunctionalInterface
public interface Command<S> {
    /** SINGLE_SUCCESS: the usual result of a command that worked */
    int SINGLE_SUCCESS = 1;

    /** run(context): runs the command, returns its result */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
