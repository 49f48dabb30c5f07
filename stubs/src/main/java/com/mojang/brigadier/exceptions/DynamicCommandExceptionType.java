// Stand-in for Mojang's Brigadier: DynamicCommandExceptionType.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

import java.util.function.Function;

/** Makes exceptions whose message is built from one value. */
public class DynamicCommandExceptionType implements CommandExceptionType {
    private final Function<Object, Message> function;

    /** A factory building the message from the value given to {@code create}. */
    public DynamicCommandExceptionType(Function<Object, Message> function) {
        this.function = function;
    }

    /** An exception without a place in the input. */
    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(this, function.apply(arg));
    }

    /** An exception at the reader's cursor. */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object arg) {
        return new CommandSyntaxException(this, function.apply(arg), reader.getString(), reader.getCursor());
    }
}
