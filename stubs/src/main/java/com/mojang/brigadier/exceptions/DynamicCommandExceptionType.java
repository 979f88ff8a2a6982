// Stand-in for brigadier com.mojang.brigadier.exceptions.DynamicCommandExceptionType: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

/** An error kind whose message is made from one value. */
public class DynamicCommandExceptionType implements CommandExceptionType {
    private final Function<Object, Message> function;

    /** DynamicCommandExceptionType(function) */
    public DynamicCommandExceptionType(Function<Object, Message> function) {
        this.function = function;
    }

    /** createWithContext(reader, arg) */
    public CommandSyntaxException createWithContext(StringReader reader, Object arg) {
        return new CommandSyntaxException(this, function.apply(arg), reader.getString(), reader.getCursor());
    }
}
