// Stand-in for Mojang's Brigadier: Dynamic2CommandExceptionType.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/** Makes exceptions whose message is built from two values. */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
    private final Function function;

    /** A factory building the message from the two values given to {@code create}. */
    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    /** An exception without a place in the input. */
    public CommandSyntaxException create(Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b));
    }

    /** An exception at the reader's cursor. */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
    }

    /** Builds the message. */
    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }
}
