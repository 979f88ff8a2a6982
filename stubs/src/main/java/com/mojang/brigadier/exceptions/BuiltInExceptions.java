// Stand-in for brigadier com.mojang.brigadier.exceptions.BuiltInExceptions: the reader, argument and dispatcher errors,
// with the English texts Minecraft 1.20.1 shows for them (Minecraft swaps brigadier's own texts for these).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The built-in error kinds of the reader, the number/literal arguments and the dispatcher. */
public final class BuiltInExceptions {
    /**
     * Brigadier exposes these errors through an instance,
     * CommandSyntaxException.BUILT_IN_EXCEPTIONS, with methods such as dispatcherUnknownCommand().
     * Here they are static fields. The long, boolean and expected-symbol errors are left out. Each
     * text is a fixed English LiteralMessage, unlike Minecraft, which builds them from
     * translatable components.
     */
    private BuiltInExceptions() {
    }

    /** argument.double.low(min, found) */
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> new LiteralMessage("Double must not be less than " + min + ", found " + found));
    /** argument.double.big(max, found) */
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = new Dynamic2CommandExceptionType(
            (found, max) -> new LiteralMessage("Double must not be more than " + max + ", found " + found));
    /** argument.float.low(min, found) */
    public static final Dynamic2CommandExceptionType FLOAT_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> new LiteralMessage("Float must not be less than " + min + ", found " + found));
    /** argument.float.big(max, found) */
    public static final Dynamic2CommandExceptionType FLOAT_TOO_HIGH = new Dynamic2CommandExceptionType(
            (found, max) -> new LiteralMessage("Float must not be more than " + max + ", found " + found));
    /** argument.integer.low(min, found) */
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    /** argument.integer.big(max, found) */
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = new Dynamic2CommandExceptionType(
            (found, max) -> new LiteralMessage("Integer must not be more than " + max + ", found " + found));
    /** argument.literal.incorrect(literal) */
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(
            expected -> new LiteralMessage("Expected literal " + expected));

    /** parsing.quote.expected.end */
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = new SimpleCommandExceptionType(
            new LiteralMessage("Unclosed quoted string"));
    /** parsing.quote.escape(char) */
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = new DynamicCommandExceptionType(
            c -> new LiteralMessage("Invalid escape sequence '\\" + c + "' in quoted string"));
    /** parsing.int.invalid(text) */
    public static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid integer '" + value + "'"));
    /** parsing.int.expected */
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = new SimpleCommandExceptionType(
            new LiteralMessage("Expected integer"));
    /** parsing.double.invalid(text) */
    public static final DynamicCommandExceptionType READER_INVALID_DOUBLE = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid double '" + value + "'"));
    /** parsing.double.expected */
    public static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = new SimpleCommandExceptionType(
            new LiteralMessage("Expected double"));
    /** parsing.float.invalid(text) */
    public static final DynamicCommandExceptionType READER_INVALID_FLOAT = new DynamicCommandExceptionType(
            value -> new LiteralMessage("Invalid float '" + value + "'"));
    /** parsing.float.expected */
    public static final SimpleCommandExceptionType READER_EXPECTED_FLOAT = new SimpleCommandExceptionType(
            new LiteralMessage("Expected float"));

    /** command.unknown.command */
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command, see below for error"));
    /** command.unknown.argument */
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            new LiteralMessage("Incorrect argument for command"));
    /** command.expected.separator */
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    /** command.exception(message): a runtime error thrown while parsing */
    public static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = new DynamicCommandExceptionType(
            message -> new LiteralMessage("Could not parse command: " + message));
}
