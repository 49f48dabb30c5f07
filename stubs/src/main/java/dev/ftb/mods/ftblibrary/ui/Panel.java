// Stand-in for FTB Library's Panel: a widget holding widgets.
package dev.ftb.mods.ftblibrary.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** A panel; {@link #refreshWidgets()} clears it and calls {@link #addWidgets()} again. */
public abstract class Panel extends Widget {
    protected final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel parent) {
        super(parent);
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void add(Widget widget) {
        widgets.add(widget);
    }

    /** Fills the panel. */
    public abstract void addWidgets();

    /** Lays out the widgets (nothing by default). */
    public void alignWidgets() {
    }

    public void refreshWidgets() {
        widgets.clear();
        addWidgets();
        alignWidgets();
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        for (Widget widget : widgets) {
            widget.draw(graphics, theme, widget.getX(), widget.getY(), widget.width, widget.height);
        }
    }
}
