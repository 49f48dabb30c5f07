// Stand-in for Mojang's Brigadier: SingleRedirectModifier.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A {@link RedirectModifier} that maps the source to exactly one new source. */
@FunctionalInterface
public interface SingleRedirectModifier<S> {
    /** The source the redirected part runs with. */
    S apply(CommandContext<S> context) throws CommandSyntaxException;
}
