// Stand-in for EMI's TooltipWidget: an area with tooltip lines.
package dev.emi.emi.api.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

/** An area that shows lines on hover. */
public class TooltipWidget extends Widget {
    private final int width;
    private final int height;
    private final List<Component> lines;

    public TooltipWidget(List<Component> lines, int x, int y, int width, int height) {
        super(x, y);
        this.lines = List.copyOf(lines);
        this.width = width;
        this.height = height;
    }

    public List<Component> getLines() {
        return lines;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
