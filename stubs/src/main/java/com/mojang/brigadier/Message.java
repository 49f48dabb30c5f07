// Stand-in for Mojang's Brigadier: Message.
package com.mojang.brigadier;

/** A piece of text shown to the user, such as an error message or a suggestion's tooltip. */
public interface Message {
    /** The plain text of the message. */
    String getString();
}
