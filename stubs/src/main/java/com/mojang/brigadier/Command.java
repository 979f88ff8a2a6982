// Stand-in for brigadier com.mojang.brigadier.Command: plain replacement of the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs. */
@FunctionalInterface
public interface Command<S> {
    /** run(context): runs the command, returns its result */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
