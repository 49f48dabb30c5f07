// Stand-in for Mojang's Brigadier: StringRange.
package com.mojang.brigadier.context;

import java.util.Objects;

/** A span {@code [start, end)} of the input. */
public class StringRange {
    private final int start;
    private final int end;

    /** The span from {@code start} (inclusive) to {@code end} (exclusive). */
    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** An empty span at {@code pos}. */
    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    /** The span from {@code start} to {@code end}. */
    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    /** The smallest span covering both. */
    public static StringRange encompassing(StringRange a, StringRange b) {
        return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    /** First index. */
    public int getStart() {
        return start;
    }

    /** Index after the last. */
    public int getEnd() {
        return end;
    }

    /** The spanned text of {@code string}. */
    public String get(String string) {
        return string.substring(start, end);
    }

    /** Whether the span holds no characters. */
    public boolean isEmpty() {
        return start == end;
    }

    /** Number of characters spanned. */
    public int getLength() {
        return end - start;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange r && r.start == start && r.end == end;
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + "}";
    }
}
