// Stand-in for Mojang's Brigadier: StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

/**
 * A string argument: one unquoted word, a word or a quoted phrase, or the rest of the input.
 */
public class StringArgumentType implements ArgumentType<String> {
    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    /** One word of {@code 0-9 A-Z a-z _ - . +}. */
    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    /** A word, or a phrase in double or single quotes. */
    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    /** Everything left in the input, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    /** The named string argument of the context. */
    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Which of the three forms this is. */
    public StringType getType() {
        return type;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (type == StringType.GREEDY_PHRASE) {
            String text = reader.getRemaining();
            reader.setCursor(reader.getTotalLength());
            return text;
        }
        if (type == StringType.SINGLE_WORD) {
            return reader.readUnquotedString();
        }
        return reader.readString();
    }

    @Override
    public Collection<String> getExamples() {
        return type.getExamples();
    }

    @Override
    public String toString() {
        return switch (type) {
            case SINGLE_WORD -> "word()";
            case QUOTABLE_PHRASE -> "string()";
            case GREEDY_PHRASE -> "greedyString()";
        };
    }

    /** The three forms of string argument. */
    public enum StringType {
        /** One unquoted word. */
        SINGLE_WORD("word", "words_with_underscores"),
        /** A word or a quoted phrase. */
        QUOTABLE_PHRASE("\"quoted phrase\"", "word", "\"\""),
        /** The rest of the input. */
        GREEDY_PHRASE("word", "words with spaces", "\"and symbols\"");

        private final List<String> examples;

        StringType(String... examples) {
            this.examples = List.of(examples);
        }

        /** Sample inputs. */
        public Collection<String> getExamples() {
            return examples;
        }
    }
}
