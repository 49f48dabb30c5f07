// Stand-in for Mojang's Brigadier: Command.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs when the input ends on it. */
@FunctionalInterface
public interface Command<S> {
    /** The usual result of a command that succeeded once. */
    int SINGLE_SUCCESS = 1;

    /** Runs the command; the result is the command's numeric outcome. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
