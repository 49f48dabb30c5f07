// Stand-in for Mojang's Brigadier: SuggestionsBuilder.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the input from {@code start} on. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    /** A builder for the part of {@code input} from {@code start}. */
    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    /** The whole input. */
    public String getInput() {
        return input;
    }

    /** Where the completed part starts. */
    public int getStart() {
        return start;
    }

    /** The input from {@link #getStart()} on: what was typed so far. */
    public String getRemaining() {
        return remaining;
    }

    /** {@link #getRemaining()} in lower case. */
    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    /** Offers {@code text}, unless it is exactly what was typed. */
    public SuggestionsBuilder suggest(String text) {
        return suggest(text, null);
    }

    /** Offers {@code text} with a tooltip. */
    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(StringRange.between(start, input.length()), text, tooltip));
        }
        return this;
    }

    /** Offers a number. */
    public SuggestionsBuilder suggest(int value) {
        return suggest(Integer.toString(value));
    }

    /** The completions, sorted and without duplicates. */
    public Suggestions build() {
        if (result.isEmpty()) {
            return new Suggestions(StringRange.at(start), List.of());
        }
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion s : result) {
            unique.putIfAbsent(s.getText(), s);
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(null);
        return new Suggestions(StringRange.between(start, input.length()), sorted);
    }

    /** {@link #build()} as a finished future. */
    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }

    /** A new empty builder for the same input from another start. */
    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    /** A new empty builder for the same input and start. */
    public SuggestionsBuilder restart() {
        return createOffset(start);
    }
}
