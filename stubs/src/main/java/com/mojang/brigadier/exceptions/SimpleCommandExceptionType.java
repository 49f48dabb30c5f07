// Stand-in for Mojang's Brigadier: SimpleCommandExceptionType.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/** Makes exceptions that always carry the same message. */
public class SimpleCommandExceptionType implements CommandExceptionType {
    private final Message message;

    /** A factory for exceptions with this message. */
    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    /** An exception without a place in the input. */
    public CommandSyntaxException create() {
        return new CommandSyntaxException(this, message);
    }

    /** An exception at the reader's cursor. */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
        return new CommandSyntaxException(this, message, reader.getString(), reader.getCursor());
    }

    @Override
    public String toString() {
        return message.getString();
    }
}
