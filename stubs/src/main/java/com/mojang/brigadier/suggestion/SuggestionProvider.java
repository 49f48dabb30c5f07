// Stand-in for Mojang's Brigadier: SuggestionProvider.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.concurrent.CompletableFuture;

/** Custom completions for an argument, set with {@code RequiredArgumentBuilder.suggests}. */
@FunctionalInterface
public interface SuggestionProvider<S> {
    /** Adds completions to the builder and returns them. */
    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
