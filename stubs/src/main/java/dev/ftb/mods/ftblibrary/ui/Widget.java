// Stand-in for FTB Library's Widget: a positioned GUI element in a panel.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.gui.GuiGraphics;

/** A widget: position relative to its parent, size, and drawing (which draws nothing here). */
public class Widget {
    protected Panel parent;
    public int posX;
    public int posY;
    public int width;
    public int height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public Panel getParent() {
        return parent;
    }

    /** The screen this widget is on. */
    public BaseScreen getGui() {
        return parent.getGui();
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    /** The absolute X. */
    public int getX() {
        return parent == null ? posX : parent.getX() + posX;
    }

    /** The absolute Y. */
    public int getY() {
        return parent == null ? posY : parent.getY() + posY;
    }

    public void setX(int x) {
        posX = x;
    }

    public void setY(int y) {
        posY = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int w) {
        width = Math.max(w, 0);
    }

    public void setHeight(int h) {
        height = Math.max(h, 0);
    }

    public Widget setPos(int x, int y) {
        setX(x);
        setY(y);
        return this;
    }

    public Widget setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setPos(x, y);
        setSize(w, h);
        return this;
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }
}
