// Stand-in for Mojang's Brigadier: Suggestion.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

/** One completion: the text that replaces a span of the input, with an optional tooltip. */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    /** A suggestion without a tooltip. */
    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    /** A suggestion with a tooltip (may be null). */
    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    /** The span of the input replaced. */
    public StringRange getRange() {
        return range;
    }

    /** The suggested text. */
    public String getText() {
        return text;
    }

    /** The tooltip, or null. */
    public Message getTooltip() {
        return tooltip;
    }

    /** {@code input} with the span replaced by the text. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(Math.min(range.getEnd(), input.length()));
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    @Override
    public String toString() {
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
