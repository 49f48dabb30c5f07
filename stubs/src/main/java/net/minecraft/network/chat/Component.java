// Stand-in for Minecraft's Component: chat text whose plain string can be read.
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: literal or translatable contents, a style, and siblings appended after it. */
public interface Component extends com.mojang.brigadier.Message, FormattedText {
    /** The plain text, translations resolved. */
    @Override
    String getString();

    Style getStyle();

    /** The component's own content (literal text or a translation). */
    ComponentContents getContents();

    List<Component> getSiblings();

    /** A mutable copy with the same contents, style and siblings. */
    MutableComponent copy();

    /** A mutable copy of the contents alone. */
    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
