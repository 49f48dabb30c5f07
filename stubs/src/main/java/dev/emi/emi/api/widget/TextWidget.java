// Stand-in for EMI's TextWidget.
package dev.emi.emi.api.widget;

import net.minecraft.network.chat.Component;

/** A line of text on the page. */
public class TextWidget extends Widget {
    /**
     * Holds a Component; EMI's TextWidget holds a FormattedCharSequence instead.
     */
    private final Component text;
    private final int color;
    private final boolean shadow;

    public TextWidget(Component text, int x, int y, int color, boolean shadow) {
        super(x, y);
        this.text = text;
        this.color = color;
        this.shadow = shadow;
    }

    public Component getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }
}
