// Stand-in for brigadier com.mojang.brigadier.exceptions.CommandSyntaxException: plain replacement of the members this mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A checked error from parsing or running a command, with the place in the input where it happened. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    /** CommandSyntaxException(type, message): without a place in the input */
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    /** CommandSyntaxException(type, message, input, cursor) */
    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** getMessage: "<message> at position N: <context><--[HERE]" */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        if (context != null) {
            text += " at position " + cursor + ": " + context;
        }
        return text;
    }

    /** getRawMessage: the message without the context */
    public Message getRawMessage() {
        return message;
    }

    /** getContext: up to ten chars of input before the cursor, then "<--[HERE]"; null without input */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int at = Math.min(input.length(), cursor);
        if (at > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    /** getInput: the command line, or null */
    public String getInput() {
        return input;
    }

    /** getCursor: the place in the input, or -1 */
    public int getCursor() {
        return cursor;
    }
}
