// Stand-in for Mojang's Brigadier: ParsedArgument.
package com.mojang.brigadier.context;

/** The value an argument node parsed and where it stood in the input. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    /** The value {@code result}, read from {@code start} to {@code end}. */
    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    /** Where the argument stood. */
    public StringRange getRange() {
        return range;
    }

    /** The parsed value. */
    public T getResult() {
        return result;
    }
}
