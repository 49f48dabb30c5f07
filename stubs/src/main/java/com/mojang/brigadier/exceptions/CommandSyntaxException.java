// Stand-in for Mojang's Brigadier: CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A command that cannot be parsed or that refuses to run. Carries a {@link Message} and, when it
 * came from parsing, the input and the cursor where it happened.
 */
public class CommandSyntaxException extends Exception {
    /** How many characters before the cursor {@link #getContext()} shows. */
    public static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    /** An exception without a place in the input. */
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    /** An exception at {@code cursor} in {@code input}. */
    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message followed by " at position N: ...text<--[HERE]" when the place is known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    /** The message alone. */
    public Message getRawMessage() {
        return message;
    }

    /** Up to {@link #CONTEXT_AMOUNT} characters before the cursor and a marker; null without a place. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int at = Math.min(input.length(), cursor);
        StringBuilder b = new StringBuilder();
        if (at > CONTEXT_AMOUNT) {
            b.append("...");
        }
        b.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        b.append("<--[HERE]");
        return b.toString();
    }

    /** The factory that made this exception. */
    public CommandExceptionType getType() {
        return type;
    }

    /** The input parsed, or null. */
    public String getInput() {
        return input;
    }

    /** The cursor in the input, or -1. */
    public int getCursor() {
        return cursor;
    }
}
