// Stand-in for Mojang's Brigadier: Suggestions.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The completions offered for one place in the input. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    /** Completions replacing {@code range}. */
    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        // Unlike Brigadier, which keeps the given list, this copies it immutably.
        this.suggestions = List.copyOf(suggestions);
    }

    /** The span of the input the completions replace. */
    public StringRange getRange() {
        return range;
    }

    /** The completions, sorted. */
    public List<Suggestion> getList() {
        return suggestions;
    }

    /** Whether there is none. */
    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    /** A finished future holding no completions. */
    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    @Override
    public String toString() {
        return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}";
    }
}
