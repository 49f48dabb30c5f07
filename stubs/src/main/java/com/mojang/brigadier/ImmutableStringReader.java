// Stand-in for Mojang's Brigadier: ImmutableStringReader.
package com.mojang.brigadier;

/** The read-only view of a {@link StringReader}: the input and the cursor in it. */
public interface ImmutableStringReader {
    /** The whole input. */
    String getString();

    /** Characters left after the cursor. */
    int getRemainingLength();

    /** Length of the whole input. */
    int getTotalLength();

    /** Index of the next character to read. */
    int getCursor();

    /** The input before the cursor. */
    String getRead();

    /** The input from the cursor on. */
    String getRemaining();

    /** Whether {@code length} more characters can be read. */
    boolean canRead(int length);

    /** Whether one more character can be read. */
    boolean canRead();

    /** The character at the cursor. */
    char peek();

    /** The character {@code offset} places after the cursor. */
    char peek(int offset);
}
