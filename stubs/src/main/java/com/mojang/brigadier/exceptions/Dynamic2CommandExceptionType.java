// Stand-in for brigadier com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.BiFunction;

/** An error kind whose message is made from two values. */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
    private final BiFunction<Object, Object, Message> function;

    /** Dynamic2CommandExceptionType(function) */
    public Dynamic2CommandExceptionType(BiFunction<Object, Object, Message> function) {
        this.function = function;
    }

    /** createWithContext(reader, a, b) */
    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
