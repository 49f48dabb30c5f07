// Stand-in for Mojang's Brigadier: RedirectModifier.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

/** Turns the source of a redirecting node into the sources the rest of the command runs for. */
@FunctionalInterface
public interface RedirectModifier<S> {
    /** The sources the redirected part runs with; may be empty. */
    Collection<S> apply(CommandContext<S> context) throws CommandSyntaxException;
}
