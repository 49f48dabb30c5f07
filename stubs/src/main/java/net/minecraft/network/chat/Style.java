// Stand-in for Minecraft's Style: colour and format of a chat component.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** A component's colour and formats. Immutable. */
public record Style(@Nullable Integer color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style withColor(@Nullable ChatFormatting f) {
        return f == null ? this : new Style(f.getColor(), bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(@Nullable Boolean b) {
        return new Style(color, Boolean.TRUE.equals(b), italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(@Nullable Boolean b) {
        return new Style(color, bold, Boolean.TRUE.equals(b), underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(@Nullable Boolean b) {
        return new Style(color, bold, italic, Boolean.TRUE.equals(b), strikethrough, obfuscated);
    }

    /** The style with a colour or format added; RESET clears it. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case RESET -> EMPTY;
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> withColor(f);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) {
            s = s.applyFormat(f);
        }
        return s;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }
}
