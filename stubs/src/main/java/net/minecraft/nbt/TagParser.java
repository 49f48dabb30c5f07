// Stand-in for Minecraft's net.minecraft.nbt.TagParser.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads SNBT, the text form of NBT: {@code {key:value,...}}, lists {@code [a,b]}, arrays
 * {@code [B;1b]}, {@code [I;1]}, {@code [L;1L]}, quoted or bare strings, numbers with the type
 * suffixes b, s, L, f, d (none: int, or double with a decimal point), and true/false as bytes.
 * Bad input throws {@link IllegalArgumentException} (Minecraft throws Brigadier's
 * CommandSyntaxException).
 */
public final class TagParser {
    private static final Pattern DOUBLE_BARE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Reads a compound written in SNBT; nothing but whitespace may follow it. */
    public static CompoundTag parseTag(String text) {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readStruct();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Expected value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String word = readUnquoted();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private CompoundTag readStruct() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (peek() != '}') {
            skipWhitespace();
            boolean quoted = peek() == '"' || peek() == '\'';
            String key = quoted ? readQuoted() : readUnquoted();
            if (key.isEmpty() && !quoted) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!comma()) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            return readArray(kind);
        }
        ListTag list = new ListTag();
        skipWhitespace();
        while (peek() != ']') {
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                throw error("Can't insert " + value + " into a list of type " + list.getElementType());
            }
            list.add(value);
            if (!comma()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray(char kind) {
        List<NumericTag> values = new ArrayList<>();
        skipWhitespace();
        while (peek() != ']') {
            // This stub accepts any number tag and narrows it with getAsByte, getAsInt or
            // getAsLong, so [I;1b] is read. Minecraft throws when an element's tag type does not
            // match the array's type.
            if (!(readValue() instanceof NumericTag n)) {
                throw error("Expected a number in a [" + kind + ";] array");
            }
            values.add(n);
            if (!comma()) {
                break;
            }
        }
        expect(']');
        switch (kind) {
            case 'B': {
                byte[] data = new byte[values.size()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = values.get(i).getAsByte();
                }
                return new ByteArrayTag(data);
            }
            case 'I':
                return new IntArrayTag(values.stream().mapToInt(NumericTag::getAsInt).toArray());
            default:
                return new LongArrayTag(values.stream().mapToLong(NumericTag::getAsLong).toArray());
        }
    }

    /** The tag a bare word stands for. */
    private Tag typed(String word) {
        try {
            if (FLOAT.matcher(word).matches()) {
                return FloatTag.valueOf(Float.parseFloat(word.substring(0, word.length() - 1)));
            }
            if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            }
            if (LONG.matcher(word).matches()) {
                return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            }
            if (SHORT.matcher(word).matches()) {
                return ShortTag.valueOf(Short.parseShort(word.substring(0, word.length() - 1)));
            }
            if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            }
            if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word.substring(0, word.length() - 1)));
            }
            if (DOUBLE_BARE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
        } catch (NumberFormatException e) {
            // out of range for its type: kept as a string
        }
        if (word.equalsIgnoreCase("true")) {
            return ByteTag.ONE;
        }
        if (word.equalsIgnoreCase("false")) {
            return ByteTag.ZERO;
        }
        return StringTag.valueOf(word);
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char next = text.charAt(pos++);
                if (next != '\\' && next != quote) {
                    throw error("Invalid escape \\" + next);
                }
                out.append(next);
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length() && isUnquotedChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Skips a comma and the whitespace after it; false if the next character is not a comma. */
    private boolean comma() {
        skipWhitespace();
        if (peek() == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) {
        skipWhitespace();
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": "
                + text.substring(Math.max(0, pos - 10), Math.min(text.length(), pos + 10)));
    }
}
