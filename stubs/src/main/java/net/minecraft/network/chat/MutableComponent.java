// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A component that can be styled and appended to. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, @Nullable String fallback, Object[] args) {
        this(key == null ? new PlainTextContents(text) : new TranslatableContents(key, fallback, args));
    }

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** A component holding those contents. */
    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    /** The translation key, or null for literal text. */
    @Nullable
    public String getKey() {
        return contents instanceof TranslatableContents t ? t.getKey() : null;
    }

    public Object[] getArgs() {
        return contents instanceof TranslatableContents t ? t.getArgs() : new Object[0];
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents.text());
        for (Component c : siblings) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(contents);
    }

    public MutableComponent setStyle(Style s) {
        this.style = s;
        return this;
    }

    /**
     * Replaces the whole style here, whereas Minecraft merges the given style onto the current one
     * so that fields it leaves unset keep their old values.
     */
    public MutableComponent withStyle(Style s) {
        return setStyle(s);
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    /**
     * Gives only the plain text here; Minecraft's toString describes the contents, any non-empty
     * style and the siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
