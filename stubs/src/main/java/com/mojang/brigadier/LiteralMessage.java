// Stand-in for Mojang's Brigadier: LiteralMessage.
package com.mojang.brigadier;

/** A {@link Message} holding a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    /** A message with the given text. */
    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
