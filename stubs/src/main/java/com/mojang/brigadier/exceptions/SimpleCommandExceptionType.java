// Stand-in for brigadier com.mojang.brigadier.exceptions.SimpleCommandExceptionType: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** An error kind with a fixed message. */
public class SimpleCommandExceptionType implements CommandExceptionType {
    private final Message message;

    /** SimpleCommandExceptionType(message) */
    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    /** create(): an exception without a place in the input */
    public CommandSyntaxException create() {
        return new CommandSyntaxException(this, message);
    }

    /** createWithContext(reader): an exception at the reader's cursor */
    public CommandSyntaxException createWithContext(StringReader reader) {
        return new CommandSyntaxException(this, message, reader.getString(), reader.getCursor());
    }
}
