package dev.vellelio.core.text;

import java.util.Locale;

/** Small numbers as words ("three", "twelve") for the messages that count things; larger ones as digits. */
public final class Numbers {
    private static final String[] WORDS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
            "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
            "nineteen", "twenty"};

    private Numbers() {
    }

    /** The number as a lower-case word up to twenty, else its digits. */
    public static String words(int n) {
        return n >= 0 && n < WORDS.length ? WORDS[n] : String.format(Locale.ROOT, "%,d", n);
    }

    /** {@link #words(int)} with its first letter upper-case, to open a sentence. */
    public static String capitalized(int n) {
        String w = words(n);
        return w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1);
    }
}
