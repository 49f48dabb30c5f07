// Stand-in for Minecraft's Font: measures text at a fixed 6 pixels per character and 9 per line; draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** The text renderer. Every character is {@link #CHAR_WIDTH} pixels wide. */
public class Font {
    /** The width of every character in the stand-in. */
    public static final int CHAR_WIDTH = 6;

    /** The height of a line of text. */
    public final int lineHeight = 9;

    /** The width of a string. */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** The width of a text. */
    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The width of a character sequence. */
    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest start of a string that fits in a width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int end = text.offsetByCodePoints(0, Math.min(chars, text.codePointCount(0, text.length())));
        return text.substring(0, end);
    }

    /** Wraps a text into lines no wider than a width, breaking at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) {
                    cut = perLine;
                }
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut), Style.EMPTY));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest, Style.EMPTY));
        }
        return lines;
    }
}
