// Stand-in for EMI's WidgetHolder: what a recipe page adds its elements to.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The page being laid out; every helper goes through {@link #add}. */
public interface WidgetHolder {
    int getWidth();

    int getHeight();

    /** Adds a widget and returns it. */
    <T extends Widget> T add(T widget);

    default SlotWidget addSlot(EmiIngredient ingredient, int x, int y) {
        return add(new SlotWidget(ingredient, x, y));
    }

    default TextureWidget addTexture(EmiTexture texture, int x, int y) {
        return add(new TextureWidget(texture, x, y));
    }

    default TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(text, x, y, color, shadow));
    }

    default DrawableWidget addDrawable(int x, int y, int w, int h, DrawableWidget.DrawableWidgetConsumer consumer) {
        return add(new DrawableWidget(x, y, w, h, consumer));
    }

    default TooltipWidget addTooltipText(List<Component> text, int x, int y, int w, int h) {
        return add(new TooltipWidget(text, x, y, w, h));
    }
}
