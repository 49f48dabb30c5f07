// Stand-in for Mojang's Brigadier: CommandExceptionType.
package com.mojang.brigadier.exceptions;

/** The kind of a {@link CommandSyntaxException}; implemented by the exception factories. */
public interface CommandExceptionType {
}
